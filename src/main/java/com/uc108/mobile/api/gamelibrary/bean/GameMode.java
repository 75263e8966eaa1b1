/*
 * Two modes; AppBean.getGameAreaName adds the area only for MODE_CLASSIC.
 */
package com.uc108.mobile.api.gamelibrary.bean;

/**
 * How a game is played in the hall: the classic hall, or in rooms opened with room cards.
 */
public enum GameMode {
    MODE_CLASSIC,
    MODE_OPEN_ROOM
}
