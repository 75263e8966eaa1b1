/*
 * Holds the typed reply callback that this module's HTTP calls take: onSuccess gets the parsed
 * body, and both methods get the raw BaseResponse.
 */
package com.cymevo.m.cthttp.listener;

import com.cymevo.m.cthttp.response.BaseResponse;

/**
 * The HTTP layer's reply callbacks, called on the main thread.
 */
public class BaseListener {

    public interface Listener<T> {
        /** code: the HTTP status, or -1 when no reply came; e: the cause, if any. */
        void onError(int code, Exception e, BaseResponse response);

        void onSuccess(T t, BaseResponse response);
    }
}
