package com.tuya.smart.common;

import com.telink.util.Event;

/**
 * The mesh as a whole went offline, failed, or finished an update.
 */
public class MeshEvent extends Event<String> {

    public static final String EVENT_ERROR = "com.telink.bluetooth.light.EVENT_ERROR";
    public static final String EVENT_OFFLINE = "com.telink.bluetooth.light.EVENT_OFFLINE";

    public MeshEvent(Object sender, String type) {
        super(sender, type);
    }
}
