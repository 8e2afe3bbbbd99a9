/*
 * Applies a device-type notification to the in-memory device list, renaming the device, saving its
 * new type and name through the DAO and refreshing its icon.
 */
package com.tuya.smart.common;

import com.telink.bluetooth.light.NotificationInfo;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;

public class DeviceStatusUpdater {

    /**
     * 根据设备上传的通知(notification)参数来更新device类型
     * params[0] 为1时处理
     * 第2 第3 参数 为设备类型
     *
     * @param notify 设备通知
     * @return CoreData.mDeviceArray.get(nodeAdress);
     */
    public static Device updateDeviceFromNotification(NotificationInfo notify) {

        //get device mesh adress from lower 8bits of notify.scr
        int nodeAdress = notify.src & 0xFF;
        byte[] params = notify.params;

        // Gives null when no device is known at this address, and the notification is then
        // ignored.
        Device device = CoreData.mDeviceArray.get(nodeAdress);
        if (device != null && params[0] == 1) {
            // params[1] and params[2] form a big-endian 16-bit type, so bytes 0x01 and 0x02 give
            // 256 + 2 = 258; masking with 0xff stops bytes above 0x7F from turning negative.
            int highByte = (0xff & params[1]) << 8;
            int lowByte = (0xff & params[2]);
            int deviceType = highByte + lowByte;
            // The name and the stored row change only when the type differs; otherwise only the
            // icon is refreshed.
            if (device.deviceType != deviceType) {
                String typeName = DeviceIconHelper.getDeviceName(deviceType, CoreData.context);
                device.deviceType = deviceType;
                device.name = typeName + "-" + Integer.toString(nodeAdress);
                CoreData.mDeviceArray.put(device.meshAddress, device);
                CoreData.coreDao().updateDeviceType(String.valueOf(device.deviceType), device.name, String.valueOf(device.meshAddress));
                device.updateIcon();
            } else {
                device.updateIcon();
            }
        }


        return device;
    }

}
