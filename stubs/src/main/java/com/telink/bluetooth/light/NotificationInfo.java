/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): one notification a lamp sent.
 */
package com.telink.bluetooth.light;

public class NotificationInfo {

    public int opcode;
    public int src;
    public byte[] params;
}
