/*
 * Collects performance values by running CLI commands over one SSH session per call. Each monitor
 * in the model's performance map names a command and how to read that command's output. A command
 * shared by several monitors runs only once, and its output is reused. Each monitor's output
 * becomes an instance-to-value map that is handed to statisticsUtil. A monitor whose output cannot
 * be read is logged and skipped.
 */
package com.me.opstor.utils.cli;

import com.adventnet.persistence.DataObject;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;
import com.me.opstor.utils.statistics.StatisticsModel;
import com.me.opstor.utils.statistics.StatisticsPollUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the performance monitors of the model's metadata from the device's CLI over SSH.
 */
public class IBMV3X00Util {

    static SANLogger out = new SANLogger(IBMV3X00Util.class.getName());

    public DataObject dataObject;
    /**
     * Not set by the constructor. Callers assign it before getPerformanceMonitors; otherwise every
     * monitor fails inside the inner try and is only logged.
     */
    public StatisticsPollUtil statisticsUtil;
    private Properties props;

    private IBMV3X00Util(Properties props, DataObject dataObject) {
        this.props = props;
        this.dataObject = dataObject;
    }

    /**
     * A poll (isModelling false) adds no rows, so the flag changes nothing here.
     */
    public static IBMV3X00Util getInstance(Properties props, DataObject dataObject, boolean isModelling) {
        return new IBMV3X00Util(props, dataObject);
    }

    /**
     * Runs each distinct command of the monitors (all of the model's when monitors is null) in one
     * SSH session and hands each monitor's values to statisticsUtil.
     */
    public void getPerformanceMonitors(Vector pdatas, List<String> monitors) throws Exception {
        // Keyed by monitor name. Each value holds the monitor's command and its reading rules,
        // such as read, referName, startswith and unitConversion.
        Map<String, Map> performanceMap = new XmlParserForModel(props.getProperty("modelId")).getPerformanceMap();
        int timeout = Integer.parseInt(props.getProperty("requestTimeOut"));
        // The port defaults to 22 when the properties give none.
        Session session = new JSch().getSession(props.getProperty("userName"), props.getProperty("ipAddress"), Integer.parseInt(props.getProperty("port", "22")));
        session.setPassword(props.getProperty("password"));
        session.setConfig("StrictHostKeyChecking", "no");
        session.setTimeout(timeout);
        session.connect(timeout);
        try {
            Map<String, String> outputs = new HashMap<String, String>();
            for (Map.Entry<String, Map> entry : performanceMap.entrySet()) {
                if (monitors != null && !monitors.contains(entry.getKey())) {
                    continue;
                }
                Map<String, String> monitor = entry.getValue();
                String command = monitor.get("command");
                // Outputs are cached by command text, so two monitors with the same command read
                // the same output.
                if (!outputs.containsKey(command)) {
                    outputs.put(command, runCommand(session, command, timeout));
                }
                try {
                    Map<String, String> values = readValues(outputs.get(command), monitor);
                    out.fine(entry.getKey() + " : " + values);
                    statisticsUtil.storeStatistics(pdatas, new StatisticsModel(entry.getKey(), props.getProperty("moName"), values, null, null));
                } catch (Exception e) {
                    out.warning("Could not read monitor " + entry.getKey() + " : " + e.getMessage());
                    out.throwing(e);
                }
            }
        } finally {
            session.disconnect();
        }
    }

    private String runCommand(Session session, String command, int timeout) throws Exception {
        ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(command);
        // The stream is obtained before the channel connects. readAllBytes then returns only once
        // the command's output ends.
        InputStream in = channel.getInputStream();
        channel.connect(timeout);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            channel.disconnect();
        }
    }

    /**
     * Instance to value of the monitor's read column, from a ":"-delimited table whose first line
     * names the columns.
     */
    private Map<String, String> readValues(String output, Map<String, String> monitor) throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        String[] lines = output.split("\r?\n");
        // The header line gives the column order. Fields are later found by the index of a column
        // name in it.
        List<String> columns = Arrays.asList(lines[0].trim().split(":"));
        String condition = monitor.get("conditionColumnName");
        String referName = monitor.get("referName");
        String startsWith = monitor.get("startswith");
        String unitConversion = monitor.get("unitConversion");
        // With a startswith marker, lines are skipped up to and including the first one that
        // begins with it. Without a marker, reading starts right after the header.
        boolean started = startsWith == null;
        for (int i = 1; i < lines.length; i++) {
            if (!started) {
                started = lines[i].startsWith(startsWith);
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a row ending in ":" still has as many
            // fields as there are columns. Rows with fewer fields than columns are skipped.
            String[] fields = lines[i].trim().split(":", -1);
            if (fields.length < columns.size()) {
                continue;
            }
            // With a condition column, only rows whose field in that column equals
            // conditionColumnValue are read.
            if (condition != null && !fields[columns.indexOf(condition)].equals(monitor.get("conditionColumnValue"))) {
                continue;
            }
            double value = Double.parseDouble(fields[columns.indexOf(monitor.get("read"))]);
            if (unitConversion != null) {
                // unitConversion names a public static PerformanceFormulaHelper method that takes
                // one double. Its result is cast to Double.
                value = (Double) PerformanceFormulaHelper.class.getMethod(unitConversion, double.class).invoke(null, value);
            }
            // Without a referName column, every row writes under "-1", so the last row wins: rows
            // holding 10 and 20 leave {-1=20.0}.
            values.put(referName == null ? "-1" : fields[columns.indexOf(referName)], String.valueOf(value));
        }
        return values;
    }
}
