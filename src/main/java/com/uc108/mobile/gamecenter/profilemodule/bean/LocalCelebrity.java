/*
 * Adds a charm value to the StarTop user fields; it is 0 until set.
 */
package com.uc108.mobile.gamecenter.profilemodule.bean;

/**
 * A certified local celebrity with the charm that ranks them.
 */
public class LocalCelebrity extends StarTop {
    private int charm;

    public int getCharm() {
        return charm;
    }
}
