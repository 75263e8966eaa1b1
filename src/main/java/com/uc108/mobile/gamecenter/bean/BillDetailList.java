/*
 * Holds the rounds of one game record as loaded, with the round-count text shown above them. rows
 * starts as an empty list, so a record with no rounds reads as an empty list.
 */
package com.uc108.mobile.gamecenter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rounds of one game record.
 */
public class BillDetailList {
    /** The server's round count text, e.g. "共8局". */
    public String gameRoundTotalText;
    private List<Round> rows = new ArrayList<>();

    public List<Round> getRows() {
        return rows;
    }

    /**
     * One round: when it ended, its replay code and each player's score in the order of the
     * record's user list.
     */
    public static class Round implements Serializable {
        public int roundNo;
        /** Seconds. */
        public long endTimestamp;
        public String recordCode;
        /**
         * Indexes match the record's user list: scores.get(i) belongs to the i-th player in
         * GameBill's userList.
         */
        public List<Integer> scores = new ArrayList<>();
    }
}
