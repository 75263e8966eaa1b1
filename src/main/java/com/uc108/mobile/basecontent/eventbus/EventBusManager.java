/*
 * Routes values by string key, giving each key its own EventBus, built on first use. register
 * wraps a subscriber in a Relay and puts the relay on that key's bus; post sends a value to the
 * bus, and the relay forwards it to onChange. sRelays maps each subscriber to its relay so that
 * unregister can find the relay again, and all map access is synchronized on the class.
 */
package com.uc108.mobile.basecontent.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Values posted under a key reach the subscribers of that key: one EventBus per key.
 */
public class EventBusManager {

    private static final Map<String, EventBus> sBuses = new HashMap<>();
    private static final Map<Subscriber<?>, Relay> sRelays = new HashMap<>();

    /**
     * Subscribers are often anonymous classes, whose methods EventBus cannot call by reflection:
     * each is registered through a public relay that hands it the value.
     */
    public static class Relay {
        private final Subscriber<Object> mSubscriber;

        @SuppressWarnings("unchecked")
        Relay(Subscriber<?> subscriber) {
            mSubscriber = (Subscriber<Object>) subscriber;
        }

        @Subscribe
        public void onEvent(Object value) {
            mSubscriber.onChange(value);
        }
    }

    private static synchronized EventBus bus(String key) {
        EventBus bus = sBuses.get(key);
        if (bus == null) {
            bus = EventBus.builder().build();
            sBuses.put(key, bus);
        }
        return bus;
    }

    public static synchronized void register(String key, Subscriber<?> subscriber) {
        // A subscriber that is already held, under any key, is ignored, so each subscriber has at
        // most one relay.
        if (!sRelays.containsKey(subscriber)) {
            Relay relay = new Relay(subscriber);
            sRelays.put(subscriber, relay);
            bus(key).register(relay);
        }
    }

    public static synchronized void unregister(String key, Subscriber<?> subscriber) {
        Relay relay = subscriber == null ? null : sRelays.remove(subscriber);
        if (relay != null) {
            bus(key).unregister(relay);
        }
    }

    public static void post(String key, Object value) {
        bus(key).post(value);
    }
}
