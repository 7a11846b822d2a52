package com.adventnet.nms.topodb;

import com.adventnet.me.opmanager.server.api.APIDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Stand-in for the host server's topology API: reads and updates rows of the host's ManagedObject
 * table.
 */
public class TopoAPI {

    /**
     * Returns the named object, or null when there is no such row.
     */
    public ManagedObject getByName(String name) throws Exception {
        try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement(
                "SELECT MOID, DISPLAYNAME, TYPE, IPADDRESS, MANAGED FROM ManagedObject WHERE NAME = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                TopoObject mo = new TopoObject();
                mo.moID = rs.getLong("MOID");
                mo.name = name;
                mo.displayName = rs.getString("DISPLAYNAME");
                mo.type = rs.getString("TYPE");
                mo.ipAddress = rs.getString("IPADDRESS");
                mo.managed = rs.getBoolean("MANAGED");
                return mo;
            }
        }
    }

    public void setManaged(String name, boolean managed) throws Exception {
        try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement(
                "UPDATE ManagedObject SET MANAGED = ? WHERE NAME = ?")) {
            ps.setBoolean(1, managed);
            ps.setString(2, name);
            if (ps.executeUpdate() == 0) {
                throw new Exception("No managed object named " + name);
            }
        }
    }
}
