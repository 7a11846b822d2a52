package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the host server's APIDBUtil: one connection to the database that the setting db.url
 * names (default: an in-memory H2 database), opened on first use, with the project's tables and the
 * host's created if missing.
 */
public class APIDBUtil {

    private static APIDBUtil instance = null;
    private Connection connection = null;

    private APIDBUtil() throws SQLException {
        connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:opstor;DB_CLOSE_DELAY=-1"));
        try (Statement st = connection.createStatement()) {
            // legacy mode: ids given in host data move the ManagedObject id sequence on;
            // the host's DeviceCredentials table has a column named VALUE
            st.execute("SET MODE LEGACY");
            st.execute("SET NON_KEYWORDS VALUE");
            st.execute("RUNSCRIPT FROM 'classpath:/opstor-schema.sql'");
            st.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
        }
    }

    public static synchronized APIDBUtil getInstance() throws SQLException {
        if (instance == null) {
            instance = new APIDBUtil();
        }
        return instance;
    }

    public ResultSet getResultSet(String sql) throws SQLException {
        Statement st = connection.createStatement();
        st.closeOnCompletion();
        return st.executeQuery(sql);
    }

    public Connection getConnection() {
        return connection;
    }
}
