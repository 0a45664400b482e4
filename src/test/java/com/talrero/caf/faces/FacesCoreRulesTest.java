/*
 * Tests four rules of the faces core. XMLViewBuilder rejects malformed .view files with specific
 * messages. ComponentAttributes writes property keys to the component and stores only other keys.
 * DataTable.getSortInfo orders columns by ordinal. Text written to InprocServletResponse's writer
 * reaches its byte buffer after a flush.
 */
package com.talrero.caf.faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.caf.faces.component.ComponentAttributes;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.table.html.HtmlTableColumn;
import com.talrero.caf.faces.context.inproc.InprocServletResponse;
import com.talrero.caf.faces.context.inproc.ServletOutputStreamWrapper;
import com.talrero.caf.faces.view.xml.XMLViewBuilder;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Map;

import javax.faces.component.UIOutput;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Rules the faces core rests on: the .view format, the attribute map, the table sort and the in-process response. */
public class FacesCoreRulesTest {

	static String parseError(String xml) throws Exception {
		try {
			// XMLViewBuilder is the SAX handler, here with a null first argument and a made-up
			// view path. The rejection message is returned, and a document that parses fails the
			// test.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new XMLViewBuilder(null, "/t.view"));
		} catch (SAXException e) {
			return e.getMessage();
		}
		fail("parsed: " + xml);
		// fail throws, so this return only satisfies the declared return type.
		return null;
	}

	@Test
	public void viewFileNeedsAViewRootAndComponentsAroundConvertersAndFacets() throws Exception {
		assertTrue(parseError("<page/>").contains("root element must be <view>"));
		assertTrue(parseError("<view><facet name='f'><converter id='c'/></facet></view>").contains("<converter> must be inside a component"));
		assertTrue(parseError("<view><facet/></view>").contains("<facet> needs a name"));
	}

	@Test
	public void attributeMapWritesPropertiesAndKeepsOnlyOtherKeys() {
		UIOutput output = new UIOutput();
		Map<String, Object> attributes = new ComponentAttributes(output);
		attributes.put("value", "text");
		attributes.put("color", "red");
		assertEquals("text", output.getValue());
		assertEquals("text", attributes.get("value"));
		// "value" is a UIOutput property, stored on the component, so only "color" counts toward
		// the size.
		assertEquals(1, attributes.size());
		// Putting null removes a non-property key.
		attributes.put("color", null);
		assertTrue(attributes.isEmpty());
		try {
			// A property key cannot be removed and throws IllegalArgumentException.
			attributes.remove("value");
			fail("a property is no attribute to remove");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void sortInfoFollowsTheColumnOrdinals() {
		DataTable table = new DataTable();
		table.getChildren().add(column("plain", 0, true, "p"));
		table.getChildren().add(column("b", 2, false, "#b"));
		table.getChildren().add(column("a", 1, true, "#a"));
		// Ordinals 1 and 2 give a then b, and ascending true or false gives + or -. The column
		// with ordinal 0 appears in neither result. With true, the sort values are used instead of
		// the IDs.
		assertEquals("a+,b-", table.getSortInfo(false).toString());
		assertEquals("#a+,#b-", table.getSortInfo(true).toString());
	}

	@Test
	public void inprocResponseKeepsTheTextOfItsWriter() throws Exception {
		InprocServletResponse response = new InprocServletResponse();
		// The encoding is set before getWriter so that the writer encodes "é" as UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print("caf \u00e9");
		// The flush pushes the writer's text into the wrapped ByteArrayOutputStream that is read
		// below.
		response.flushBuffer();
		ByteArrayOutputStream body = (ByteArrayOutputStream) ((ServletOutputStreamWrapper) response.getOutputStream()).getWrapped();
		assertEquals("caf \u00e9", body.toString("UTF-8"));
	}

	static HtmlTableColumn column(String id, int ordinal, boolean ascending, Object sort) {
		HtmlTableColumn column = new HtmlTableColumn();
		column.setId(id);
		column.setOrdinal(ordinal);
		column.setAscending(ascending);
		column.setSort(sort);
		return column;
	}
}
