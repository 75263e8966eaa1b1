/*
 * Shows the download top list by placing one GameDownloadTopFragment in a FrameLayout built in
 * code.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.fragment.GameDownloadTopFragment;

/**
 * Holds the download top list.
 */
public class GameDownloadTopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id because the fragment transaction finds its target by id.
        container.setId(R.id.fl_game_top);
        setContentView(container);
        // After recreation the fragment manager restores the old fragment, so adding it only on a
        // fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_game_top, new GameDownloadTopFragment()).commit();
        }
    }
}
