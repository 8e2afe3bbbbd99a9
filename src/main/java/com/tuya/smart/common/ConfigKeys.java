/*
 * Groups five preference key strings as public static String fields on one class.
 */
package com.tuya.smart.common;

public class ConfigKeys {
    public static String isControlDeviceKey = "is_control_device";
    public static String newAlarmKey = "new_alarm";
    public static String testDataKey= "Test_Data";
    public static String localDataKey= "local_data";
    public static String localTypeKey= "local_type";
}
