package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.rules.edit.editor.IExpressionPart;
import com.talrero.caf.rules.edit.editor.IExpressionPartSerializer;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses java beans XML persistence to save a number of parts as XML.
 */
public class XMLExpressionPartSerialiser  implements IExpressionPartSerializer {
    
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
        // 1024 is only the initial capacity; the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(parts);
        // Close must come before reading the buffer, because it flushes the encoder and writes the
        // closing tags of the document.
        encoder.close();
        // XMLEncoder(OutputStream) writes UTF-8 by default, so the bytes are read back with the
        // same charset.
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
        // Null or empty input gives an empty list instead of a decoder error.
        if (encodedParts==null||encodedParts.length()==0) return new ArrayList<IExpressionPart>();
        encodedParts=com.talrero.rtl.encode.XMLEncoder.encoder().decode(encodedParts);
       
        ByteArrayInputStream in = new ByteArrayInputStream(encodedParts.getBytes("UTF-8"));
        try (XMLDecoder decoder = new XMLDecoder(in)) {
            Object result = decoder.readObject();
            // The elements are not checked to be IExpressionPart. A wrong type only shows when an
            // element is used.
            return (List)result;
        }
    }

}
