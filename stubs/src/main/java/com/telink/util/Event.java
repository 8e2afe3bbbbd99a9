/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): an event with its sender and type.
 */
package com.telink.util;

public class Event<T> {

    protected Object sender;
    protected T type;

    public Event(Object sender, T type) {
        this.sender = sender;
        this.type = type;
    }

    public Object getSender() {
        return sender;
    }

    public T getType() {
        return type;
    }
}
