package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Represents an Atom XML text element.
 */
public class Text extends Element {

	/**
	 * Matches any closing tag, so content with no explicit type is treated as html once it
	 * contains "</", e.g. "a<b>x</b>".
	 */
	protected static final Pattern ANY_HTML = Pattern.compile("</");

	/**
	 * Matches content that already starts with a div, with or without a namespace prefix, so xhtml
	 * content is not wrapped twice.
	 */
	protected static final Pattern XHTML_DIV = Pattern.compile("^\\s*<(\\w+:)?div");

	protected static final Pattern TEXT_MEDIA_TYPE = Pattern.compile("text/(?:plain|\\*)", Pattern.CASE_INSENSITIVE);

	protected static final Pattern HTML_MEDIA_TYPE = Pattern.compile("/html", Pattern.CASE_INSENSITIVE);

	protected static final Pattern XHTML_MEDIA_TYPE = Pattern.compile("/xhtml", Pattern.CASE_INSENSITIVE);

	protected static final Pattern XML_MEDIA_TYPE = Pattern.compile("/xml|\\+xml", Pattern.CASE_INSENSITIVE);

	/**
	 * Field for the <code>type</code> property.
	 */
	protected String m_type;

	/**
	 * Creates a new instance of the Text class.
	 */
	public Text() {
		super();
	}

	/**
	 * Creates a new instance of the Text class from the specified object.
	 * 
	 * @param name
	 *            Object passed on to the element constructor.
	 */
	public Text(Object name) {
		super(name);
	}

	/**
	 * Normalizes the <code>type</code> attribute and wraps xhtml content in a
	 * <code>div</code> if needed.
	 * 
	 * @see com.talrero.caf.faces.data.export.atom.Element#enforceConformance()
	 */
	@Override
	public void enforceConformance() {
		String content = this.getContent();
		if (content == null) {
			content = "";
		}

		String type = this.getType();
		if (type != null && type.length() > 0) {
			// Order matters: "application/xhtml+xml" also holds "/x" and "+xml", so xhtml is
			// checked before html and text.
			if (XHTML_MEDIA_TYPE.matcher(type).find()) {
				type = "xhtml";
			} else if (HTML_MEDIA_TYPE.matcher(type).find()) {
				type = "html";
			} else if (TEXT_MEDIA_TYPE.matcher(type).find()) {
				type = "text";
			}
			// Only the content element may keep a full media type such as "image/png"; any other
			// text element with an unrecognised type drops the attribute.
			if (!"content".equals(this.getName()) && !type.equals("text") && !type.equals("html")
					&& !type.equals("xhtml")) {
				type = null;
			}
		} else { // No type has been specified
			// With no type, plain text stays untyped and only markup with a closing tag becomes
			// html.
			if (ANY_HTML.matcher(content).find()) {
				type = "html";
			}
		}

		this.setType(type);

		// Atom requires xhtml content to sit inside one div in the XHTML namespace; the 64 extra
		// characters cover the added tags.
		if ("xhtml".equals(type)) {
			if (!XHTML_DIV.matcher(content).find()) {
				this.setContent(new StringBuilder(content.length() + 64)
						.append("<div xmlns=\"http://www.w3.org/1999/xhtml\">").append(content).append("</div>")
						.toString());
			}
		}

		// Runs after the type and content are settled so the element's own conformance step sees
		// the final values.
		super.enforceConformance();
	}

	/**
	 * @see com.talrero.caf.faces.data.export.atom.Element#setProperties(com.talrero.caf.faces.data.IContentProvider,
	 *      java.util.Collection)
	 */
	@Override
	protected void setProperties(IContentProvider provider, Collection<?> keys) {
		// The key is removed so the element's own property handling does not treat "type" a second
		// time.
		if (keys.remove("type")) {
			Object value = firstValue(provider.getValue("type"));
			this.setType(value != null ? value.toString() : null);
		}
		super.setProperties(provider, keys);
	}

	/**
	 * @see com.talrero.caf.faces.data.export.atom.Element#printStartTag(java.io.PrintWriter,
	 *      int)
	 */
	@Override
	protected void printStartTag(PrintWriter out, int tabs) {
		super.printStartTag(out, tabs);
		printAttribute(out, "type", this.getType());
	}

	/**
	 * @see com.talrero.caf.faces.data.export.atom.Element#printTextualContent(java.io.PrintWriter,
	 *      java.lang.String)
	 */
	@Override
	protected void printTextualContent(PrintWriter out, String content) {
		String type = this.getType();
		// xhtml and xml media types are written unescaped so the markup stays part of the
		// document; every other type is escaped.
		if (type != null && (type.equals("xhtml") || XML_MEDIA_TYPE.matcher(type).find())) {
			out.print(content);
		} else {
			super.printTextualContent(out, content);
		}
	}

	/**
	 * Returns the value of the <code>type</code> property.
	 * 
	 * @return The value of the <code>type</code> property.
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * Sets the value of the <code>type</code> property.
	 * 
	 * @param type
	 *            The new value of the <code>type</code> property.
	 */
	public void setType(String type) {
		m_type = type;
	}
}
