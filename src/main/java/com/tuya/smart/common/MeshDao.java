/*
 * Persists mesh records in the mesh table selected with setTableName, one row per mesh matched by
 * its account name. The columns are those created by DefaultMeshManager.createMeshTable.
 * getAllMeshes rebuilds a Mesh from every row and derives each mesh's display name. Every method
 * except setTableName synchronizes on the DAO and uses the database from DatabaseHolder.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.meshlamp.model.Mesh;

import java.util.HashMap;
import java.util.Map;

public class MeshDao {

    private String tableName;

    /**
     * Unlike the device and group DAOs, this setter accepts any value, including null or empty.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * mPassword is written to the password column. This method does not write real_password or
     * day_night. Returns the new row id, or -1 when the insert fails.
     */
    public synchronized long insertMesh(String mAccount, String mPassword, String mfactoryName, String mfactoryPassword, String mTimesString, String deviceTableName, String groupTableName, String gatewayDataString, String colorLumpString, String mSceneDataString, String mAlarmStr, String netIdStr) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("account", mAccount);
        values.put("password", mPassword);
        values.put("factory_name", mfactoryName);
        values.put("factory_password", mfactoryPassword);
        values.put("table_time", mTimesString);
        values.put("device_table_name", deviceTableName);
        values.put("group_table_name", groupTableName);
        values.put("gatewayId", gatewayDataString);
        values.put("color_lump", colorLumpString);
        values.put("mesh_scene_data", mSceneDataString);
        values.put("mesh_alarm_data", mAlarmStr);
        values.put("net_id", netIdStr);
        return database.insert(tableName, null, values);
    }

    /**
     * Removes every row whose account equals the given name and returns how many were deleted.
     */
    public synchronized int deleteMesh(String mMeshName) {
        return DatabaseHolder.getInstance().getDatabase().delete(tableName, "account=?", new String[]{mMeshName});

    }

    /**
     * meshName is matched against the account column, and the return value is the number of rows
     * changed.
     */
    public synchronized int updateMeshAlarm(String meshName, String newMeshAlarmStr) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mesh_alarm_data", newMeshAlarmStr);
        return database.update(tableName, cv, "account=?", new String[]{meshName});
    }

    public synchronized Map<String, Mesh> getAllMeshes() {

        Map<String, Mesh> nodeMap = new HashMap<String, Mesh>();
        // Returns an empty map when DatabaseHolder.init has not run yet.
        if(DatabaseHolder.getInstance() == null)
            return nodeMap;

        Cursor cursor = DatabaseHolder.getInstance().getDatabase().query(tableName, null, null, null, null, null, null);


        int accountIndex = cursor.getColumnIndex("account");
        int passwordIndex = cursor.getColumnIndex("password");
        int factoryNameIndex = cursor.getColumnIndex("factory_name");
        int factoryPwdIndex = cursor.getColumnIndex("factory_password");
        int timeIndex = cursor.getColumnIndex("table_time");
        int deviceNameIndex = cursor.getColumnIndex("device_table_name");
        int groupNameIndex = cursor.getColumnIndex("group_table_name");
        int gatewayIndex = cursor.getColumnIndex("gatewayId");
        int colorLumpIndex = cursor.getColumnIndex("color_lump");
        int sceneDataIndex = cursor.getColumnIndex("Sid");
        int alarmIndex = cursor.getColumnIndex("mesh_alarm_data");
        int netIdIndex = cursor.getColumnIndex("net_id");

        // Rows are keyed by account in a HashMap, so a later row with the same account replaces an
        // earlier one.
        while (cursor.moveToNext()) {

            String mMeshName = cursor.getString(accountIndex);
            String mPwd      = cursor.getString(passwordIndex);
            String mfactoryname = cursor.getString(factoryNameIndex);
            String mfactoryPwd = cursor.getString(factoryPwdIndex);
            String mCreateTime = cursor.getString(timeIndex);
            String mDeviceTableName = cursor.getString(deviceNameIndex);
            String mGroupTableName = cursor.getString(groupNameIndex);
            String mAlarmStr = cursor.getString(alarmIndex);
            String netIdStr = cursor.getString(netIdIndex);

            Mesh mesh = new Mesh();
            mesh.name = mMeshName;
            String showName;
            // One reserved account name gets a fixed display name. Every other name is shown after
            // VerifyCodeUtils.stripVerifyCode removes its verification code.
            if("Fulife".equals(mesh.name)){
                showName = "Alliance";
            }else {
                showName = VerifyCodeUtils.stripVerifyCode(mesh.name);
            }
            mesh.showName = showName;
            mesh.password = mPwd;
            mesh.factoryName = mfactoryname;
            mesh.factoryPassword = mfactoryPwd;
            mesh.createTime = mCreateTime;
            mesh.deviceTable = mDeviceTableName;
            mesh.groupTable = mGroupTableName;
            mesh.netId = netIdStr;
            mesh.mAlarmStr = mAlarmStr;
            // Gateway data is left null instead of being built from the gatewayId column.
            mesh.gatewayData =  null;
            nodeMap.put(mesh.name, mesh);
        }
        cursor.close();
        return nodeMap;
    }
}
