/*
 * Stores and reads user records in the "user_info" table of the shared database from
 * DatabaseHolder. Each method is synchronized on the DAO instance, so calls through one instance
 * run one at a time, while separate instances do not lock each other.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.meshlamp.model.UserBean;

public class UserDao {
    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the login and create times are
     * stored as the strings given.
     */
    public synchronized long insertUser(String userAccount, String userPassword, String userCountry, String userCountryCode, String userNickName, String userIconPath, String recentlyMesh, String userMeshTable, String createTime, String loginTime) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("account", userAccount);
        values.put("country", userCountry);
        values.put("password", userPassword);
        values.put("country_code", userCountryCode);
        values.put("nick_name", userNickName);
        values.put("icon_path", userIconPath);
        values.put("recently_mesh", recentlyMesh);
        values.put("mesh_table", userMeshTable);
        values.put("login_time", loginTime);
        values.put("create_time", createTime);
        long rowId = database.insert("user_info", null, values);
        return rowId;
    }

    /**
     * Returns how many rows matched the account, so 0 means no user has that account and nothing
     * was written.
     */
    public synchronized int updateRecentlyMesh(String recentlyMesh, String userAccount) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("recently_mesh", recentlyMesh);
        int rows = database.update("user_info", values, "account=?", new String[]{userAccount});
        return rows;
    }


    public synchronized UserBean queryUser(String userAccount) {
        SQLiteDatabase database = DatabaseHolder.getInstance().getDatabase();
        // A null projection reads all columns; each index is looked up once, and getColumnIndex
        // gives -1 for a column the table lacks.
        Cursor cursor = database.query("user_info", null, "account=? ", new String[]{userAccount}, null, null, null);
        if (cursor == null) return null;
        UserBean user = null;
        int account = cursor.getColumnIndex("account");
        int password = cursor.getColumnIndex("password");
        int country = cursor.getColumnIndex("country");
        int countryCode = cursor.getColumnIndex("country_code");
        int nickName = cursor.getColumnIndex("nick_name");
        int iconPath = cursor.getColumnIndex("icon_path");
        int recently_mesh = cursor.getColumnIndex("recently_mesh");
        int meshTable = cursor.getColumnIndex("mesh_table");
        // Only the first matching row is read, and with no match the method returns null after
        // closing the cursor; login_time and create_time are not copied into the bean.
        if (cursor.moveToNext()) {
            user = new UserBean();
            user.userAccount = cursor.getString(account);
            user.userPassword = cursor.getString(password);
            user.userCountry = cursor.getString(country);
            user.userCountryCode = cursor.getString(countryCode);
            user.userNickName = cursor.getString(nickName);
            user.userIconPath = cursor.getString(iconPath);
            user.recentlyMesh = cursor.getString(recently_mesh);
            user.userMeshTable = cursor.getString(meshTable);
        }
        cursor.close();
        return user;
    }
}
