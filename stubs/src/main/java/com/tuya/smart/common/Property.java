/*
 * Stand-in for the ORM base types of the SDK (not served by any registry): one column of an entity's table.
 */
package com.tuya.smart.common;

public class Property {

    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    /** "column = ?", with value as the parameter (a placeholder when it is set later). */
    public Condition eq(Object value) {
        return new Condition("\"" + columnName + "\"=?", value);
    }

    public static class Condition {
        final String sql;
        final Object value;

        Condition(String sql, Object value) {
            this.sql = sql;
            this.value = value;
        }
    }
}
