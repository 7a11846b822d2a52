/*
 * Posts one CIM-XML EnumerateInstances request for the block statistics class in the root/tpd
 * namespace to the array's SMI-S provider over HTTP with basic authentication. It parses the reply
 * and copies the counters of the first instance whose ElementType is 2 into a table of Longs. The
 * port, user, password and an optional address come from the CLI credentials stored for the array
 * MO. ThreePARSMIPoll reads the table by the names in COUNTERS.
 */
package com.me.opstor.utils;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.me.opstor.common.SANLogger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the block statistics of a 3PAR array from its SMI-S provider with one CIM-XML
 * EnumerateInstances request.
 */
public class ThreePARPerformanceUtil {

    static SANLogger out = new SANLogger(ThreePARPerformanceUtil.class.getName());

    public static final String STATS_CLASS = "CIM_BlockStorageStatisticalData";

    /**
     * Only these names are copied from the instance. ThreePARSMIPoll matches counter PolledData
     * against the same array.
     */
    public static final String[] COUNTERS = {"TotalIOs", "KBytesTransferred", "ReadIOs", "ReadHitIOs", "KBytesRead", "WriteIOs", "WriteHitIOs", "KBytesWritten"};

    private static final String REQUEST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>"
            + "<IMETHODCALL NAME=\"EnumerateInstances\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"tpd\"/></LOCALNAMESPACEPATH>"
            + "<IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"" + STATS_CLASS + "\"/></IPARAMVALUE>"
            + "</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>";

    /**
     * Returns the counters of the system-level statistics instance (ElementType 2) as name to
     * Long; empty when the provider lists no such instance. Throws on an HTTP or CIM error.
     */
    public Hashtable collectPerfStats(ManagedObject arrayMO) throws Exception {
        Properties credentialProps = CredentialsUtil.getInstance().getOpStorCLIDeviceCredentials(arrayMO.getMoID());
        // A stored ipAddress in the credentials wins; the MO's own address is used only when none
        // is stored.
        String ipAddress = ((credentialProps.getProperty("ipAddress") == null) ? ((TopoObject) arrayMO).getIpAddress() : credentialProps.getProperty("ipAddress"));
        String url = "http://" + ipAddress + ":" + credentialProps.getProperty("port") + "/cimom";
        out.fine("[ ThreePARPerformanceUtil - collectPerfStats ] EnumerateInstances of " + STATS_CLASS + " at " + url);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String auth = credentialProps.getProperty("userName") + ":" + credentialProps.getProperty("password");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // Basic authentication: "user:password" encoded as UTF-8 bytes, then Base64.
        conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        conn.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
        conn.setRequestProperty("CIMOperation", "MethodCall");
        conn.setRequestProperty("CIMMethod", "EnumerateInstances");
        // The namespace path root/tpd with its slash URL-encoded, matching the LOCALNAMESPACEPATH
        // inside REQUEST.
        conn.setRequestProperty("CIMObject", "root%2Ftpd");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(REQUEST.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 aborts the call before the body is read.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + code + " " + conn.getResponseMessage() + " from " + url);
        }

        // XmlUtil parses files, so the response is kept in a temporary file while it is read.
        Document doc;
        File tmp = File.createTempFile("cimxml", ".xml");
        try (InputStream in = conn.getInputStream()) {
            Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            doc = XmlUtil.parseAndCreateDocument(tmp.getPath());
        } finally {
            // Runs whether the copy or the parse succeeded, so no temporary file is left behind.
            tmp.delete();
        }
        if (doc == null) {
            throw new Exception("Unreadable CIM-XML response from " + url);
        }
        // A CIM error arrives inside a 200 reply, so it is checked for before any instance is
        // read. Only the first ERROR element is reported.
        NodeList errors = doc.getElementsByTagName("ERROR");
        if (errors.getLength() > 0) {
            Element error = (Element) errors.item(0);
            throw new Exception("CIM error " + error.getAttribute("CODE") + " " + error.getAttribute("DESCRIPTION") + " from " + url);
        }

        Hashtable perfTable = new Hashtable();
        NodeList instances = doc.getElementsByTagName("INSTANCE");
        for (int i = 0; i < instances.getLength(); i++) {
            Hashtable props = new Hashtable();
            NodeList properties = ((Element) instances.item(i)).getElementsByTagName("PROPERTY");
            for (int j = 0; j < properties.getLength(); j++) {
                Element property = (Element) properties.item(j);
                NodeList values = property.getElementsByTagName("VALUE");
                // A property without a VALUE element is left out of props, so its counter is
                // simply absent from the result.
                if (values.getLength() > 0) {
                    props.put(property.getAttribute("NAME"), values.item(0).getTextContent().trim());
                }
            }
            // Instances whose ElementType is absent or other than 2 are skipped. The comparison is
            // made on the trimmed text.
            if (!"2".equals(props.get("ElementType"))) {
                continue;
            }
            for (String counter : COUNTERS) {
                if (props.get(counter) != null) {
                    // Each present counter must be an integer string; a text such as "12.5" throws
                    // NumberFormatException out of the method.
                    perfTable.put(counter, Long.valueOf((String) props.get(counter)));
                }
            }
            // Only the first system-level instance is read; any later one is ignored.
            break;
        }
        out.fine("[ ThreePARPerformanceUtil - collectPerfStats ] System statistics = " + perfTable);
        return perfTable;
    }
}
