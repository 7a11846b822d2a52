package devices;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in for a Synology NAS's SNMP agent: answers SNMP GET and GETNEXT on a 127.0.0.1 UDP port for
 * one community (other communities get no answer), from a data file of "oid = value" lines (a whole
 * number is an Integer32, or a Counter64 past its range; anything else a string).
 * <pre>
 * java devices.SnmpAgent &lt;port, 0 for any free one&gt; &lt;community&gt; &lt;data file&gt;
 * </pre>
 */
public class SnmpAgent implements CommandResponder {

    private TreeMap<OID, Variable> values = new TreeMap<OID, Variable>();
    private OctetString community;
    private DefaultUdpTransportMapping transport;
    private Snmp snmp;

    public SnmpAgent(int port, String community, String dataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            int eq = line.indexOf('=');
            if (line.trim().startsWith("#") || eq < 0) {
                continue;
            }
            String value = line.substring(eq + 1).trim();
            Variable variable = new OctetString(value);
            if (value.matches("\\d+")) {
                long number = Long.parseLong(value);
                variable = number <= Integer.MAX_VALUE ? new Integer32((int) number) : new Counter64(number);
            }
            values.put(new OID(line.substring(0, eq).trim()), variable);
        }
        this.community = new OctetString(community);
        transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port));
        snmp = new Snmp(transport);
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    public int getPort() {
        return transport.getListenAddress().getPort();
    }

    public void stop() throws Exception {
        snmp.close();
    }

    @Override
    public <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // Only GET and GETNEXT get a reply; GETBULK and SET are dropped, where an SNMPv2c agent
        // answers both, with the values or an error.
        if (!community.equals(new OctetString(event.getSecurityName()))
                || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
            return;
        }
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for (VariableBinding vb : request.getVariableBindings()) {
            if (request.getType() == PDU.GET) {
                Variable value = values.get(vb.getOid());
                response.add(new VariableBinding(vb.getOid(), value == null ? Null.noSuchObject : value));
            } else {
                Map.Entry<OID, Variable> next = values.higherEntry(vb.getOid());
                response.add(next == null ? new VariableBinding(vb.getOid(), Null.endOfMibView) : new VariableBinding(next.getKey(), next.getValue()));
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        event.setProcessed(true);
    }

    public static void main(String[] args) throws Exception {
        SnmpAgent agent = new SnmpAgent(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("SNMP agent listening on 127.0.0.1 port " + agent.getPort());
        // the transport's thread is a daemon: serve until killed
        Thread.currentThread().join();
    }
}
