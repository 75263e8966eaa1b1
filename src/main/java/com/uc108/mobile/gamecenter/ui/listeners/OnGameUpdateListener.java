/*
 * A single-method callback that receives the game whose listing changed.
 */
package com.uc108.mobile.gamecenter.ui.listeners;

import com.uc108.mobile.api.gamelibrary.bean.AppBean;

/**
 * Told when a game's listing changed.
 */
public interface OnGameUpdateListener {
    void onUpdate(AppBean appBean);
}
