/*
 * Plain data with public fields and no logic; the comparison of redDotStamp with
 * redDotLastClickStamp is left to the code that reads them.
 */
package com.uc108.mobile.api.profile.bean;

/**
 * One entry of the profile's menus (e.g. a wealth item of the goods menu): its code, name, page, the
 * menu it belongs to, and the red dot's stamps: the dot shows while redDotStamp is newer than the last
 * click's.
 */
public class FoundModule {

    public String code;
    public String name;
    public String url;
    public String menuType;
    public long redDotStamp;
    public long redDotLastClickStamp;
}
