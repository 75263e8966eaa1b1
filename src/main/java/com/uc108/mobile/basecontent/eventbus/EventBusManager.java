package com.uc108.mobile.basecontent.eventbus;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Values posted under a key reach the subscribers of that key: one EventBus per key.
 */
public class EventBusManager {

    private static final Map<String, EventBus> sBuses = new HashMap<>();

    private static synchronized EventBus bus(String key) {
        EventBus bus = sBuses.get(key);
        if (bus == null) {
            bus = EventBus.builder().build();
            sBuses.put(key, bus);
        }
        return bus;
    }

    public static void register(String key, Subscriber<?> subscriber) {
        if (!bus(key).isRegistered(subscriber)) {
            bus(key).register(subscriber);
        }
    }

    public static void unregister(String key, Subscriber<?> subscriber) {
        if (subscriber != null && bus(key).isRegistered(subscriber)) {
            bus(key).unregister(subscriber);
        }
    }

    public static void post(String key, Object value) {
        bus(key).post(value);
    }
}
