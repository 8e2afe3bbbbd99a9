/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): receives dispatched events.
 */
package com.telink.util;

public interface EventListener<T> {

    void performed(Event<T> event);
}
