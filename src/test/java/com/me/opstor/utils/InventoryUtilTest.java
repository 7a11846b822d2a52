/*
 * Seeds an array with three FC ports, a switch with one port, and one SAN link. It then checks
 * that getInterconnectsInfo returns one Properties per array port, naming the far end of linked
 * ports and filling dashes for unlinked ones.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.api.APIDBUtil;

import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class InventoryUtilTest {

    @Test
    public void listsFarEndOfLinkedPortsAndDashesForUnlinked() throws Exception {
        try (Statement st = APIDBUtil.getInstance().getConnection().createStatement()) {
            // Two array ports and the switch port have ManagedObject rows whose DISPLAYNAME should
            // appear in the results; the array's third port has none.
            st.execute("INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE) VALUES (1, 'unity1', 'Unity 1', 'EMCUnity'),"
                    + " (2, 'unity1_spa_fc0', 'SP A FC 0', 'RAIDControllerPort'), (3, 'unity1_spb_fc0', 'SP B FC 0', 'RAIDControllerPort'),"
                    + " (4, 'switch1', 'Core Switch', 'FCSwitch'), (5, 'switch1_port7', 'Port 7', 'FCSwitchPort')");
            // The switch's FcInfo row belongs to device 4, so it is not one of the array's ports
            // and is reached only through the link.
            st.execute("INSERT INTO FcInfo (DEVICE_ID, WWN, PORT_NAME, NODE_NAME, NODE_TYPE) VALUES (1, 'A0', 'unity1_spa_fc0', 'unity1', 'RAID'),"
                    + " (1, 'B0', 'unity1_spb_fc0', 'unity1', 'RAID'), (1, 'C0', 'unity1_spc_fc0', 'unity1', 'RAID'), (4, 'S7', 'port7', 'switch1', 'Switch')");
            // The link runs from switch WWN S7 to array WWN A0, so the array port is found as the
            // DESTINATION.
            st.execute("INSERT INTO SanLink (SOURCE, DESTINATION) VALUES ('S7', 'A0')");
        }

        List<Properties> ports = InventoryUtil.getInterconnectsInfo("unity1", 1);

        // Three results: the array's RAID port rows for device 1, linked or not.
        assertEquals(3, ports.size());
        Properties linked = byWwn(ports, "A0");
        Properties unlinked = byWwn(ports, "B0");
        // a port with no managed object of its own keeps its name
        assertEquals("unity1_spc_fc0", byWwn(ports, "C0").getProperty("srcname"));
        assertEquals("SP A FC 0", linked.getProperty("srcname"));
        assertEquals("S7", linked.getProperty("remotewwn"));
        // remoteport and remotenode come back as display names, while remotewwn and remotetype
        // come back as stored in FcInfo.
        assertEquals("Port 7", linked.getProperty("remoteport"));
        assertEquals("Core Switch", linked.getProperty("remotenode"));
        assertEquals("Switch", linked.getProperty("remotetype"));
        assertEquals("SP B FC 0", unlinked.getProperty("srcname"));
        assertEquals("--", unlinked.getProperty("remotewwn"));
        assertEquals("--", unlinked.getProperty("remoteport"));
    }

    /**
     * orElseThrow fails the test with NoSuchElementException when no port has that srcwwn.
     */
    private static Properties byWwn(List<Properties> ports, String wwn) {
        return ports.stream().filter(port -> wwn.equals(port.getProperty("srcwwn"))).findFirst().orElseThrow();
    }
}
