package com.adventnet.nms.util;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the host server's XMLDataWriter: writes a tree of XMLNode elements to a file, with
 * the DTD as its doctype when one is given.
 */
public class XMLDataWriter {

    public XMLDataWriter(String fileName, XMLNode rootNode, String dtd) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(toElement(doc, rootNode));
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            if (dtd != null) {
                trans.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtd);
            }
            trans.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
        } catch (Exception e) {
            throw new RuntimeException("Unable to write " + fileName, e);
        }
    }

    private static Element toElement(Document doc, XMLNode node) {
        Element element = doc.createElement(node.getNodeName());
        for (Map.Entry<String, Object> attr : node.attributes.entrySet()) {
            element.setAttribute(attr.getKey(), String.valueOf(attr.getValue()));
        }
        for (Object child : node.getChildNodes()) {
            element.appendChild(toElement(doc, (XMLNode) child));
        }
        return element;
    }
}
