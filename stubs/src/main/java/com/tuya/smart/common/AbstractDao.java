/*
 * Stand-in for the ORM base types of the SDK (not served by any registry): the base of the entity DAOs,
 * working over an android SQLiteDatabase table whose columns are in the order readEntity reads them.
 */
package com.tuya.smart.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class AbstractDao<T, K> {

    protected SQLiteDatabase db;
    protected String tablename;

    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    /** Called for each entity a query reads; sub classes attach their session here. */
    protected void attachEntity(T entity) {
    }

    public abstract K readKey(Cursor cursor, int offset);

    public abstract T readEntity(Cursor cursor, int offset);

    public abstract void readEntity(Cursor cursor, T entity, int offset);

    protected abstract K keyAfterInsert(T entity, long rowId);

    public abstract K getKey(T entity);

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }
}
