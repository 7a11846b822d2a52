/*
 * Models an EMC Unity array from device rows seeded in the database and checks what lands in the
 * tables. The first test seeds the password "secret", runs EMCUnityModeller and reads back one row
 * each from Raid, FcInfo, Disk, Lun, Host and StoragePool, then checks the managed flag. The
 * second seeds a wrong password and expects no cluster, a false result and an unmanaged device.
 */
package com.me.opstor.modelling.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.DataAccess;
import com.me.opstor.utils.cli.EMCUnityUtil;

import example.HostExample;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Models through the uemcli stand-in (on the tests' PATH) and src/test/resources/devices/uemcli.txt,
 * whose system block answers only the password "secret".
 */
public class EMCUnityModellerTest {

    /**
     * One per test instance, which JUnit creates for each test method by default; the tests use it
     * to read the device back by name.
     */
    private final TopoAPI topoApi = new TopoAPI();

    /**
     * Adds the ManagedObject row and the userName, password and timeout credentials for one
     * device; values are concatenated into SQL, so they must not contain quotes.
     */
    private static void device(long moid, String name, String password) throws Exception {
        try (Statement st = APIDBUtil.getInstance().getConnection().createStatement()) {
            st.execute("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, IPADDRESS) VALUES (" + moid + ", '" + name + "', 'Unity', 'EMCUnity', '127.0.0.1')");
            st.execute("INSERT INTO DeviceCredentials (DEVICE_ID, NAME, VALUE) VALUES (" + moid + ", 'userName', 'admin'),"
                    + " (" + moid + ", 'password', '" + password + "'), (" + moid + ", 'timeout', '2000')");
        }
    }

    /**
     * Returns the columns of the first result row in order; the query must match at least one row.
     */
    private static List<Object> row(String sql) throws Exception {
        List<Object> values = new ArrayList<Object>();
        try (ResultSet rs = APIDBUtil.getInstance().getResultSet(sql)) {
            rs.next();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                values.add(rs.getObject(i));
            }
        }
        return values;
    }

    @Test
    public void modelsSystemPortsDisksLunsHostsAndPools() throws Exception {
        device(1, "unity1", "secret");
        EMCUnityModeller modeller = new EMCUnityModeller();

        assertTrue(modeller.modelData(HostExample.deviceProps("unity1"), topoApi));
        // A successful run still leaves "moName=unity1," as the error message.
        assertEquals("moName=unity1,", modeller.getErrorMessage());
        // Capacity text is "4.0 TB", while CONFIG, USED and FREE are numbers in TB; used 1.0 plus
        // free 3.0 make the configured 4.0.
        assertEquals(List.of("Unity 300", "CKM00000000001", "4.0 TB", 4.0, 1.0, 3.0),
                row("SELECT MODEL, SERIAL_NO, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY FROM Raid WHERE DEVICE_ID = 1"));
        // COUNT(*) counts the array's FC port rows, and COUNT(MOID) counts those with a managed
        // RAIDControllerPort object of the same name; 2 and 2 means every port got one.
        assertEquals(List.of(2L, 2L), row("SELECT COUNT(*), COUNT(MOID) FROM FcInfo LEFT JOIN ManagedObject ON NAME = PORT_NAME AND MANAGED"
                + " AND TYPE = 'RAIDControllerPort' WHERE DEVICE_ID = 1 AND NODE_NAME = 'unity1' AND NODE_TYPE = 'RAID'"));
        assertEquals(List.of("50:06:01:60:C7:E0:01:DA:50:06:01:60:47:E0:01:DA", "SP A FC Port 0"),
                row("SELECT WWN, DISPLAYNAME FROM FcInfo JOIN ManagedObject ON NAME = PORT_NAME WHERE PORT_NAME = 'unity1_spa_fc0'"));
        assertEquals(List.of("ST400FM0053", "SAS Flash", "OK (5)"), row("SELECT MODEL, TYPE, STATUS FROM Disk WHERE DEVICE_ID = 1 AND NAME = 'DPE Drive 0'"));
        // SIZE holds bytes plus a short form: 107374182400 is 100 × 1024^3, shown as "100.0G".
        assertEquals(List.of("OK (5)", "Pool 1", "107374182400 (100.0G)"), row("SELECT STATUS, POOL_NAME, SIZE FROM Lun WHERE DEVICE_ID = 1 AND NAME = 'LUN1'"));
        assertEquals(List.of("esx1.example.com"), row("SELECT ADDRESS FROM Host WHERE DEVICE_ID = 1 AND NAME = 'esx1'"));
        // 2199023255552 is 2 × 1024^4 ("2.0T") and 1649267441664 is 1.5 × 1024^4 ("1.5T").
        assertEquals(List.of("OK (5)", "2199023255552 (2.0T)", "1649267441664 (1.5T)"),
                row("SELECT STATUS, TOTAL_CAPACITY, FREE_CAPACITY FROM StoragePool WHERE DEVICE_ID = 1 AND NAME = 'Pool 2'"));
        assertTrue(topoApi.getByName("unity1").getManaged());
    }

    @Test
    public void arrayWithoutSystemRecordIsNotModelledAndSetUnmanaged() throws Exception {
        device(100, "unity2", "wrong");
        Properties props = HostExample.deviceProps("unity2");

        // With the wrong password, getCluster is expected to give -1 before the modeller runs.
        assertEquals(-1, EMCUnityUtil.getInstance(props, DataAccess.constructDataObject(), true).getCluster());
        assertFalse(new EMCUnityModeller().modelData(props, topoApi));
        assertFalse(topoApi.getByName("unity2").getManaged());
    }
}
