package com.me.opstor.utils.cli;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.NavicliUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an EMC Unity array with uemcli into rows of a DataObject, each component as the model's
 * metadata (metadata/&lt;modelId&gt;.xml) describes it.
 */
public class EMCUnityUtil {

    static SANLogger out = new SANLogger(EMCUnityUtil.class.getName());
    // "1:    Key = Value" starts a record, "      Key = Value" goes on with it
    private static final Pattern ATTRIBUTE = Pattern.compile("\\s*(\\d+:)?\\s*(.+?)\\s*=\\s*(.*?)\\s*");

    public DataObject dataObject = null;
    public List<String> moNameList = new ArrayList<String>();
    private Properties deviceProps = null;
    private XmlParserForModel parser = null;
    private long moid;
    private String moName = null;

    /**
     * The modelId selects the metadata. A missing or non-numeric moid throws here. moNameList
     * starts with the device's own name, and each port is added after it.
     */
    private EMCUnityUtil(Properties deviceProps, DataObject dataObject) {
        this.deviceProps = deviceProps;
        this.dataObject = dataObject;
        parser = new XmlParserForModel(deviceProps.getProperty("modelId"));
        moid = Long.parseLong(deviceProps.getProperty("moid"));
        moName = deviceProps.getProperty("moName");
        moNameList.add(moName);
    }

    public static EMCUnityUtil getInstance(Properties deviceProps, DataObject dataObject, boolean isModelling) {
        return new EMCUnityUtil(deviceProps, dataObject);
    }

    /**
     * The system's record (with the system's capacities) becomes the device's Raid row.
     * @return the device's moid, or -1 when the array gave no system record
     */
    public long getCluster() throws Exception {
        // Only the first system record is used. Every capacity record is merged into it, and a
        // later record overwrites columns of the same name.
        List<Map<String, Object>> system = getRecords("Cluster");
        if (system.isEmpty()) {
            out.warning("No system record from " + moName);
            return -1;
        }
        for (Map<String, Object> capacity : getRecords("ClusterCapacity")) {
            system.get(0).putAll(capacity);
        }
        dataObject.addRow(toRow("Cluster", system.get(0)));
        return moid;
    }

    /**
     * Each FC port becomes an FcInfo row and a managed object named &lt;device&gt;_&lt;port id&gt;.
     */
    public void getPort() throws Exception {
        for (Map<String, Object> record : getRecords("Port")) {
            // Built from PORT_NAME before that column is replaced with the same name further down.
            String portName = moName + "_" + record.get("PORT_NAME");
            Row mo = new Row("ManagedObject");
            mo.set("NAME", portName);
            // Removed from the record so it goes on the ManagedObject only and not into the port
            // row.
            mo.set("DISPLAYNAME", record.remove("DISPLAYNAME"));
            mo.set("TYPE", parser.componentMap.get("Port").get("managedObject"));
            // the modeller sets it managed by the outcome
            mo.set("MANAGED", false);
            dataObject.addRow(mo);
            moNameList.add(portName);
            // The port row names its managed object and points to the device as its RAID node.
            record.put("PORT_NAME", portName);
            record.put("NODE_NAME", moName);
            record.put("NODE_TYPE", "RAID");
            dataObject.addRow(toRow("Port", record));
        }
    }

    public void getDisk() throws Exception {
        addRows("Disk");
    }

    public void getLun() throws Exception {
        addRows("Lun");
    }

    public void getHost() throws Exception {
        addRows("Host");
    }

    public void getStoragePool() throws Exception {
        addRows("StoragePool");
    }

    /**
     * Throws when the array gives no system record.
     */
    public void testConnection() throws Exception {
        if (getRecords("Cluster").isEmpty()) {
            throw new Exception("No answer from the array " + deviceProps.getProperty("ipAddress"));
        }
    }

    private void addRows(String compId) throws Exception {
        for (Map<String, Object> record : getRecords(compId)) {
            dataObject.addRow(toRow(compId, record));
        }
    }

    /**
     * DEVICE_ID is set before the record's columns, so a record column named DEVICE_ID would
     * overwrite it.
     */
    private Row toRow(String compId, Map<String, Object> record) {
        Row row = new Row((String) parser.componentMap.get(compId).get("name"));
        row.set("DEVICE_ID", moid);
        for (Map.Entry<String, Object> column : record.entrySet()) {
            row.set(column.getKey(), column.getValue());
        }
        return row;
    }

    /**
     * Runs the component's uemcli command; each numbered record becomes a map of the component's
     * columns to the values of their attributes, converted by the column types.
     */
    private List<Map<String, Object>> getRecords(String compId) throws Exception {
        Map component = parser.componentMap.get(compId);
        String command = "uemcli -d " + deviceProps.getProperty("ipAddress") + " -u " + deviceProps.getProperty("userName")
                + " -p " + deviceProps.getProperty("password") + " -noHeader " + component.get("sourceComponent");
        String response = NavicliUtil.getLocalInfo(command, Integer.parseInt(deviceProps.getProperty("requestTimeOut")));
        List<Properties> attributes = new ArrayList<Properties>();
        // Split on "\n" only; a trailing "\r" is taken up by the pattern's final \s*, since "."
        // does not match it.
        for (String line : response.split("\n")) {
            Matcher m = ATTRIBUTE.matcher(line);
            // Lines without "=" are skipped.
            if (!m.matches()) {
                continue;
            }
            // A numbered line starts a new record.
            if (m.group(1) != null) {
                attributes.add(new Properties());
            }
            // Attribute lines that come before the first numbered line are dropped. A key repeated
            // within a record keeps its last value.
            if (!attributes.isEmpty()) {
                attributes.get(attributes.size() - 1).setProperty(m.group(2), m.group(3));
            }
        }
        Map<String, String> columns = (Map<String, String>) component.get("property");
        Properties columnTypes = (Properties) component.get("columnType");
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (Properties record : attributes) {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, String> column : columns.entrySet()) {
                // An attribute the record lacks gives the column null.
                values.put(column.getKey(), convert(record.getProperty(column.getValue()), columnTypes.getProperty(column.getKey())));
            }
            records.add(values);
        }
        out.fine(compId + " of " + moName + " : " + records);
        return records;
    }

    /**
     * A byte count such as "4398046511104 (4.0T)" in TB: a number for the column type TB, text such
     * as "4.0 TB" for TBText; without a column type the value as uemcli gives it.
     */
    private static Object convert(String value, String columnType) {
        if (value == null || columnType == null) {
            return value;
        }
        // For example, "4398046511104 (4.0T)" gives 4398046511104 / 1099511627776 = 4.0, so 4.0
        // for TB and "4.0 TB" for TBText. A first token that is not a number throws and fails the
        // whole component.
        double tb = Double.parseDouble(value.split(" ")[0]) / (1024.0 * 1024 * 1024 * 1024);
        return columnType.equals("TB") ? (Object) tb : tb + " TB";
    }
}
