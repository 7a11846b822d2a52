package example;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.modelling.SANDeviceModeller;
import com.me.opstor.performance.IBMV3X00Poll;
import com.me.opstor.utils.InventoryUtil;
import com.me.opstor.utils.snmp.SynologyDSMSNMP;

import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Vector;

/**
 * The example: plays the host monitoring server. Runs a SQL file of host data (managed objects,
 * device credentials, SAN links), then one action:
 * <pre>
 * HostExample &lt;host-data.sql&gt; poll &lt;ProtocolProvider class&gt; &lt;agent&gt; &lt;PolledData name&gt;...
 * HostExample &lt;host-data.sql&gt; interconnects &lt;node name&gt; &lt;device id&gt;
 * HostExample &lt;host-data.sql&gt; ibmpoll &lt;device MO name&gt; &lt;PolledData name&gt;...
 * HostExample &lt;host-data.sql&gt; synology &lt;device MO name&gt;
 * HostExample &lt;host-data.sql&gt; model &lt;SANDeviceModeller class&gt; &lt;device MO name&gt;
 * </pre>
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        try (PreparedStatement ps = APIDBUtil.getInstance().getConnection().prepareStatement("RUNSCRIPT FROM ?")) {
            ps.setString(1, args[0]);
            ps.execute();
        }
        String action = args[1];
        if (action.equals("poll")) {
            ProtocolProvider provider = (ProtocolProvider) Class.forName(args[2]).getDeclaredConstructor().newInstance();
            provider.collectData(polledData(args, 3));
        } else if (action.equals("interconnects")) {
            System.out.println(InventoryUtil.getInterconnectsInfo(args[2], Long.parseLong(args[3])));
        } else if (action.equals("ibmpoll")) {
            new IBMV3X00Poll().handlePolledData(((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(args[2]), args[2], polledData(args, 2));
        } else if (action.equals("synology")) {
            System.out.println(new SynologyDSMSNMP(deviceProps(args[2])).modelRaid());
        } else if (action.equals("model")) {
            SANDeviceModeller modeller = (SANDeviceModeller) Class.forName(args[2]).getDeclaredConstructor().newInstance();
            System.out.println("modelData: " + modeller.modelData(deviceProps(args[3]), (TopoAPI) NmsUtil.getAPI("TopoAPI")));
            System.out.println("errorMessage: " + modeller.getErrorMessage());
        }
    }

    /**
     * Active PolledData for the agent at args[agentIndex], one per name after it.
     */
    private static Vector polledData(String[] args, int agentIndex) {
        Vector pdatas = new Vector();
        for (int i = agentIndex + 1; i < args.length; i++) {
            pdatas.add(new PolledData(args[i], args[agentIndex], true));
        }
        return pdatas;
    }

    /**
     * The device props of the named MO, built as the host builds them: its credentials, then
     * ipAddress (else the MO's), moName, modelId (the MO's type), moid, name and requestTimeOut.
     */
    public static Properties deviceProps(String moName) throws Exception {
        TopoObject mo = (TopoObject) ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName);
        Properties props = CredentialsUtil.getInstance().getOpStorCLIDeviceCredentials(mo.getMoID());
        props.setProperty("ipAddress", props.getProperty("ipAddress") == null ? mo.getIpAddress() : props.getProperty("ipAddress"));
        props.setProperty("moName", moName);
        props.setProperty("modelId", mo.getType());
        props.setProperty("moid", String.valueOf(mo.getMoID()));
        props.setProperty("name", mo.getDisplayName());
        props.setProperty("requestTimeOut", props.getProperty("timeout", "10000"));
        return props;
    }
}
