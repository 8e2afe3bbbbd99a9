/*
 * An Event whose type is one of the two string constants below and whose payload is the DeviceInfo
 * given to the constructor, returned unchanged by getArgs.
 */
package com.tuya.smart.common;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/**
 * A scan found a lamp (the payload), timed out or completed.
 */
public class LeScanEvent extends Event<String> {

    /**
     * Listeners tell a found lamp from a timeout by comparing the event type with these strings.
     */
    public static final String EVENT_LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    public static final String EVENT_LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";

    private final DeviceInfo args;

    public LeScanEvent(Object sender, String type, DeviceInfo args) {
        super(sender, type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
