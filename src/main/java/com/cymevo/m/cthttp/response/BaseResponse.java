/*
 * Records one reply that cannot change: all three fields are final, the constructor sets them
 * once, and only getters read them, so a listener may keep the object.
 */
package com.cymevo.m.cthttp.response;

/**
 * One HTTP reply as it came: the URL asked, the status code and the body.
 */
public class BaseResponse {

    private final String mUrl;
    private final int mCode;
    private final String mBody;

    public BaseResponse(String url, int code, String body) {
        mUrl = url;
        mCode = code;
        mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }
}
