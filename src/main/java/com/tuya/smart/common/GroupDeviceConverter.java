package com.tuya.smart.common;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * A group's lamps (mesh address -> mesh address) as the text of its GDevice column: "3,5,7".
 */
public final class GroupDeviceConverter {

    public static String encode(SparseArray<Integer> devices) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < devices.size(); i++) {
            sb.append(i > 0 ? "," : "").append(devices.valueAt(i));
        }
        return sb.toString();
    }

    /** Null or empty text gives an empty array. */
    public static SparseArray<Integer> decode(String text) {
        SparseArray<Integer> devices = new SparseArray<>();
        if (TextUtils.isEmpty(text)) return devices;
        for (String s : text.split(",")) {
            int address = Integer.parseInt(s.trim());
            devices.put(address, address);
        }
        return devices;
    }
}
