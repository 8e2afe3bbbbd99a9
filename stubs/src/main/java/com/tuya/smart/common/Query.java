/*
 * Stand-in for the ORM base types of the SDK (not served by any registry): a built SELECT with its parameters.
 */
package com.tuya.smart.common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Query<T> {

    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final Object[] parameters;

    Query(AbstractDao<T, ?> dao, String sql, Object[] parameters) {
        this.dao = dao;
        this.sql = sql;
        this.parameters = parameters;
    }

    /** A copy of its own for the calling thread, so its parameters can be set safely. */
    public Query<T> forCurrentThread() {
        return new Query<>(dao, sql, parameters.clone());
    }

    public Query<T> setParameter(int index, Object parameter) {
        parameters[index] = parameter;
        return this;
    }

    public List<T> list() {
        String[] args = new String[parameters.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = parameters[i] == null ? null : parameters[i].toString();
        }
        Cursor cursor = dao.db.rawQuery(sql, args);
        try {
            List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                T entity = dao.readEntity(cursor, 0);
                dao.attachEntity(entity);
                list.add(entity);
            }
            return list;
        } finally {
            cursor.close();
        }
    }
}
