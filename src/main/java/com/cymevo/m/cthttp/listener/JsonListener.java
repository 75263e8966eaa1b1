package com.cymevo.m.cthttp.listener;

import org.json.JSONObject;

/**
 * A listener for a reply parsed as a JSON object.
 */
public interface JsonListener extends BaseListener.Listener<JSONObject> {
}
