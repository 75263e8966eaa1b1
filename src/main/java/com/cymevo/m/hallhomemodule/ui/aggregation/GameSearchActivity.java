/*
 * Searches the games in the game cache as the user types. Each text edit trims the text and
 * rebuilds the result list, and the adapter redraws it as classic game rows. A receiver for
 * game-download broadcasts redraws the rows without searching again. Both paths work on the list
 * the adapter was built with.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.widgets.recyclerview.adapter.CommonAdapter;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.ui.ClassicGameViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The game search: the listed games whose name holds the typed text, each as a classic game row.
 */
public class GameSearchActivity extends BaseActivity {

    /**
     * The list is final and only ever cleared and refilled in place, never replaced, because the
     * adapter was given this list when it was created.
     */
    private final List<AppBean> mResults = new ArrayList<>();
    private CommonAdapter<AppBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<AppBean>(mResults) {
            @Override
            protected BaseViewHolder createHolderView(ViewGroup parent) {
                return new ClassicGameViewHolder(GameSearchActivity.this, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_classic_game, parent, false), "search", ClassicGameViewHolder.TYPE_CLASSIC, null);
            }
        };
        recyclerView.setAdapter(mAdapter);
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke scans the whole cache again. Trimming
                // turns text of only spaces into an empty key.
                search(s.toString().trim());
            }
        });
        // Each download or install event redraws the rows, so their buttons follow the games' state.
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAdapter.notifyDataSetChanged();
            }
        }, new IntentFilter(GameBroadCastManager.ACTION_GAME_DOWNLOAD));
    }

    private void search(String key) {
        mResults.clear();
        // An empty key leaves no results, rather than listing every game.
        if (!key.isEmpty()) {
            for (AppBean bean : GameCacheManager.getInstance().getAllAppBeans()) {
                // Games marked off and games with no name are skipped. The match is a plain
                // substring test, so typing 斗 finds any game with 斗 anywhere in its name.
                if (!bean.isOff && bean.gameName != null && bean.gameName.contains(key)) {
                    mResults.add(bean);
                }
            }
        }
        // Called on the empty path too, so clearing the text empties the list on screen.
        mAdapter.notifyDataSetChanged();
    }
}
