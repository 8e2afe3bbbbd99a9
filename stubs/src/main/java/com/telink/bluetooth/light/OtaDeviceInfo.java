/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): a lamp during a firmware update.
 */
package com.telink.bluetooth.light;

public class OtaDeviceInfo extends DeviceInfo {

    public int progress;
}
