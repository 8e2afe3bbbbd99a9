/*
 * Keeps one process-wide SQLite database that the DAO classes in this package open lazily through
 * getDatabase. init must run first, because getInstance returns null until then; later init calls
 * keep the first helper.
 */
package com.tuya.smart.common;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseHolder {
    private static DatabaseHolder instance;
    private static SQLiteOpenHelper helper;
    private AtomicBoolean opened = new AtomicBoolean(false);
    private SQLiteDatabase database;
    public synchronized static void init(SQLiteOpenHelper helper) {
        if(instance == null) {
            instance = new DatabaseHolder();
            DatabaseHolder.helper = helper;
        }
    }

    public synchronized static DatabaseHolder getInstance() {
        return instance;
    }

    /**
     * Opens through the helper on first use, and again after close clears the flag; otherwise
     * every call returns the same handle.
     */
    synchronized SQLiteDatabase getDatabase() {
        if(!opened.get()) {
            database = helper.getWritableDatabase();
            opened.set(true);
        }
        return database;
    }

    public synchronized void close() {
        if(opened.get()) {
            database.close();
            opened.set(false);
        }
    }
}
