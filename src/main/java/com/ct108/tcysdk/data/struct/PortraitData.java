/*
 * Two public string fields with no logic, filled and read directly.
 */
package com.ct108.tcysdk.data.struct;

/**
 * A user's portrait: the portrait image URL and the head frame image URL.
 */
public class PortraitData {
    public String portraiturl;
    public String headframeUrl;
}
