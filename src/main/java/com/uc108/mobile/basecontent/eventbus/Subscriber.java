/*
 * Subclasses implement onChange, which EventBusManager's relay calls with each value posted under
 * the subscribed key.
 */
package com.uc108.mobile.basecontent.eventbus;

/**
 * Hears the values posted under one key of {@link EventBusManager}; the override of onChange
 * carries EventBus's @Subscribe.
 */
public abstract class Subscriber<T> {
    public abstract void onChange(T value);
}
