/*
 * Holds one tongbao tier as a Serializable pair of ints, with a check for the other-amount cell.
 */
package com.uc108.mobile.gamecenter.profilemodule.bean;

import java.io.Serializable;

/**
 * One tongbao top-up tier: the price in yuan and the tongbao it gives. The item made without values
 * is the "other amount" cell, where the user types the price.
 */
public class TongbaoPaySettingItem implements Serializable {

    private int money;
    private int tongbao;

    public TongbaoPaySettingItem() {
    }

    public TongbaoPaySettingItem(int money, int tongbao) {
        this.money = money;
        this.tongbao = tongbao;
    }

    public int getMoney() {
        return money;
    }

    public int getTongbao() {
        return tongbao;
    }

    /**
     * Any item with money 0 counts as the other-amount cell, including new
     * TongbaoPaySettingItem(0, 5), not only the no-argument one.
     */
    public boolean isOther() {
        return money == 0;
    }
}
