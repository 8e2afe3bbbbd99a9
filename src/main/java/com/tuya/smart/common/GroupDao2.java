/*
 * Reads and writes mesh group rows in a group table chosen with setTableName. tableName has no
 * default, so it must be set before any query or write. Rows are matched by GId, the group's mesh
 * address stored as text. getAllGroups turns each row into a Group whose member list is decoded
 * from the GDevice text by GroupDeviceConverter.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.braralor.meshlamp.model.Group;

public class GroupDao2 {
    private String tableName;

    /**
     * A null or empty name is ignored and the previous table stays selected.
     */
    public void setTableName(String name) {
        if (!TextUtils.isEmpty(name))
            tableName = name;
    }

    /**
     * Gdevice must already be encoded in the form GroupDeviceConverter.decode reads. alarmStr goes
     * to GAlarmScene and netIdStr to GNetId. Returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insertGroup(String GName, String Gid, String Gdevice, String GAlarm, String Gscene, String groupIcon, String netIdStr, String alarmStr) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("GName", GName);
        values.put("GId", Gid);
        values.put("GDevice", Gdevice);
        values.put("GScene", Gscene);
        values.put("GAlarm", GAlarm);
        values.put("GroupIcon", groupIcon);
        values.put("GAlarmScene",alarmStr);
        values.put("GNetId",netIdStr);
        return database.insert(tableName, null, values);

    }

    /**
     * Returns how many rows with this GId were deleted.
     */
    public synchronized int deleteGroup(String groupId) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        return database.delete(tableName, "GId=?", new String[]{groupId});
    }

    /**
     * The icon is stored as text, but getAllGroups parses it with Integer.parseInt, so iconNameStr
     * must be decimal digits or loading fails.
     */
    public synchronized int updateGroupIcon(String groupId, String iconNameStr) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GroupIcon", iconNameStr);
        return database.update(tableName, cv, "GId=?", new String[]{groupId});
    }

    public synchronized int updateGroupName(String newName, String groupid) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GName", newName);
        return database.update(tableName, cv, "GId=?", new String[]{groupid});
    }

    /**
     * newdevices replaces the whole member list and must use the format that
     * GroupDeviceConverter.decode expects.
     */
    public synchronized int updateGroupDevices(String newdevices, String groupId) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GDevice", newdevices);

        return database.update(tableName, cv, "GId=?", new String[]{groupId});
    }

    /**
     * groupId is matched against GId. Returns the first matching GName, or null when none matches.
     */
    public synchronized String getGroupName(String groupId) {
        Cursor cursor = DatabaseHolder.getInstance().getDatabase().query(tableName, new String[]{"GName"}, "GId=? ",
                new String[]{groupId}, null, null, null);
        String result = null;
        if (cursor.moveToNext()) {
            if (cursor.getColumnIndex("GName") == -1) {
                cursor.close();
                return result;
            }
            result = cursor.getString(cursor.getColumnIndex("GName"));
        }
        cursor.close();
        return result;
    }

    /**
     * Unlike the other methods this one is not synchronized. It returns an empty map when
     * DatabaseHolder.init has not run.
     */
    public SparseArray<Group> getAllGroups() {
        SparseArray<Group> nodeMap = new SparseArray<Group>();
        if(DatabaseHolder.getInstance() == null)
            return nodeMap;
        Cursor cursor = DatabaseHolder.getInstance().getDatabase().query(tableName, null, null, null, null, null, null);
        int tmpIdIndex = cursor.getColumnIndex("GId");
        int tmpNameIndex = cursor.getColumnIndex("GName");
        int iconIndex = cursor.getColumnIndex("GroupIcon");
        int sceneIndex = cursor.getColumnIndex("GScene");
        int alarmIndex = cursor.getColumnIndex("GAlarm");
        int deviceIndex = cursor.getColumnIndex("GDevice");
        int netIdIndex = cursor.getColumnIndex("GNetId");
        int alarmSceneIndex = cursor.getColumnIndex("GAlarmScene");
        while (cursor.moveToNext()) {
            String mGroupId = cursor.getString(tmpIdIndex);
            String mGroupName = cursor.getString(tmpNameIndex);
            String mGroupIcon = cursor.getString(iconIndex);
            String groupAlarmStr = cursor.getString(alarmIndex);
            String deviceStr = cursor.getString(deviceIndex);
            Group group = new Group();
            // GId and GroupIcon must both be decimal text, otherwise Integer.parseInt throws
            // NumberFormatException. For example, GId "32769" becomes key 32769.
            group.meshAddress = Integer.parseInt(mGroupId);
            group.name = mGroupName;
            group.iconString= Integer.parseInt(mGroupIcon);
            // Day/night and keys start as null, and the GAlarm text is kept unparsed.
            group.mDayNightBean = null;
            group.mAlarData = groupAlarmStr;
            group.mKeys = null;

            group.mDeviceArray = GroupDeviceConverter.decode(deviceStr);
            // A second row with the same GId replaces the first in the map.
            nodeMap.put(group.meshAddress, group);

        }
        cursor.close();
        return nodeMap;
    }

    /**
     * True only when the first row with this name has a GId that parses to something other than
     * -1. A missing GId column or no matching row gives false.
     */
    public synchronized boolean hasGroupName(String groupName) {
        Cursor cursor = DatabaseHolder.getInstance().getDatabase().query(tableName, new String[]{"GId"}, "GName=? ", new String[]{groupName}, null, null, null);
        if (cursor.moveToNext()) {
            if (cursor.getColumnIndex("GId") == -1) {
                cursor.close();
                return false;
            }
            int groupid = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("GId")));
            cursor.close();
            if (groupid == -1) {
                return false;
            } else {
                return true;
            }
        } else {
            cursor.close();
            return false;
        }
    }


}
