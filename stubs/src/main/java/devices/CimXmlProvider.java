package devices;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for a 3PAR array's SMI-S provider: a CIM-XML server (POST /cimom, basic auth, 401 on
 * wrong credentials) on 127.0.0.1 that answers EnumerateInstances for the class the request's
 * ClassName names with the instances its data file lists, one a line: the class name, then
 * Property=value pairs separated by spaces. A class with no line gets CIM error 5 (invalid class).
 * Usage: CimXmlProvider <port> <user> <password> <data file> (port 0: any free port; the port is
 * printed).
 */
public class CimXmlProvider {

    private final HttpServer server;
    private final List<String> lines;

    public CimXmlProvider(int port, String user, String password, String dataFile) throws Exception {
        lines = Files.readAllLines(Path.of(dataFile));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cimom", this::answer).setAuthenticator(new BasicAuthenticator("cimom") {
            @Override
            public boolean checkCredentials(String u, String p) {
                return u.equals(user) && p.equals(password);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) {
        try {
            Document req = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
            // The method name is only echoed: every method is answered with full named instances,
            // where a CIM server answers EnumerateInstanceNames with instance names alone.
            String method = ((Element) req.getElementsByTagName("IMETHODCALL").item(0)).getAttribute("NAME");
            String cls = ((Element) req.getElementsByTagName("CLASSNAME").item(0)).getAttribute("NAME");
            StringBuilder instances = new StringBuilder();
            for (String line : lines) {
                String[] fields = line.trim().split("\\s+");
                if (!fields[0].equals(cls)) {
                    continue;
                }
                instances.append("<VALUE.NAMEDINSTANCE><INSTANCENAME CLASSNAME=\"").append(cls).append("\"/><INSTANCE CLASSNAME=\"").append(cls).append("\">");
                for (int i = 1; i < fields.length; i++) {
                    String[] pair = fields[i].split("=", 2);
                    instances.append("<PROPERTY NAME=\"").append(pair[0]).append("\" TYPE=\"").append(pair[1].matches("\\d+") ? "uint64" : "string")
                            .append("\"><VALUE>").append(pair[1]).append("</VALUE></PROPERTY>");
                }
                instances.append("</INSTANCE></VALUE.NAMEDINSTANCE>");
            }
            String body = instances.length() > 0 ? "<IRETURNVALUE>" + instances + "</IRETURNVALUE>"
                    : "<ERROR CODE=\"5\" DESCRIPTION=\"CIM_ERR_INVALID_CLASS: " + cls + "\"/>";
            byte[] rsp = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP>"
                    + "<IMETHODRESPONSE NAME=\"" + method + "\">" + body + "</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            ex.getResponseHeaders().set("CIMOperation", "MethodResponse");
            ex.sendResponseHeaders(200, rsp.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(rsp);
            }
        } catch (Exception e) {
            System.err.println("CIM-XML provider: " + e);
            try {
                ex.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws Exception {
        CimXmlProvider provider = new CimXmlProvider(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("CIM-XML provider on 127.0.0.1 port " + provider.getPort());
    }
}
