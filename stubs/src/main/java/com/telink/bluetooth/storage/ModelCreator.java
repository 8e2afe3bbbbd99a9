/*
 * Stand-in for the Telink BLE mesh SDK storage (not served by any registry): makes an entity instance.
 */
package com.telink.bluetooth.storage;

public interface ModelCreator {

    Object create();
}
