package com.tuya.smart.common;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an online-status notification: records of 4 bytes {meshAddress, status, brightness, reserve}.
 */
public final class OnlineStatusParser {

    /**
     * One lamp of the online list.
     */
    public static class DeviceNotificationInfo {
        public int meshAddress;
        /** 0 offline, else online. */
        public int status;
        /** 0-100, 0 when off. */
        public int brightness;
        /** The record's fourth byte. */
        public int colorTemperature;
        /** OFFLINE for status 0, OFF for brightness 0, else ON. */
        public ConnectionStatus connectionStatus;
    }

    /**
     * The lamps the notification reports; unused records (address 0) are skipped.
     */
    public static List<DeviceNotificationInfo> parse(NotificationInfo info) {
        List<DeviceNotificationInfo> list = new ArrayList<>();
        byte[] p = info.params;
        for (int i = 0; i + 3 < p.length; i += 4) {
            if (p[i] == 0) continue;
            DeviceNotificationInfo d = new DeviceNotificationInfo();
            d.meshAddress = p[i] & 0xFF;
            d.status = p[i + 1] & 0xFF;
            d.brightness = p[i + 2] & 0xFF;
            d.colorTemperature = p[i + 3] & 0xFF;
            d.connectionStatus = d.status == 0 ? ConnectionStatus.OFFLINE
                    : d.brightness == 0 ? ConnectionStatus.OFF : ConnectionStatus.ON;
            list.add(d);
        }
        return list;
    }
}
