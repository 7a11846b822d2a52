package com.adventnet.nms.util;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host server's XMLDataReader: parses a file into a tree of XMLNode elements.
 */
public class XMLDataReader {

    private XMLNode rootNode = null;

    public XMLDataReader(String fileName, boolean validate, boolean ignoreComments) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validate);
            factory.setIgnoringComments(ignoreComments);
            rootNode = toXMLNode(factory.newDocumentBuilder().parse(fileName).getDocumentElement());
        } catch (Exception e) {
            throw new RuntimeException("Unable to read " + fileName, e);
        }
    }

    public XMLNode getRootNode() {
        return rootNode;
    }

    private static XMLNode toXMLNode(Element element) {
        XMLNode node = new XMLNode();
        node.setNodeName(element.getTagName());
        node.setNodeType(Node.ELEMENT_NODE);
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            node.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                node.addChildNode(toXMLNode((Element) children.item(i)));
            }
        }
        return node;
    }
}
