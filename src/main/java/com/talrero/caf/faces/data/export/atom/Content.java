/*
 * Atom content element that adds an optional src attribute to Text, read from the provider's "src"
 * value and written after the attributes of Text's start tag.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.Collection;

public class Content extends Text {
	protected String m_src;

	public Content() {
		super();
		setName("content");
	}

	public Content(Object o) {
		super(o);
		setName("content");
	}

	protected void setProperties(IContentProvider provider, Collection<?> props) {
		if (props.remove("src")) {
			Object value = firstValue(provider.getValue("src"));
			setSrc(value != null ? value.toString() : null);
		}
		super.setProperties(provider, props);
	}

	protected void printStartTag(PrintWriter pw, int indent) {
		super.printStartTag(pw, indent);
		printAttribute(pw, "src", getSrc());
	}

	public String getSrc() {
		return m_src;
	}

	public void setSrc(String src) {
		m_src = src;
	}
}
