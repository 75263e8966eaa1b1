/*
 * Holds one game record as the server sends it: the room, its owner, the round count and time
 * span, the players, and each player's total under the column named by columnFlag. It has only
 * getters, so its values come from deserialization. The player list and the score list are read
 * side by side by index.
 */
package com.uc108.mobile.gamecenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One game record: an open room's game with its players and their total scores. Times of the
 * rounds are in seconds; the record's creation time is its paging cursor.
 */
public class GameBill implements Serializable {
    private String billId;
    private String appCode;
    private String gameName;
    private long billCreationTimestamp;
    private String roomNo;
    private int gameRoundCount;
    /** 0 a WeChat room, else a QQ room. */
    private int roomType;
    private long roomOwnerId;
    private long roundStartTimestamp;
    private long roundEndTimestamp;
    private List<UserListBean> userList;
    /** Each player's total, in the order of userList. */
    private List<Integer> scoreList;
    /** The name of the score column, e.g. "积分". */
    private String columnFlag;

    public String getBillId() {
        return billId;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getGameName() {
        return gameName;
    }

    public long getBillCreationTimestamp() {
        return billCreationTimestamp;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public int getGameRoundCount() {
        return gameRoundCount;
    }

    public int getRoomType() {
        return roomType;
    }

    public long getRoomOwnerId() {
        return roomOwnerId;
    }

    public long getRoundStartTimestamp() {
        return roundStartTimestamp;
    }

    public long getRoundEndTimestamp() {
        return roundEndTimestamp;
    }

    /**
     * A player's index here is also the index of their total in getScoreList and of their score in
     * each round's scores.
     */
    public List<UserListBean> getUserList() {
        return userList;
    }

    public List<Integer> getScoreList() {
        return scoreList;
    }

    public String getColumnFlag() {
        return columnFlag;
    }
}
