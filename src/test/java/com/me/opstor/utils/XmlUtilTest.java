/*
 * Builds a small DOM with XmlUtil.createDocument, saves it to a temporary file and parses it back,
 * then checks that saving into a folder that does not exist throws.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilTest {

    @Test
    public void savedDocumentParsesBack(@TempDir Path dir) throws Exception {
        Document doc = XmlUtil.createDocument();
        Element root = doc.createElement("devices");
        Element device = doc.createElement("device");
        device.setAttribute("name", "unity-1");
        root.appendChild(device);
        doc.appendChild(root);
        String file = dir.resolve("devices.xml").toString();

        // Round trip: the root tag and the device's name attribute must survive saving and
        // reparsing.
        XmlUtil.saveDocument(doc, file);
        Document parsed = XmlUtil.createDocument(file, false);

        assertEquals("devices", parsed.getDocumentElement().getTagName());
        assertEquals("unity-1", ((Element) parsed.getElementsByTagName("device").item(0)).getAttribute("name"));
    }

    @Test
    public void saveToAMissingFolderFails(@TempDir Path dir) {
        Document doc = XmlUtil.createDocument();
        doc.appendChild(doc.createElement("devices"));
        // The missing subfolder is not created, so saveDocument must throw.
        assertThrows(Exception.class, () -> XmlUtil.saveDocument(doc, dir.resolve("missing/devices.xml").toString()));
    }
}
