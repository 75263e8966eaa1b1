/*
 * A serializable pair of the room and the game it runs, filled through public fields.
 * AppBean.getAppBean reads upApp from it.
 */
package com.uc108.mobile.api.gamelibrary.bean;

import java.io.Serializable;

/**
 * The room the user is in and the game it runs.
 */
public class AllRoomInfo implements Serializable {

    public RoomInfo roomInfo;
    public AppBean upApp;

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public AppBean getUpApp() {
        return upApp;
    }

    public static class RoomInfo implements Serializable {
        public String roomNo;
        public String appCode;
    }
}
