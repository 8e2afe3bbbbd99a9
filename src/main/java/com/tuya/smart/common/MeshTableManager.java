/*
 * Registers a mesh network and manages the three SQLite tables that belong to it, for devices,
 * groups and scenes. Each table name is a one-letter prefix followed by the encoded current user
 * account and the encoded mesh display name, so the same display name gets separate tables for
 * different accounts. addMesh stores the row through the mesh DAO and then creates the tables, and
 * dropTables removes them by the same names, so both must run under the same saved user account.
 * The class is a lazily created singleton.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.braralor.meshlamp.model.CoreData;

public class MeshTableManager {
    private static MeshTableManager instance;

    private MeshTableManager() {
    }

    /**
     * The lock is taken only while instance is still null, and the second check stops two threads
     * that both saw null from creating two instances.
     */
    public static MeshTableManager getInstance() {
        if (instance == null) {
            synchronized (MeshTableManager.class) {
                if (instance == null) {
                    instance = new MeshTableManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the row id from insertMesh; the tables are created whether or not that insert
     * succeeded.
     */
    public long addMesh(String showName, String meshName, String password, String netId) {
        // Table names here use the saved user account plus showName, so the stored names
        // match the tables created next only if the user account stays the same in between.
        long rowId = CoreData.meshDao().insertMesh(meshName, password, "Fulife", "2846", Long.toString(System.currentTimeMillis()), getDeviceTableName(showName), getGroupTableName(showName), "", "", getSceneTableName(showName), "", netId);
        createTables(showName);
        return rowId;

    }




    /**
     * With account "a" and name "b" the result is "D" + encode("a") + encode("b"); an empty
     * account or name adds nothing, so an empty name gives a table named from the account alone.
     */
    public String getDeviceTableName(String name) {
        return "D" + encodeSegment(AppPrefs.getUserAccount()) + encodeSegment(name);
    }

    public String getSceneTableName(String name) {
        return "S" + encodeSegment(AppPrefs.getUserAccount()) + encodeSegment(name);
    }

    public String getGroupTableName(String name) {
        return "G" + encodeSegment(AppPrefs.getUserAccount()) + encodeSegment(name);
    }

    /**
     * A plain DROP TABLE throws an SQLiteException if a table is missing, and that failure skips
     * the drops after it.
     */
    public void dropTables(String name) {
        String deviceSql = "drop  table " + getDeviceTableName(name);
        String groupSql = "drop  table  " + getGroupTableName(name);
        String sceneSql = "drop  table  " + getSceneTableName(name);
        DatabaseHolder.getInstance().getDatabase().execSQL(deviceSql);
        DatabaseHolder.getInstance().getDatabase().execSQL(groupSql);
        DatabaseHolder.getInstance().getDatabase().execSQL(sceneSql);
    }

    /**
     * Converts text to bytes with the platform default charset, so the result for non-ASCII text
     * depends on that charset.
     */
    private String encodeSegment(String text) {
        if (TextUtils.isEmpty(text)) return "";
        return BytesEncoder.encode(text.getBytes());
    }



    /**
     * "if not exists" makes repeated calls for the same name harmless and keeps any existing rows.
     */
    private void createTables(String name) {
        String deviceSql = "create table if not exists "+getDeviceTableName(name)+" " +
                "(_id integer primary key autoincrement, " +
                "dayandnight text, " +
                "name varchar, " +
                "id varchar, " +
                "NetId varchar, " +
                "Net_pid varchar, " +
                "type varchar, " +
                "macaddress integer, " +
                "changevalue varchar, " +
                "grouptext text, " +
                "alarmtext text, " +
                "scenetext text, " +
                "red integer, " +
                "firmware varchar, " +
                "green integer, " +
                "blue integer, " +
                "warm integer, " +
                "cold integer, " +
                "brightness integer );";
        String groupSql = "create table if not exists " +getGroupTableName(name)+" " +
                "(_id integer primary key autoincrement, " +
                "GAlarmScene text," +
                "GScene text," +
                "GAlarm text," +
                "GroupIcon text," +
                "GName varchar," +
                "GNetId varchar," +
                "GId varchar," +
                "GDevice text);";
        String sceneSql = "create table if not exists " + getSceneTableName(name) + " " +
                "(_id integer primary key autoincrement, " +
                "SSub_id text," +
                "Sname varchar," +
                "Sid text," +
                "Scehasbeenset integer," +
                "Sred integer," +
                "Sceneluminance integer," +
                "Sgreen integer," +
                "Swarm integer," +
                "Scool integer," +
                "Sisopen integer," +
                "Sblue integer);";
        DatabaseHolder.getInstance().getDatabase().execSQL(deviceSql);
        DatabaseHolder.getInstance().getDatabase().execSQL(groupSql);
        DatabaseHolder.getInstance().getDatabase().execSQL(sceneSql);
    }


}
