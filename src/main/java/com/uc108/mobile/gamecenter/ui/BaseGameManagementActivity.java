/*
 * A base screen for game management lists: onCreate sets the layout, binds the list, the edit
 * label and the empty view, and makes the back button finish the screen. Subclasses must call
 * super.onCreate before using the protected views, since they are bound only there.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;

/**
 * The frame of a game management screen: back, title, the edit toggle, the game list and the
 * "no game" view.
 */
public class BaseGameManagementActivity extends BaseActivity {

    protected RecyclerView mListView;
    protected TextView editTv;
    protected boolean isEditMode;
    private View mNoGameLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_game_management);
        mListView = (RecyclerView) findViewById(R.id.rv_game_management);
        // A vertical linear layout is already set, so subclasses only need to attach an adapter.
        mListView.setLayoutManager(new LinearLayoutManager(this));
        editTv = (TextView) findViewById(R.id.edit_my_game_tv);
        mNoGameLL = findViewById(R.id.no_game_ll);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void showNoGameLL(boolean needShow) {
        // GONE rather than INVISIBLE, so the hidden view takes up no space.
        mNoGameLL.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }
}
