/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): a lamp's state in the online list.
 */
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    OFF(0), ON(1), OFFLINE(2);

    private final int value;

    ConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
