/*
 * Holds one owned count in the field Number, which getNumber returns unchanged.
 */
package com.uc108.mobile.api.profile.bean;

/**
 * A kind of goods the user owns (here: flowers) and how many.
 */
public class UserGoods {
    private long Number;

    public long getNumber() {
        return Number;
    }
}
