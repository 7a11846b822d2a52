/*
 * Reads and edits property elements with name and value attributes held under the
 * system_properties child of the root in conf/startup_server.xml below PureUtils.rootDir. A single
 * lazily made instance reads the transfer.protocol value once, in its constructor, into a static
 * field that isHttps and getTransferMode report. Each lookup or edit method first reloads the file
 * into the reader and rootNode fields, because getXMLNodeForNodeName searches rootNode. The
 * editing methods save by passing the whole root to a new XMLDataWriter. main sets the protocol,
 * and optionally the host name, from the command line.
 */
package com.me.opstor.utils;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import com.me.opstor.common.SANLogger;
import org.w3c.dom.Node;

import java.io.File;
import java.util.Vector;

public class OpStorWebSvrUtil {
	XMLDataReader reader = null;
	XMLDataWriter writer = null;
	/**
	 * Reassigned by every load; getXMLNodeForNodeName reads it, so a load must come first.
	 */
	XMLNode rootNode = null;
	String serverXML = PureUtils.rootDir + File.separator + "conf" + File.separator + "startup_server.xml";
	private static OpStorWebSvrUtil webSvrUtil = null;
	static SANLogger out = new SANLogger(OpStorWebSvrUtil.class.getName());
	/**
	 * Static and set only from the constructor, so later edits through setTransferProtocol change
	 * the file but not what isHttps or getTransferMode return for the existing instance.
	 */
	private static String protocol = null;

	/**
	 * The first call builds the instance, which reads the file; later calls return that same
	 * object.
	 */
	public static OpStorWebSvrUtil getInstance() {
		if (webSvrUtil == null) {
			webSvrUtil = new OpStorWebSvrUtil();
		}
		return webSvrUtil;
	}
	
	private OpStorWebSvrUtil() {
		setTransferMode();
	}
	
	private void setTransferMode(){
		reader = new XMLDataReader(serverXML, false, true);
        rootNode = reader.getRootNode();
        XMLNode varNode = getXMLNodeForNodeName("system_properties");
        Vector v = varNode.getChildNodes();
        for (int j = 0; j < v.size(); j++) {
            XMLNode node = (XMLNode) v.elementAt(j);
            // Stops at the first transfer.protocol property; if none is found, protocol stays
            // null.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) {
            	String name = (String) node.getAttribute("name");
            	if (name.equals("transfer.protocol")) {
                	protocol = (String) node.getAttribute("value");
            		return;
            	}
            }
        }
	}
	
	public boolean isHttps() {
		// Both "https" and "both" count as HTTPS; a null protocol makes equals throw
		// NullPointerException.
		if(protocol.equals("https") || protocol.equals("both")) {
			return true;
		}
		return false;
	}
	
	public String getTransferMode() {
		return protocol;
	}
	
	public String getSystemProperty(String propertyName) {
		String propertyValue = null;
		reader = new XMLDataReader(serverXML, false, true);
        rootNode = reader.getRootNode();
        XMLNode varNode = getXMLNodeForNodeName("system_properties");
        Vector v = varNode.getChildNodes();
        // The loop does not stop at a match, so with duplicate names the last property's value
        // wins, whereas setTransferMode keeps the first; null is returned when no property
        // matches.
        for (int j = 0; j < v.size(); j++) {
            XMLNode node = (XMLNode) v.elementAt(j);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) {
            	String name = (String) node.getAttribute("name");
            	if (name.equals(propertyName)) {
                	propertyValue = (String) node.getAttribute("value");
            	}
            }
        }
        return propertyValue;
	}

	public void updateSystemProperty(String propertyName, String propertyValue) {
		reader = new XMLDataReader(serverXML, false, true);
        rootNode = reader.getRootNode();
        XMLNode varNode = getXMLNodeForNodeName("system_properties");
        Vector v = varNode.getChildNodes();
        for (int j = 0; j < v.size(); j++) {
            XMLNode node = (XMLNode) v.elementAt(j);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) {
            	String name = (String) node.getAttribute("name");
            	// Every property with this name is changed, and a writer is made after each
            	// change; when nothing matches, nothing is written and no property is added.
            	if (name.equals(propertyName)) {
                	node.setAttribute("value", propertyValue);
                    writer= new XMLDataWriter(serverXML, rootNode, null); 
            	}
            }
        }
	}

	public void addSystemProperty(String name, String value) {
		reader = new XMLDataReader(serverXML, false, true);
        rootNode = reader.getRootNode();
        XMLNode systemNode = getXMLNodeForNodeName("system_properties");
        XMLNode propertyNode = new XMLNode();
        propertyNode.setNodeName("property");
        propertyNode.setNodeType(Node.ELEMENT_NODE);
        propertyNode.setAttribute("name", name);
        propertyNode.setAttribute("value", value);
        // Appends without checking for an existing property of the same name, so two calls create
        // a duplicate, and getSystemProperty would then return the later value.
        systemNode.addChildNode(propertyNode);
        writer = new XMLDataWriter(serverXML, rootNode, null); 
	}
	
	/**
	 * Same steps as updateSystemProperty with transfer.protocol as the name; the property must
	 * already exist to be changed.
	 */
	private void setTransferProtocol(String arg){
        reader = new XMLDataReader(serverXML, false, true);
        rootNode = reader.getRootNode();
        XMLNode varNode = getXMLNodeForNodeName("system_properties");
        Vector v = varNode.getChildNodes();
        for (int j = 0; j < v.size(); j++) {
            XMLNode node = (XMLNode) v.elementAt(j);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) {
            	String name = (String) node.getAttribute("name");
            	if (name.equals("transfer.protocol")) {
                	node.setAttribute("value", arg);
                    writer= new XMLDataWriter(serverXML, rootNode, null);          		
            	}
            }
        }
	}
	
	/**
	 * Same steps for host.name; nothing is written when no such property exists.
	 */
	private void setHostName(String arg){
        reader = new XMLDataReader(serverXML, false, true);
        rootNode = reader.getRootNode();
        XMLNode varNode = getXMLNodeForNodeName("system_properties");
        Vector v = varNode.getChildNodes();
        for (int j = 0; j < v.size(); j++) {
            XMLNode node = (XMLNode) v.elementAt(j);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("property")) {
            	String name = (String) node.getAttribute("name");
            	if (name.equals("host.name")) {
                	node.setAttribute("value", arg);
                    writer= new XMLDataWriter(serverXML, rootNode, null);          		
            	}
            }
        }
	}
	
	public XMLNode getXMLNodeForNodeName(String nodeName) {
		// Matches the root itself or one of its direct element children; deeper nodes are never
		// searched, and null means no match, including a root with no children.
		if (nodeName.equals(rootNode.getNodeName())) {
			return rootNode;
		}
		Vector v = rootNode.getChildNodes();
		if (v == null || v.size() == 0) {
			return null;
		}
		for (int i = 0; i < v.size(); i++) {
			XMLNode node = (XMLNode) v.elementAt(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(nodeName)) {
				return node;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		// One argument sets transfer.protocol; a second, non-empty argument also sets host.name.
		// Any other count logs the usage and exits with status 1.
		if (args.length == 2 || args.length == 1) {
			OpStorWebSvrUtil.getInstance().setTransferProtocol(args[0]);
			if (args.length==2 && !args[1].equals("")) {
				OpStorWebSvrUtil.getInstance().setHostName(args[1]);
			}
			
		} else {
			out.warning("Usage : OpStorWebSvrUtil <e/d> <host_name>");
			System.exit(1);
		}
		System.exit(0);
	}

}
