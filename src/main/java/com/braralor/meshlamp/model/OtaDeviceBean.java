/*
 * Tracks one device's upgrade progress, failure count and completion; the constructor copies the
 * mesh address from the device.
 */
package com.braralor.meshlamp.model;

public class OtaDeviceBean {
    public OtaDeviceBean(Device device) {
        mDevice = device;
        meshAddress = device.meshAddress;
    }

    public Device mDevice;
    public int meshAddress;
    public int mOtaProgress; //升级进度
    public int mOtaTryCount; //失败次数
    public boolean isCompleted; //升级是否完成
}
