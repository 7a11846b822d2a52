package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class XmlUtil
{
    static SANLogger out = new SANLogger(XmlUtil.class.getName());

    // Create the empty Document
    public static Document createDocument()
    {
        return createDocument(null, false);
    }

    public static Document createDocument(String fileName)
    {
        return createDocument(fileName, false);
    }

    /**
     * Handles to create Document from File. Also you can create empty dom
     * document upon Null fileName
     * 
     * @param fileName
     *            file which need to be parsed to Document. If want to create
     *            empty dom document simply pass fileName as null.
     * @return Dom Document
     */
    public static Document createDocument(String fileName, boolean validating)
    {
        // Returns null when the factory, builder or parse step throws; the exception is only
        // logged, so callers must check for null.
        Document doc = null;
        try
        {
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory
                    .newInstance();
            // By default, DocumentBuilder doesn't validate
            dbfactory.setValidating(validating);
            // the same settings as parseAndCreateDocument, comments kept
            dbfactory.setIgnoringElementContentWhitespace(true);
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Creates new DocumentBuilder
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            if (fileName == null)
            {
                // create an empty document
                doc = builder.newDocument();
            }
            else
            {
                // parse the XML file and creates a new
                // Document object
                doc = builder.parse(new File(fileName));
            }
        }
        catch (Exception ex)
        {
            out.throwing("XmlUtil", "createDocument", ex);
        }
        return doc;
    }

    public static void saveDocument(Document doc, String fileName) throws Exception
    {
        try
        {
            String dtdName = null;
            // getDoctype returns null for a document without a DOCTYPE, in which case no
            // DOCTYPE_SYSTEM is written.
            DocumentType docType = doc.getDoctype();
            if (docType != null)
            {
                // To get the type of .dtd file. We need to extract the file name since
                // the doctype-system can't allow complete path.
                dtdName = getDTDName(docType.getSystemId());
            }
            
            File f = new File(fileName);
            TransformerFactory fac = TransformerFactory.newInstance();
            Transformer trans = fac.newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            // The file is written in ISO-8859-1, so readers must honour the encoding in the XML
            // declaration.
            trans.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            if (dtdName != null)
            {
                trans.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dtdName);
            }

            // Only the root element is transformed, so any comments or processing instructions
            // outside the root are not written.
            DOMSource domSource = new DOMSource(doc.getDocumentElement());
            StreamResult result = new StreamResult(f);
            trans.transform(domSource, result);
        }
        catch (Exception e)
        {
            // Save failures are logged and passed on to the caller.
            out.throwing("XmlUtil", "saveDocument", e);
            throw e;
        }
    }

    /**
     * Method to extract dtd file name from the given doctype-systemId.
     * Sometimes, the actual doctype-system may be <br>
     * <!DOCTYPE OperationsMetaData SYSTEM
     * "C:\Product\conf\..\lib\conf\schema.dtd">
     * <p>
     * when we create a document object like this <br>
     * Document doc. = createDocument("DDManagedObject.xml") <br>
     * but when we save the dom document object containging this doctype we get
     * entire path as doctype-system which will cause problem when we parse the
     * stored XML file. <br>
     * So, here we extract the name of the dtd file from the given path
     */
    private static String getDTDName(String fileName)
    {
        // A path holding "../" keeps everything from the last "../" on, so
        // "C:\Product\conf\..\lib\conf\schema.dtd" has no match here, while "a/../lib/x.dtd"
        // becomes "../lib/x.dtd".
        int index = fileName.lastIndexOf("../");
        if (index >= 0)
        {
            // consider the URI
            // startijng from ".."
            fileName = fileName.substring(index);
            return fileName;
        }

        // Forward slashes win; backslashes are looked for only when there is no "/" at all, so a
        // mixed path is cut at its last "/".
        index = fileName.lastIndexOf("/");
        // check whether it has forward slashes
        // ("/")
        if (index < 0)
        {
            // get the last index of back slashes
            // ("\").Sometimes we get file path with
            // back slashes separation
            index = fileName.lastIndexOf("\\");
        }
        if (index >= 0)
        {
            // before "/" or "\" are directory
            // paths..so we ignore them
            fileName = fileName.substring(index + 1);
        }
        // With no separator the name is returned unchanged; a null system id would throw here.
        return fileName;
    }

    public static Document parseAndCreateDocument(String xmlFile)
    {
        return parseAndCreateDocument(xmlFile, true);
    }

    public static Document parseAndCreateDocument(String xmlFile,
            boolean ignoreComment)
    {
        try
        {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            // Whitespace-only text is dropped only when a DTD marks the content as element-only;
            // without validation most parsers keep it.
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            docBuilderFactory.setIgnoringComments(ignoreComment);
            // do not resolve external general entities
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new File(xmlFile));
            return doc;
        }
        catch (Exception exp)
        {
            // Parse errors, including a missing file, are logged and yield null.
            out.throwing("XmlUtil", "parseAndCreateDocument", exp);
        }
        return null;
    }

    public static void main(String args[])
    {
        // Expects a file name and "true" or "false"; any other second value reads as false. A
        // failed parse makes doc null and the next line throws.
        Document doc = createDocument(args[0], new Boolean(args[1])
                .booleanValue());
        out.info("ELEM : " + doc.getDocumentElement());

    }
}
