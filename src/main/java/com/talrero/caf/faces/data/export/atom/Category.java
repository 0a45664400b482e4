/*
 * Atom category element whose term, scheme and label can be read from a content provider or set
 * directly, and are written as attributes of the start tag.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.Collection;

public class Category extends Element {
	protected String m_label;
	protected String m_scheme;
	protected String m_term;

	public Category() {
		super();
		setName("category");
	}

	public Category(Object o) {
		super(o);
		setName("category");
	}

	protected void setProperties(IContentProvider provider, Collection<?> props) {
		// A name is handled here only when remove shows it was requested, and removing it keeps
		// Element from handling it again; the remaining names go on to super.setProperties.
		if (props.remove("label")) {
			Object value = firstValue(provider.getValue("label"));
			setLabel(value != null ? value.toString() : null);
		}
		if (props.remove("scheme")) {
			Object value = firstValue(provider.getValue("scheme"));
			setScheme(value != null ? value.toString() : null);
		}
		if (props.remove("term")) {
			Object value = firstValue(provider.getValue("term"));
			setTerm(value != null ? value.toString() : null);
		}
		super.setProperties(provider, props);
	}

	/**
	 * Text content of a category is stored as its term attribute, not as element content.
	 */
	public void setContent(String content) {
		setTerm(content);
	}

	protected void printStartTag(PrintWriter pw, int indent) {
		super.printStartTag(pw, indent);
		// The attributes are written in the order term, scheme, label, after whatever Element
		// writes.
		printAttribute(pw, "term", getTerm());
		printAttribute(pw, "scheme", getScheme());
		printAttribute(pw, "label", getLabel());
	}

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	public String getScheme() {
		return m_scheme;
	}

	public void setScheme(String scheme) {
		m_scheme = scheme;
	}

	public String getTerm() {
		return m_term;
	}

	public void setTerm(String term) {
		m_term = term;
	}

}
