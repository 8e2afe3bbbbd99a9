/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): what is known of one lamp.
 */
package com.telink.bluetooth.light;

public class DeviceInfo {

    public String macAddress;
    public String meshName;
    public int meshAddress;
    public int productUUID;
    public int meshUUID;
    public int status;
    public String firmwareRevision;
}
