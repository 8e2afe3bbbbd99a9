/*
 * Stand-in for the ORM base types of the SDK (not served by any registry): builds a SELECT over a DAO's table.
 */
package com.tuya.smart.common;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {

    private final AbstractDao<T, ?> dao;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> values = new ArrayList<>();

    QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /** Adds a condition; several are joined with AND. */
    public QueryBuilder<T> where(Property.Condition condition) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(condition.sql);
        values.add(condition.value);
        return this;
    }

    public Query<T> build() {
        return new Query<>(dao, "SELECT * FROM \"" + dao.tablename + "\"" + where, values.toArray());
    }
}
