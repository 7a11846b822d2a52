package com.adventnet.nms.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the host server's XMLNode: an element with its name, type, attributes and child
 * nodes, as XMLDataReader reads it and XMLDataWriter writes it.
 */
public class XMLNode {

    private String nodeName = null;
    private int nodeType = 0;
    Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    private Vector childNodes = new Vector();

    public Vector getChildNodes() {
        return childNodes;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getNodeName() {
        return nodeName;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void addChildNode(XMLNode node) {
        childNodes.add(node);
    }
}
