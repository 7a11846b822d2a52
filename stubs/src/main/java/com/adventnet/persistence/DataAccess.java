package com.adventnet.persistence;

import com.adventnet.me.opmanager.server.api.APIDBUtil;

import java.sql.PreparedStatement;
import java.util.Collections;

/**
 * Stand-in for the host server's DataAccess: writes a DataObject's rows to the database, add as
 * INSERTs and update as MERGEs by primary key.
 */
public class DataAccess {

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    public static void add(DataObject dataObject) throws Exception {
        write("INSERT INTO ", dataObject);
    }

    public static void update(DataObject dataObject) throws Exception {
        write("MERGE INTO ", dataObject);
    }

    private static void write(String statement, DataObject dataObject) throws Exception {
        for (Row row : dataObject.rows) {
            String sql = statement + row.getTableName() + " (" + String.join(", ", row.columns.keySet()) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(row.columns.size(), "?")) + ")";
            try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement(sql)) {
                int i = 1;
                for (Object value : row.columns.values()) {
                    ps.setObject(i++, value);
                }
                ps.executeUpdate();
            }
        }
    }
}
