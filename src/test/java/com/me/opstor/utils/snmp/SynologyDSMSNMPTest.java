/*
 * Models a Synology NAS through SynologyDSMSNMP against an SNMP agent. The agent is started once
 * for the class on a free port, with community "public" and data from synology.txt. The written
 * Raid, Disk and StoragePool rows are read back by DEVICE_ID. Each test uses its own moid, so the
 * failure test counts only its own rows.
 */
package com.me.opstor.utils.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.me.opmanager.server.api.APIDBUtil;

import devices.SnmpAgent;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SynologyDSMSNMPTest {

    /**
     * Shared by both tests; started and stopped once.
     */
    static SnmpAgent agent;

    @BeforeAll
    public static void start() throws Exception {
        agent = new SnmpAgent(0, "public", "src/test/resources/devices/synology.txt");
    }

    @AfterAll
    public static void stop() throws Exception {
        agent.stop();
    }

    /**
     * moid sets the DEVICE_ID the rows are written under; the 1000 ms timeout keeps the
     * unanswered-community test short.
     */
    private static Properties props(String moid, String community) {
        Properties props = new Properties();
        props.setProperty("ipAddress", "127.0.0.1");
        props.setProperty("port", String.valueOf(agent.getPort()));
        props.setProperty("community", community);
        props.setProperty("requestTimeOut", "1000");
        props.setProperty("moid", moid);
        return props;
    }

    /**
     * Each row becomes its columns joined with "|"; String.valueOf writes null columns as "null".
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (ResultSet rs = APIDBUtil.getInstance().getResultSet(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(String.valueOf(rs.getObject(i)));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    @Test
    public void modelsSystemDisksAndRaidGroups() throws Exception {
        // modelRaid returns the row count: one system row, three disks and two RAID groups make 6.
        assertEquals(6, new SynologyDSMSNMP(props("3", "public")).modelRaid());
        // Capacities come from the two groups: totals 4.0 + 2.0 = 6.0 TB, free 1.0 + 1.5 = 2.5,
        // used 6.0 − 2.5 = 3.5.
        assertEquals(List.of("DS920+|2040PCN012345|DSM 7.2-64570|6.0 TB|6.0|3.5|2.5"),
                rows("SELECT MODEL, SERIAL_NO, FIRMWARE, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = 3"));
        // STATUS holds the agent's numeric codes as given, 1 and 5 here.
        assertEquals(List.of("Disk 1|WD40EFRX|SATA|1", "Disk 2|WD40EFRX|SATA|1", "Disk 3|SAT5210|SSD|5"),
                rows("SELECT NAME, MODEL, TYPE, STATUS FROM Disk WHERE DEVICE_ID = 3 ORDER BY NAME"));
        assertEquals(List.of("Volume 1|1|4.0 TB|1.0 TB", "Volume 2|11|2.0 TB|1.5 TB"),
                rows("SELECT NAME, STATUS, TOTAL_CAPACITY, FREE_CAPACITY FROM StoragePool WHERE DEVICE_ID = 3 ORDER BY NAME"));
    }

    @Test
    public void wrongCommunityThrowsAndWritesNothing() throws Exception {
        // The agent is set up for "public", so "private" gets no usable answer and modelRaid
        // throws.
        assertThrows(Exception.class, () -> new SynologyDSMSNMP(props("4", "private")).modelRaid());
        // One query counts all three tables for device 4; "0|0|0" shows nothing was written before
        // the failure.
        assertEquals(List.of("0|0|0"), rows("SELECT (SELECT COUNT(*) FROM Raid WHERE DEVICE_ID = 4), (SELECT COUNT(*) FROM Disk WHERE DEVICE_ID = 4),"
                + " (SELECT COUNT(*) FROM StoragePool WHERE DEVICE_ID = 4)"));
    }
}
