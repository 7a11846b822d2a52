/*
 * Polls a 3PAR array over CIM-XML. One provider, started once for the class on a free port and
 * accepting admin/secret, serves counters from threepar.txt. poll seeds the device and its
 * credentials, clears the stored list and asks ThreePARSMIPollProvider for four system metrics.
 */
package com.me.opstor.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;

import devices.CimXmlProvider;

import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ThreePARSMIPollProviderTest {

    /**
     * Static because the BeforeAll and AfterAll methods are static; both tests share one provider.
     */
    static CimXmlProvider provider;

    @BeforeAll
    public static void start() throws Exception {
        provider = new CimXmlProvider(0, "admin", "secret", "src/test/resources/devices/threepar.txt");
    }

    @AfterAll
    public static void stop() {
        provider.stop();
    }

    private static Vector poll(String password) throws Exception {
        try (Statement st = APIDBUtil.getInstance().getConnection().createStatement()) {
            // MERGE lets both tests write MOID 1 in turn, with the second replacing the port and
            // password.
            st.execute("MERGE INTO ManagedObject (MOID, NAME, TYPE, IPADDRESS, MANAGED) VALUES (1, 'par1', 'ThreePAR', '127.0.0.1', TRUE)");
            st.execute("MERGE INTO DeviceCredentials (DEVICE_ID, NAME, VALUE) VALUES (1, 'port', '" + provider.getPort() + "'), (1, 'userName', 'admin'), (1, 'password', '" + password + "')");
        }
        // Cleared after seeding and before collecting, so only this poll's values are checked.
        StoreData.stored.clear();
        Vector pdatas = new Vector();
        for (String name : new String[] {"TotalIOs", "ReadIOPercent", "AverageReadSize", "CacheHitPercent"}) {
            pdatas.add(new PolledData(name, "par1", true));
        }
        // Results are checked through StoreData.stored, not through the returned vector.
        new ThreePARSMIPollProvider().collectData(pdatas);
        return pdatas;
    }

    @Test
    public void storesSystemCountersAndRatios() throws Exception {
        poll("secret");
        // system instance: ReadIOs 6000 of TotalIOs 8000 = 75 %, KBytesRead 48000 / 6000 = 8 KB,
        // hits (3000 + 1000) of 8000 = 50 %
        assertEquals(List.of("par1 TotalIOs -1 = 8000", "par1 ReadIOPercent -1 = 75.0", "par1 AverageReadSize -1 = 8.0",
                "par1 CacheHitPercent -1 = 50.0"), StoreData.stored);
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        // Failed authentication leaves stored empty and throws nothing out of collectData.
        poll("wrong");
        assertEquals(List.of(), StoreData.stored);
    }
}
