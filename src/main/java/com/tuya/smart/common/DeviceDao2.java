/*
 * Reads and writes light device rows in one device table of the shared database, selected with
 * setTableName. Rows are matched by the id column, which holds the device mesh address as text.
 * getAllDevices parses that text back into the key of the returned SparseArray. Writes go through
 * DatabaseHolder.getDatabase, so DatabaseHolder.init must have run. Most methods synchronize on
 * this DAO instance.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.braralor.meshlamp.model.Device;

public class DeviceDao2 {
    /**
     * Used until setTableName receives a non-empty name.
     */
    private String tableName = "DFulife";

    /**
     * A null or empty name is ignored and the current table stays selected.
     */
    public void setTableName(String name) {
        if (!TextUtils.isEmpty(name))
            tableName = name;
    }

    /**
     * Colour channels (red, green, blue, warm from WW, cold from CW) and brightness are stored as
     * integers, and scene, group and alarm text are stored as given. Returns the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public synchronized long insertDevice(String deviceName, String id, String scene, String group, int red, int green, int blue, int
            WW, int CW, String type, String alarmstr, int brightness, String devfw, String macaddr, String dayandnight, String devIdStr, String net_pid) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("name", deviceName);
        values.put("id", id);
        values.put("type", type);
        values.put("red", red);
        values.put("green", green);
        values.put("warm", WW);
        values.put("cold", CW);
        values.put("blue", blue);
        values.put("grouptext", group);
        values.put("scenetext", scene);
        values.put("alarmtext", alarmstr);
        values.put("firmware", devfw);
        values.put("brightness", brightness);
        values.put("macaddress", macaddr);
        values.put("dayandnight", dayandnight);
        values.put("NetId", devIdStr);
        values.put("Net_pid", net_pid);
        return database.insert(tableName, null, values);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public synchronized int deleteDevice(String deviceId) {
        return DatabaseHolder.getInstance().getDatabase().delete(tableName, "id=?", new String[]{deviceId});

    }

    /**
     * Renames every row that shares the id and returns how many rows changed.
     */
    public synchronized int updateDeviceName(String newName, String deviceId) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", newName);
        return database.update(tableName, cv, "id=?", new String[]{deviceId});
    }

    public synchronized int updateDeviceAlarm(String alarmstr, String deviceId) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("alarmtext", alarmstr);

        return database.update(tableName, cv, "id=?", new String[]{deviceId});
    }

    /**
     * Overwrites name, type, colours, brightness and Net_pid from the Device, and resets group,
     * scene and alarm text to empty strings. The firmware, MAC address, day/night and NetId
     * columns keep their stored values.
     */
    public int updateDevice(Device mDevice, String deviceId) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", mDevice.name);
        cv.put("type", mDevice.deviceType);
        cv.put("red", mDevice.red);
        cv.put("green", mDevice.green);
        cv.put("warm", mDevice.warm);
        cv.put("cold", mDevice.cool);
        cv.put("blue", mDevice.blue);
        cv.put("grouptext", "");
        cv.put("scenetext", "");
        cv.put("alarmtext", "");
        cv.put("brightness", mDevice.brightness);
        cv.put("Net_pid", mDevice.mNetPid);

        return database.update(tableName, cv, "id=?", new String[]{deviceId});
    }

    public synchronized int updateDeviceType(String type, String name, String devId) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("name", name);

        return database.update(tableName, cv, "id=?", new String[]{devId});
    }


    /**
     * Only the first row with exactly this name is examined. It counts when its id parses to
     * anything other than -1, and a non-numeric id throws NumberFormatException.
     */
    public synchronized boolean hasDeviceName(String name) {
        Cursor cursor = DatabaseHolder.getInstance().getDatabase().query(tableName, new String[]{"id"}, "name=? ", new String[]{name}, null, null, null);
        if (cursor.moveToNext()) {
            // A cursor without an id column is treated as "name not found".
            if (cursor.getColumnIndex("id") == -1) {
                cursor.close();
                return false;
            }
            int tmpId = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("id")));
            cursor.close();
            return tmpId != -1;
        } else {
            cursor.close();
            return false;
        }
    }



    /**
     * Builds one Device per row, keyed by mesh address, while holding this DAO's lock. A later row
     * with the same id replaces an earlier one in the array.
     */
    public SparseArray<Device> getAllDevices() {
        synchronized (this) {
            Cursor cursor = DatabaseHolder.getInstance().getDatabase().query(tableName, null, null, null, null, null, null);
            SparseArray<Device> deviceList = new SparseArray<Device>();
            if (cursor != null) {

                // Column indexes are resolved once before the loop rather than for each row.
                int tmpNameIndex = cursor.getColumnIndex("name");
                int tmpTypeIndex = cursor.getColumnIndex("type");
                int tmpIdIndex = cursor.getColumnIndex("id");
                int redIndex = cursor.getColumnIndex("red");
                int blueIndex = cursor.getColumnIndex("blue");
                int greenIndex = cursor.getColumnIndex("green");
                int coldIndex = cursor.getColumnIndex("cold");
                int warmIndex = cursor.getColumnIndex("warm");
                int brightnessIndex = cursor.getColumnIndex("brightness");
                int firmwareIndex = cursor.getColumnIndex("firmware");
                int dayandnightIndex = cursor.getColumnIndex("dayandnight");
                int alarmIndex = cursor.getColumnIndex("alarmtext");
                int tmpNetIdIndex = cursor.getColumnIndex("NetId");
                int tmpNetPidIndex = cursor.getColumnIndex("Net_pid");

                while (cursor.moveToNext()) {
                    String deviceName = cursor.getString(tmpNameIndex);
                    String deviceType = cursor.getString(tmpTypeIndex);
                    String address = cursor.getString(tmpIdIndex);

                    String scenetext = cursor.getString(cursor.getColumnIndex("scenetext"));
                    String grouptext = cursor.getString(cursor.getColumnIndex("grouptext"));
                    String alarmtext = cursor.getString(alarmIndex);
                    String dayandnight = cursor.getString(dayandnightIndex);

                    String Net_pid = cursor.getString(tmpNetPidIndex);
                    String NetId = cursor.getString(tmpNetIdIndex);
                    int red = cursor.getInt(redIndex);
                    int blue = cursor.getInt(blueIndex);
                    int green = cursor.getInt(greenIndex);
                    int warm = cursor.getInt(warmIndex);
                    int cold = cursor.getInt(coldIndex);
                    int brightness = cursor.getInt(brightnessIndex);
                    String firmWare = cursor.getString(firmwareIndex);


                    Device mDevice = new Device();
                    // id must be decimal text: for example, "5" becomes mesh address 5 and
                    // SparseArray key 5.
                    mDevice.meshAddress = Integer.parseInt(address);
                    mDevice.name = deviceName;
                    mDevice.red = red;
                    mDevice.blue = blue;
                    mDevice.green = green;
                    mDevice.warm = warm;
                    mDevice.cool = cold;
                    mDevice.brightness = brightness;
                    mDevice.deviceFirmware = firmWare;
                    mDevice.mDevIdStr = NetId;
                    mDevice.mNetPid = Net_pid;

                    // Day/night and alarm state are not rebuilt from their columns, so each loaded
                    // device starts with no day/night bean and an empty alarm map.
                    mDevice.mDayNightBean = null;
                    mDevice.mAlarmData = new SparseArray<>();


                    // An empty type, or the literal text "type", falls back to 0xA0FF. Any other
                    // value is parsed as decimal: for example, "12" gives 12.
                    int tmpType = 0;
                    if (!TextUtils.isEmpty(deviceType) && !deviceType.equals("type"))
                        tmpType = Integer.parseInt(deviceType);
                    else
                        tmpType = 0xA0FF;
                    mDevice.deviceType = tmpType;
                    // Runs only after deviceType holds the resolved value.
                    mDevice.updateIcon();




                    deviceList.put(mDevice.meshAddress, mDevice);
                }

                // The cursor is closed only inside the null check; a null cursor yields an empty
                // array.
                cursor.close();
            }


            return deviceList;
        }

    }


}
