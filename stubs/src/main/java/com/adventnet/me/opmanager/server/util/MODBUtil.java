package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.APIDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Stand-in for the host server's MODBUtil: the name of a ManagedObject row by its id.
 */
public class MODBUtil {

    private static MODBUtil instance = new MODBUtil();

    public static MODBUtil getInstance() {
        return instance;
    }

    public String getMONameForId(long moId) throws Exception {
        try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement("SELECT NAME FROM ManagedObject WHERE MOID = ?")) {
            ps.setLong(1, moId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
