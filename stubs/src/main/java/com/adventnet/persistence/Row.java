package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host server's persistence Row: a table name and column values.
 */
public class Row {

    private String tableName;
    Map<String, Object> columns = new LinkedHashMap<String, Object>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String columnName, Object value) {
        columns.put(columnName, value);
    }

    @Override
    public String toString() {
        return tableName + columns;
    }
}
