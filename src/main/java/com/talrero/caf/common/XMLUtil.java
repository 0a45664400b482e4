package com.talrero.caf.common;

import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * XML helpers working on DOM documents.
 */
public class XMLUtil {

	/**
	 * Parses the passed XML text into a DOM document.
	 */
	public static Document loadDocumentFromXML(String xml) throws Exception {
		// The StringReader is not closed here; it holds no system resource.
		return loadDocumentFromReader(new StringReader(xml));
	}

	/**
	 * Parses the XML read from the passed reader into a DOM document.
	 */
	public static Document loadDocumentFromReader(Reader reader) throws Exception {
		// A new factory and builder are made on each call with default settings, so the parser is
		// not namespace aware.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(reader));
	}

	/**
	 * Returns the attributes of the passed element as a map of attribute name to value, in
	 * document order.
	 */
	public static Map<String, String> getMapFromElementAttributes(Element element) {
		// LinkedHashMap keeps the order in which the NamedNodeMap returns the attributes. An
		// element without attributes gives an empty map.
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// Attribute names are unique within an element, so no entry is overwritten.
			Attr attr = (Attr) attributes.item(i);
			map.put(attr.getName(), attr.getValue());
		}
		return map;
	}
}
