/*
 * Mutable record for one mesh light: address, name, colour channels, firmware, type, MAC,
 * connection status, and its own day/night and alarm data. iconResource and backViewResource stay
 * 0 until updateIcon runs, which sets both from the current field values.
 */
package com.braralor.meshlamp.model;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.DeviceIconHelper;
import com.braralor.meshlamp.R;

public class Device {

    public int meshAddress;
    public String name;
    public int brightness;
    public int status;
    public int blue;
    public int cool;
    public String deviceFirmware;
    public int deviceType;
    public int green;
    public String macAddress;
    public String mDevIdStr;
    public String meshName;
    public int productUUID;
    public int red;
    public int warm;
    public int iconResource;
    public int backViewResource;
    public String mNetPid;
    public DayNightBean mDayNightBean;
    /**
     * Null until assigned; keyed by int like the alarm array in CoreData.
     */
    public SparseArray<AlarmBean> mAlarmData;
    public boolean isDerectDevice = false;
    public ConnectionStatus mConnectionStatus;
    public boolean beChose = false;





    /**
     * A non-empty mNetPid picks the icon through getDeviceIconByNetPid, otherwise through getDeviceIcon. The background is
     * always the same.
     */
    public void updateIcon() {
        if (mNetPid != null && !mNetPid.isEmpty()) {
            iconResource = DeviceIconHelper.getDeviceIconByNetPid(this);
        } else {
            iconResource = DeviceIconHelper.getDeviceIcon(this);
        }
        backViewResource = R.drawable.custom_device_background;
    };
}
