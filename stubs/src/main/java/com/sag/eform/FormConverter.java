/* Stand-in for the eForm converter of the maker's forms library: eForms here are XML documents filled from a template. */
package com.sag.eform;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills an XML form template with a document's values and reads a filled form back. Elements are
 * matched by local name (without prefix): the document's key for the template's root element holds
 * the form's fields; an IData value fills an element's children, an array repeats the element, and
 * a key the template has no element for is left out. A filled form reads back as a document keyed
 * by the root element's local name.
 */
public class FormConverter
{
	public static void documentToEForm(IData document, InputStream template, OutputStream form, String templateName)
			throws Exception
	{
		Document doc = parse(template);
		Element root = doc.getDocumentElement();
		IDataCursor cur = document.getCursor();
		while (cur.next()) {
			if (cur.getKey().equals(localName(root)) && cur.getValue() instanceof IData) {
				fill(root, (IData) cur.getValue());
			}
		}
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(form));
	}

	public static IData eFormToDocument(InputStream form, Object options, InputStream template, String templateName)
			throws Exception
	{
		Element root = parse(form).getDocumentElement();
		IData result = IDataFactory.create();
		result.getCursor().insertAfter(localName(root), read(root));
		return result;
	}

	private static Document parse(InputStream in) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(in);
	}

	private static void fill(Element parent, IData data)
	{
		IDataCursor cur = data.getCursor();
		while (cur.next()) {
			String key = cur.getKey();
			Object value = cur.getValue();
			List<Element> existing = children(parent, key);
			if (existing.isEmpty()) {
				continue;
			}
			Element first = existing.get(0);
			Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] {value};
			for (Object v : values) {
				Element e = (Element) first.cloneNode(true);
				if (v instanceof IData) {
					fill(e, (IData) v);
				} else {
					e.setTextContent(v != null ? v.toString() : "");
				}
				parent.insertBefore(e, first);
			}
			for (Element e : existing) {
				parent.removeChild(e);
			}
		}
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName((Element) n).equals(name)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static String localName(Element e)
	{
		String name = e.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static Object read(Element e)
	{
		Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element c = (Element) nodes.item(i);
				values.computeIfAbsent(localName(c), k -> new ArrayList<Object>()).add(read(c));
			}
		}
		if (values.isEmpty()) {
			return e.getTextContent();
		}
		IData data = IDataFactory.create();
		IDataCursor cur = data.getCursor();
		for (Map.Entry<String, List<Object>> v : values.entrySet()) {
			List<Object> list = v.getValue();
			if (list.size() == 1) {
				cur.insertAfter(v.getKey(), list.get(0));
			} else if (list.get(0) instanceof IData) {
				cur.insertAfter(v.getKey(), list.toArray(new IData[list.size()]));
			} else {
				cur.insertAfter(v.getKey(), list.toArray(new String[list.size()]));
			}
		}
		return data;
	}
}
