/*
 * Gson fills the private GameCode field from the JSON key with that exact spelling, and
 * getGameCode reads it back.
 */
package com.ct108.tcysdk.data.struct;

import com.google.gson.Gson;

/**
 * Where a player is: the game (by code) carried in a game-invite message as JSON.
 */
public class PlayerInfo {
    private String GameCode;

    public static PlayerInfo stringToPlayerInfo(String json) {
        return new Gson().fromJson(json, PlayerInfo.class);
    }

    public String getGameCode() {
        return GameCode;
    }
}
