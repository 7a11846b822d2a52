package com.me.opstor.utils;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.me.opstor.common.SANLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Single-value reads from the device tables.
 */
public class SANDBUtil {

    static SANLogger out = new SANLogger(SANDBUtil.class.getName());

    /**
     * Returns the column's value, as the database types it, in the row of the table whose id column
     * equals the device id; null when there is no such row.
     */
    public static Object getCellValueFromDeviceId(long deviceId, String table, String idColumn, String column) throws Exception {
        Object value = null;
        String selectQuery = "SELECT " + column + " FROM " + table + " WHERE " + idColumn + " = ?";
        try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement(selectQuery)) {
            ps.setLong(1, deviceId);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is read; any further rows are ignored.
                if (rs.next()) {
                    value = rs.getObject(1);
                }
            }
        }
        out.finest("getCellValueFromDeviceId : " + selectQuery + " [" + deviceId + "] = " + value);
        return value;
    }
}
