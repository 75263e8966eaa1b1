/*
 * Holds one happy-coin tier. The no-argument constructor leaves money 0, number 0.0 and no icon,
 * while the int constructor makes a one-to-one tier.
 */
package com.uc108.mobile.gamecenter.profilemodule.bean;

/**
 * One happy-coin top-up tier: the price in yuan, the happy coins it gives and, for a promoted tier,
 * the picture shown instead of the texts.
 */
public class HappyCoinPaySettingItem {

    private int money;
    private double number;
    private String iconUrl;

    public HappyCoinPaySettingItem() {
    }

    /**
     * A built-in tier: one happy coin per yuan.
     */
    public HappyCoinPaySettingItem(int money) {
        // For example, new HappyCoinPaySettingItem(30) gives money 30 and number 30.0, with
        // iconUrl left null.
        this.money = money;
        this.number = money;
    }

    public int getMoney() {
        return money;
    }

    public double getNumber() {
        return number;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
