/*
 * Turns SNMP answers into StorageObject rows. getInstance accepts the builder only when its device
 * properties name the snmp provider. modelRaid then opens one UDP session, sends one GET for three
 * system values and walks the disk and RAID tables. Every request goes through send, which turns a
 * missing answer or an error status into an exception, so no partial list is returned. The RAID
 * table is used twice: its capacities are summed into the system row, and each group also becomes
 * its own row. The list holds the system row, then the disks, then the RAID groups, each in the
 * order the agent returned them.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.storageapi.StorageApi.StorageApiBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Reads a Synology NAS over SNMP v2c: the system (model, serial number, DSM version and the RAID
 * groups' capacities), its disks and its RAID groups.
 */
public class SynologyDSMUtil {

    /**
     * Class-wide logger; modelRaid logs the target address at info level and the finished rows at
     * fine level.
     */
    static SANLogger out = new SANLogger(SynologyDSMUtil.class.getName());

    /**
     * Subtree whose sub-identifiers 1, 2 and 3, each with instance 0, are read as model, serial
     * number and firmware text.
     */
    static final String SYSTEM = "1.3.6.1.4.1.6574.1.5";
    /**
     * Table walked for disks; columns 2 to 5 of each row are read as name, model, type and status.
     */
    static final String DISK_TABLE = "1.3.6.1.4.1.6574.2.1.1";
    /**
     * Table walked for RAID groups; columns 2 and 3 give name and status, column 4 free bytes and
     * column 5 total bytes.
     */
    static final String RAID_TABLE = "1.3.6.1.4.1.6574.3.1.1";
    /**
     * 1024^4 as a double, so byte counts divide to fractional TB, e.g. 1649267441664 / BYTES_IN_TB
     * = 1.5.
     */
    static final double BYTES_IN_TB = 1024.0 * 1024 * 1024 * 1024;

    /**
     * Source of deviceProps, which supply the provider, address, port, community, timeout and
     * moName.
     */
    protected StorageApiBuilder builder = null;

    protected SynologyDSMUtil(StorageApiBuilder builder) {
        this.builder = builder;
    }

    /**
     * The util for the device props' provider; snmp is the one there is.
     */
    public static SynologyDSMUtil getInstance(StorageApiBuilder builder) throws Exception {
        // A missing provider property gives null, which also fails the check, and the message then
        // ends in "null".
        String provider = builder.deviceProps.getProperty("provider");
        if (!"snmp".equals(provider)) {
            throw new Exception("No Synology provider " + provider);
        }
        return new SynologyDSMUtil(builder);
    }

