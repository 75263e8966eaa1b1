package com.ct108.tcysdk.data.struct;

/**
 * A user's portrait: the picture's URL and the frame drawn around it.
 */
public class PortraitData {
    public String portraiturl;
    public String headframeUrl;
}
