/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): the phone's Bluetooth LE.
 */
package com.telink.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class LeBluetooth {

    private static final LeBluetooth INSTANCE = new LeBluetooth();

    public static LeBluetooth a() {
        return INSTANCE;
    }

    /**
     * True when the phone has Bluetooth LE.
     */
    public boolean a(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The phone's Bluetooth adapter, or null.
     */
    public BluetoothAdapter b(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
