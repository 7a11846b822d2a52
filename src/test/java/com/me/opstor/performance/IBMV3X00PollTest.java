/*
 * Polls an IBM V3x00 over SSH. Before each test, an SSH server on a free port accepts the password
 * "secret" and answers from ibmv3x00.txt, and the shared StoreData.stored list is emptied. poll
 * registers the device with that port and credentials, then runs IBMV3X00Poll on three PolledData.
 */
package com.me.opstor.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.TopoAPI;

import devices.SshDevice;

import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class IBMV3X00PollTest {

    SshServer device;

    @BeforeEach
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort when the
        // credentials are written.
        device = SshDevice.start(0, "secret", "src/test/resources/devices/ibmv3x00.txt");
        // stored is static, so it is cleared to keep one test's values out of the next.
        StoreData.stored.clear();
    }

    @AfterEach
    public void stop() throws Exception {
        device.stop();
    }

    private void poll(String password) throws Exception {
        try (Statement st = APIDBUtil.getInstance().getConnection().createStatement()) {
            // MERGE inserts or replaces, so both tests can seed MOID 1 and its credentials in
            // turn.
            st.execute("MERGE INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, IPADDRESS) VALUES (1, 'IBM1', 'IBM 1', 'IBMV3X00', '127.0.0.1')");
            st.execute("MERGE INTO DeviceCredentials (DEVICE_ID, NAME, VALUE) VALUES (1, 'port', '" + device.getPort() + "'), (1, 'userName', 'admin'), (1, 'password', '" + password + "')");
        }
        Vector pdatas = new Vector();
        pdatas.add(new PolledData("CPU_Utilization", "IBM1", true));
        pdatas.add(new PolledData("FC_Throughput", "IBM1", true));
        // This PolledData is created with false and is expected not to be stored.
        pdatas.add(new PolledData("Volume_Read_IOPS", "IBM1", false));
        new IBMV3X00Poll().handlePolledData(new TopoAPI().getByName("IBM1"), "IBM1", pdatas);
    }

    @Test
    public void storesMonitorValues() throws Exception {
        poll("secret");
        // Stored entries use the lowercased agent name and instance -1.
        assertEquals(List.of("ibm1 CPU_Utilization -1 = 12.0", "ibm1 FC_Throughput -1 = 1.5"), StoreData.stored);
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        poll("wrong");
        // A refused login stores nothing and raises no exception out of handlePolledData.
        assertEquals(List.of(), StoreData.stored);
    }
}
