/*
 * Android SQLiteOpenHelper for the app's database file at schema version 1. It creates the
 * user_info table and can be passed to DatabaseHolder.init to open the shared database.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "hx";
    public SQLiteDatabase database;
    private Context context;

    public UserDbHelper(Context context) {
        super(context, "MeshLamp.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created, so database stays null when
        // the file already existed.
        database = db;
        String sql_user_info = "create table  if not exists user_info (_id integer primary key autoincrement,account varchar, icon_path text, password varchar, country varchar, country_code varchar, nick_name varchar, recently_mesh varchar, mesh_table varchar, login_time varchar, create_time varchar );";
        db.execSQL(sql_user_info);
    }


    /**
     * Runs the same "if not exists" statement as onCreate. An upgrade therefore only adds
     * user_info when it is missing and never changes existing columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql_user_info = "create table  if not exists user_info (_id integer primary key autoincrement,account varchar, icon_path text, password varchar, country varchar, country_code varchar, nick_name varchar, recently_mesh varchar, mesh_table varchar, login_time varchar, create_time varchar );";
        db.execSQL(sql_user_info);
    }

}
