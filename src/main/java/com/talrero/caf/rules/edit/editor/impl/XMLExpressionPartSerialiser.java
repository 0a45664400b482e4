package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.editor.IExpressionPart;
import com.talrero.caf.rules.edit.editor.IExpressionPartSerializer;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Uses java beans XML persistence to save a number of parts as XML.
 */
public class XMLExpressionPartSerialiser  implements IExpressionPartSerializer {

    /** The elements that saveParts writes for a list of parts. */
    private static final List<String> ELEMENTS = Arrays.asList("java", "object", "void", "null", "string", "boolean",
            "char", "byte", "short", "int", "long", "float", "double");
    
    /** 
     * Creates a new XMLExpressionPartSerialiser.
     */
    public XMLExpressionPartSerialiser(){
    }
    
    /** 
     * Iterates through the parts, saving them as an XML.
     * 
     * @param parts a list of parts that should be saved in XML format.
     * @return an XML representation of the parts passed in.
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionPartSerializer#saveParts(java.util.List)
     */
    public String saveParts(List<IExpressionPart> parts) throws Exception{
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(parts);
        encoder.close();
        String encodedParts = out.toString("UTF-8");
        // Escape the generated XML
        encodedParts=com.talrero.rtl.encode.XMLEncoder.encoder().encode(encodedParts);
        return encodedParts;
    }

    /** 
     * Parses the XML and returns a list of parts.
     * 
     * @param encodedParts an XML representation of a list of parts
     * @return A list of parts representing the <code>encodedParts</code> xml
     * passed in as a parameter.
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionPartSerializer#loadParts(java.lang.String)
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List<IExpressionPart> loadParts(String encodedParts) throws Exception{
        if (encodedParts==null||encodedParts.length()==0) return new ArrayList<IExpressionPart>();
        encodedParts=com.talrero.rtl.encode.XMLEncoder.encoder().decode(encodedParts);
        checkParts(encodedParts);
       
        ByteArrayInputStream in = new ByteArrayInputStream(encodedParts.getBytes("UTF-8"));
        try (XMLDecoder decoder = new XMLDecoder(in)) {
            Object result = decoder.readObject();
            return (List)result;
        }
    }

    /**
     * The decoder creates any class and calls any method that the XML names: refuses an XML that
     * names more than saveParts writes, parts, java.util collections and maps, and their add and put.
     */
    private static void checkParts(String encodedParts) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList elements = factory.newDocumentBuilder().parse(new InputSource(new StringReader(encodedParts))).getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String method = element.getAttribute("method");
            if (!ELEMENTS.contains(element.getTagName()) || element.hasAttribute("field") || "class".equals(element.getAttribute("property"))
                    || method.length() > 0 && !method.equals("add") && !method.equals("put"))
                throw new IllegalArgumentException("Unsupported element: " + element.getTagName());
            String type = element.getAttribute("class");
            if (type.length() > 0 && !element.getTagName().equals("java")) {
                Class<?> c = Class.forName(type, false, Thread.currentThread().getContextClassLoader());
                if (!IExpressionPart.class.isAssignableFrom(c) && !(type.startsWith("java.util.")
                        && (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c))))
                    throw new IllegalArgumentException("Unsupported class: " + type);
            }
        }
    }

}
