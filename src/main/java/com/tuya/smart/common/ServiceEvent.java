package com.tuya.smart.common;

import com.telink.util.Event;

/**
 * The light service came up or went away.
 */
public class ServiceEvent extends Event<String> {

    public static final String EVENT_SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";

    public ServiceEvent(Object sender, String type) {
        super(sender, type);
    }
}
