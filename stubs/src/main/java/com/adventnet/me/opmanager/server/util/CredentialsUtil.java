package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.APIDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Stand-in for the host server's CredentialsUtil: a device's stored credentials (ipAddress, port,
 * userName, password, timeout, ...) from the host's DeviceCredentials table.
 */
public class CredentialsUtil {

    private static CredentialsUtil instance = new CredentialsUtil();

    public static CredentialsUtil getInstance() {
        return instance;
    }

    public Properties getOpStorCLIDeviceCredentials(long deviceId) throws Exception {
        Properties props = new Properties();
        try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement("SELECT NAME, VALUE FROM DeviceCredentials WHERE DEVICE_ID = ?")) {
            ps.setLong(1, deviceId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    props.setProperty(rs.getString(1), rs.getString(2));
                }
            }
        }
        return props;
    }
}
