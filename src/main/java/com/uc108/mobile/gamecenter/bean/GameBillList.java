/*
 * Holds one page of game records; rows starts as an empty list.
 */
package com.uc108.mobile.gamecenter.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of game records, newest first.
 */
public class GameBillList {
    private List<GameBill> rows = new ArrayList<>();

    public List<GameBill> getRows() {
        return rows;
    }
}