    /**
     * The system's Raid row, then a disk each and a RAID group each. Throws when the device does not
     * answer.
     */
    public List<StorageObject> modelRaid() throws Exception {
        Properties props = builder.deviceProps;
        String address = "udp:" + props.getProperty("ipAddress") + "/" + props.getProperty("port", "161");
        CommunityTarget<Address> target = new CommunityTarget<Address>(GenericAddress.parse(address), new OctetString(props.getProperty("community")));
        target.setVersion(SnmpConstants.version2c);
        // The timeout is in milliseconds, default 10000; a non-numeric value makes parseLong throw
        // before any request is sent.
        target.setTimeout(Long.parseLong(props.getProperty("requestTimeOut", "10000")));
        out.info("SynologyDSMUtil : modelling " + props.getProperty("moName") + " at " + address);

        List<StorageObject> objects = new ArrayList<StorageObject>();
        // try-with-resources closes the session and its UDP transport on success or exception;
        // listen must run before sending, or responses are not received.
        try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
            snmp.listen();
            PDU pdu = new PDU();
            pdu.setType(PDU.GET);
            // A single GET carries SYSTEM.1.0 to SYSTEM.3.0; the response keeps the request order,
            // so the system row reads bindings 0, 1 and 2.
            for (int i = 1; i <= 3; i++) {
                pdu.add(new VariableBinding(new OID(SYSTEM + "." + i + ".0")));
            }
            // The GET and both walks finish before any row is built, so a failure in any of them
            // throws out with nothing returned.
            PDU system = send(snmp, target, pdu);
            Map<String, Map<Integer, Variable>> disks = walk(snmp, target, DISK_TABLE);
            Map<String, Map<Integer, Variable>> raids = walk(snmp, target, RAID_TABLE);

            // Free and total bytes are summed over all groups. Groups of 4 TB total with 1 TB free
            // and 2 TB total with 1.5 TB free give 6 TB total and 2.5 TB free, so used is 3.5 TB.
            long total = 0L;
            long free = 0L;
            for (Map<Integer, Variable> raid : raids.values()) {
                free += raid.get(4).toLong();
                total += raid.get(5).toLong();
            }
            StorageObject raidRow = new StorageObject(StorageObject.SYSTEM, "Raid");
            raidRow.set("MODEL", system.get(0).getVariable().toString());
            raidRow.set("SERIAL_NO", system.get(1).getVariable().toString());
            raidRow.set("FIRMWARE", system.get(2).getVariable().toString());
            // SYSTEM_CAPACITY is rounded text, while CONFIG, USED and FREE are unrounded doubles
            // in TB, with used being total minus free.
            raidRow.set("SYSTEM_CAPACITY", inTBText(total));
            raidRow.set("CONFIG_CAPACITY", total / BYTES_IN_TB);
            raidRow.set("USED_CAPACITY", (total - free) / BYTES_IN_TB);
            raidRow.set("FREE_CAPACITY", free / BYTES_IN_TB);
            objects.add(raidRow);

            // Disk rows follow the walk's row order, which LinkedHashMap keeps; toString stores
            // each value as text, numeric status codes included.
            for (Map<Integer, Variable> disk : disks.values()) {
                StorageObject diskRow = new StorageObject(StorageObject.DISK, "Disk");
                diskRow.set("NAME", disk.get(2).toString());
                diskRow.set("MODEL", disk.get(3).toString());
                diskRow.set("TYPE", disk.get(4).toString());
                diskRow.set("STATUS", disk.get(5).toString());
                objects.add(diskRow);
            }
            // Second pass over the same groups: TOTAL comes from column 5 and FREE from column 4.
            for (Map<Integer, Variable> raid : raids.values()) {
                StorageObject pool = new StorageObject(StorageObject.RAID_GROUP, "StoragePool");
                pool.set("NAME", raid.get(2).toString());
                pool.set("STATUS", raid.get(3).toString());
                pool.set("TOTAL_CAPACITY", inTBText(raid.get(5).toLong()));
                pool.set("FREE_CAPACITY", inTBText(raid.get(4).toLong()));
                objects.add(pool);
            }
        }
        out.fine("SynologyDSMUtil : objects " + objects);
        return objects;
    }

    /**
     * Bytes as text in TB, to two decimals, e.g. "4.5 TB".
     */
    static String inTBText(long bytes) {
        // Rounds hundredths of a TB, then divides by 100.0, so whole values keep ".0":
        // 4398046511104 bytes is 4.0 TB, 400 hundredths, giving "4.0 TB"; zero bytes gives "0.0
        // TB".
        return Math.round(bytes / BYTES_IN_TB * 100) / 100.0 + " TB";
    }

    /**
     * The rows of a table, by index, each its values by column, read with GETNEXT.
     */
    Map<String, Map<Integer, Variable>> walk(Snmp snmp, CommunityTarget<Address> target, String table) throws Exception {
        // Each GETNEXT starts from the last OID returned, so the table is visited column by
        // column. The loop stops on an exception value such as end of MIB view, on an OID outside
        // root, or on an OID with no index after the column. For root R and answer R.2.7 the
        // column is 2 and the index "7"; R.5.1.3 gives index "1.3". Rows keep the order in which
        // their first column arrived.
        OID root = new OID(table);
        Map<String, Map<Integer, Variable>> rows = new LinkedHashMap<String, Map<Integer, Variable>>();
        OID oid = root;
        while (true) {
            PDU pdu = new PDU();
            pdu.setType(PDU.GETNEXT);
            pdu.add(new VariableBinding(oid));
            VariableBinding vb = send(snmp, target, pdu).get(0);
            oid = vb.getOid();
            if (vb.isException() || !oid.startsWith(root) || oid.size() <= root.size() + 1) {
                return rows;
            }
            String index = new OID(oid.getValue(), root.size() + 1, oid.size() - root.size() - 1).toString();
            // computeIfAbsent creates a row's map the first time its index appears, and later
            // columns are added to that map.
            rows.computeIfAbsent(index, k -> new LinkedHashMap<Integer, Variable>()).put(oid.get(root.size()), vb.getVariable());
        }
    }

    PDU send(Snmp snmp, CommunityTarget<Address> target, PDU pdu) throws Exception {
        // getResponse is null when no answer arrives within the target's timeout.
        PDU response = snmp.send(pdu, target).getResponse();
        if (response == null) {
            throw new Exception("No SNMP answer from " + target.getAddress());
        }
        // A nonzero error status from the agent throws with its text; otherwise the response is
        // returned unchanged.
        if (response.getErrorStatus() != 0) {
            throw new Exception("SNMP error from " + target.getAddress() + " : " + response.getErrorStatusText());
        }
        return response;
    }
}
