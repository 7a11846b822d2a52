/*
 * Checks RAIDCapacityPollProvider against Raid rows seeded before each test: the managed array
 * Raid1 should get its TB capacities stored in GB plus a utilization percentage, and the unmanaged
 * raid2 should get nothing.
 */
package com.me.opstor.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;

import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class RAIDCapacityPollProviderTest {

    @BeforeEach
    public void hostData() throws Exception {
        try (Statement st = APIDBUtil.getInstance().getConnection().createStatement()) {
            // The polled agent "Raid1" differs only in case from the "raid1" seen in stored
            // entries.
            st.execute("MERGE INTO ManagedObject (MOID, NAME, TYPE, MANAGED) VALUES (1, 'Raid1', 'EMCUnity', TRUE), (2, 'raid2', 'EMCUnity', FALSE)");
            // SYSTEM_CAPACITY is text with a thousands comma, expected to read as 1024.5.
            st.execute("MERGE INTO Raid (DEVICE_ID, SYSTEM_CAPACITY, CONFIG_CAPACITY, USED_CAPACITY, FREE_CAPACITY) VALUES (1, '1,024.5 TB', 2.0, 0.5, 1.5), (2, '1 TB', 1.0, 0.5, 0.5)");
        }
        // stored is static, so it is cleared after seeding.
        StoreData.stored.clear();
    }

    private static Vector pdatas(String agent) {
        Vector pdatas = new Vector();
        for (String name : new String[] {"RAID_CAPACITY", "RAID_CONFIGURED_CAPACITY", "RAID_USED_CAPACITY", "RAID_FREE_CAPACITY", "Capacity Utilization"}) {
            pdatas.add(new PolledData(name, agent, true));
        }
        // Polled with false, and absent from the expected list.
        pdatas.add(new PolledData("RAID_FREE_CAPACITY_INACTIVE", agent, false));
        return pdatas;
    }

    @Test
    public void storesCapacitiesInGBAndUtilization() {
        new RAIDCapacityPollProvider().collectData(pdatas("Raid1"));
        // Values are TB × 1024: 1024.5 gives 1049088, 2.0 gives 2048, 0.5 gives 512 and 1.5 gives
        // 1536; utilization is used over configured, 0.5 / 2.0 = 25.
        assertEquals(List.of("raid1 RAID_CAPACITY -1 = 1049088", "raid1 RAID_CONFIGURED_CAPACITY -1 = 2048", "raid1 RAID_USED_CAPACITY -1 = 512",
                "raid1 RAID_FREE_CAPACITY -1 = 1536", "raid1 Capacity Utilization -1 = 25"), StoreData.stored);
    }

    @Test
    public void unmanagedArrayStoresNothing() {
        // raid2 has MANAGED FALSE, so none of its six PolledData store a value.
        new RAIDCapacityPollProvider().collectData(pdatas("raid2"));
        assertEquals(List.of(), StoreData.stored);
    }
}
