package com.adventnet.nms.util;

/**
 * Stand-in for the host server's PureServerUtils: the database's name from the setting db.name
 * (postgresql, mysql or mssql; default postgresql).
 */
public class PureServerUtils {

    public static String getDatabaseName() {
        return System.getProperty("db.name", "postgresql");
    }
}
