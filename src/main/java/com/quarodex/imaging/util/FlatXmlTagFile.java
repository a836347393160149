/*
 * Builds a flat dom4j XML document whose product-instance root holds one variable element per name
 * and value; the constructor fills in fixed inbound entries and any passthru pairs, and the result
 * can be rendered as compact or pretty-printed XML.
 */
package com.quarodex.imaging.util;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class FlatXmlTagFile {

    Document doc = DocumentFactory.getInstance().createDocument();
    /**
     * Shared static map handed in by the two-argument constructor, which only reads it for a
     * "passthru" entry.
     */
    static HashMap bag = new HashMap();
    static Logger logger = Logger.getLogger(FlatXmlTagFile.class);

    public FlatXmlTagFile(String inboundImageFilename, String inboundXmlFilename)
    {
        this(inboundImageFilename, inboundXmlFilename, bag);
    }


    public FlatXmlTagFile(String inboundImageFilename, String inboundXmlFilename, Map passthru) {


        // The root must exist before addVariable runs, because addVariable appends to
        // getRootElement.
        doc.addElement("product-instance");
        addVariable("ProductDefID","Inbound");
        addVariable("TradeType","Inbound");
        addVariable("ImageFilename",inboundImageFilename);
        addVariable("ImageTextFilename",inboundXmlFilename);

        // The reference is "InboundImage" plus the current time in milliseconds, so two instances
        // made in the same millisecond share it.
        addVariable("CommonReferenceID", "InboundImage" + new Long(new Date().getTime()).toString());

        // copy any passthru values into the document as extra variables
        if(passthru!=null && passthru.containsKey("passthru")) {
            logger.debug("propertybag has passthru value");
            // The passthru value must be a HashMap of String keys to String values, or the casts
            // throw ClassCastException.
            HashMap pass = (HashMap)passthru.get("passthru");
            Iterator i = pass.keySet().iterator();
            while(i.hasNext()) {
                String key = (String) i.next();
                logger.debug("passthru key is "+key);
                String value =  (String) pass.get(key);
                logger.debug("passthru key value is"+value);
                addVariable(key, value);
            }
        }
    }




    public void addVariable(String var,String value) {
        // Appends <variable name="var">value</variable>; adding the same name twice yields two
        // elements, not a replacement.
        Element element = doc.getRootElement().addElement("variable");
        element.addAttribute("name",var);
        element.addText(value);
    }

    public String asXml() {
        return doc.asXML();
    }

    public String asDebugXml() throws  Exception {
        final OutputFormat outformat = OutputFormat.createPrettyPrint();
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final XMLWriter writer = new XMLWriter(os, outformat);
        writer.write(this.doc);
        writer.flush();
        // Decodes the buffer with the platform default charset.
        return os.toString();
    }

    /**
     * bad name
     */
    public String toSting() {
        return doc.asXML();
    }


}
