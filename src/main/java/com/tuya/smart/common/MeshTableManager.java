package com.tuya.smart.common;

import android.text.TextUtils;

import com.braralor.meshlamp.model.CoreData;

/**
 * Singleton that names and creates the device, group and scene tables for each mesh account.
 */
public class MeshTableManager {
    private static MeshTableManager instance;

    private MeshTableManager() {
    }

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

    public long insertDevice(String clientReplyAccount, String networkName, String replyName, String replyAddress) {
        // Table names here use the saved user account plus clientReplyAccount, so the stored names
        // match the tables created next only if the user account stays the same in between.
        long rowId = CoreData.meshDao().insertMesh(networkName, replyName, "Fulife", "2846", Long.toString(System.currentTimeMillis()), getDeviceTableName(clientReplyAccount), getGroupTableName(clientReplyAccount), "", "", getSceneTableName(clientReplyAccount), "", replyAddress);
        // Tables are created after the row insert. Because of "if not exists", a repeat call for
        // the same account keeps the existing tables and their rows.
        createTables(clientReplyAccount);
        return rowId;

    }




    /**
     * A name is a one-letter prefix, then the encoded user account, then the encoded argument.
     * With no user account saved, that segment is empty and the name depends on the argument
     * alone.
     */
    public String getDeviceTableName(String request) {
        return "D" + encodeSegment(AppPrefs.getUserAccount()) + encodeSegment(request);
    }

    public String getSceneTableName(String request) {
        return "S" + encodeSegment(AppPrefs.getUserAccount()) + encodeSegment(request);
    }

    public String getGroupTableName(String request) {
        return "G" + encodeSegment(AppPrefs.getUserAccount()) + encodeSegment(request);
    }

    /**
     * All three tables must exist. execSQL throws on a missing table, and the drops after it do
     * not run.
     */
    public void dropTables(String tlsClientVerify) {
        String deviceSql = "drop  table " + getDeviceTableName(tlsClientVerify);
        String groupSql = "drop  table  " + getGroupTableName(tlsClientVerify);
        String sceneSql = "drop  table  " + getSceneTableName(tlsClientVerify);
        DatabaseHolder.getInstance().getDatabase().execSQL(deviceSql);
        DatabaseHolder.getInstance().getDatabase().execSQL(groupSql);
        DatabaseHolder.getInstance().getDatabase().execSQL(sceneSql);
    }

    /**
     * Null or empty input gives "". Otherwise the string's bytes in the platform default charset
     * are encoded.
     */
    private String encodeSegment(String request) {
        if (TextUtils.isEmpty(request)) return "";
        return BytesEncoder.encode(request.getBytes());
    }



    /**
     * An existing table keeps its old columns, so a column added to these statements does not
     * reach a table that already exists.
     */
    private void createTables(String baseValue) {
        String deviceSql = "create table if not exists "+getDeviceTableName(baseValue)+" " +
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
        String groupSql = "create table if not exists " +getGroupTableName(baseValue)+" " +
                "(_id integer primary key autoincrement, " +
                "GAlarmScene text," +
                "GScene text," +
                "GAlarm text," +
                "GroupIcon text," +
                "GName varchar," +
                "GNetId varchar," +
                "GId varchar," +
                "GDevice text);";
        String sceneSql = "create table if not exists " + getSceneTableName(baseValue) + " " +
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
