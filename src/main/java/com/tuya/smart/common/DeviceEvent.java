package com.tuya.smart.common;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;

/**
 * A lamp's connection or update status changed; the payload is the lamp (an OtaDeviceInfo during an update).
 */
public class DeviceEvent extends Event<String> {

    public static final String EVENT_STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    private final DeviceInfo args;

    public DeviceEvent(Object sender, String type, DeviceInfo args) {
        super(sender, type);
        this.args = args;
    }

    public DeviceInfo getArgs() {
        return args;
    }
}
