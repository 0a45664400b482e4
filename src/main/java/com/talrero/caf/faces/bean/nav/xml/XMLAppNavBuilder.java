package com.talrero.caf.faces.bean.nav.xml;

import com.talrero.caf.faces.bean.nav.IAppNavPage;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.util.Stack;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Represents the XML file parser.
 */
public class XMLAppNavBuilder extends DefaultHandler {
	// +---------------------------------------------------------------------------
	// | Constants
	// +---------------------------------------------------------------------------/
	// Element constants
	/**
	 * The <code>app-nav</code> element.
	 */
	public static final String ELEMENT_APP_NAV = "app-nav";
	/**
	 * The <code>id</code> element.
	 */
	public static final String ELEMENT_ID = "id";
	/**
	 * The <code>page</code> element.
	 */
	public static final String ELEMENT_PAGE = "page";
	/**
	 * The <code>resource-bundle</code> element.
	 */
	public static final String ELEMENT_RESOURCE_BUNDLE = "resource-bundle";
	/**
	 * The <code>resource-key</code> element.
	 */
	public static final String ELEMENT_RESOURCE_KEY = "resource-key";
	/**
	 * The <code>title</code> element.
	 */
	public static final String ELEMENT_TITLE = "title";
	/**
	 * The <code>url</code> element.
	 */
	public static final String ELEMENT_URL = "url";

	// Default values
	/**
	 * The default character encoding.
	 */
	public static final String DEFAULT_CHARACTER_ENCODING = "utf-8";

	// +---------------------------------------------------------------------------
	// | Protected variables
	// +--------------------------------------------------------------------------/
	/**
	 * The XML character buffer.
	 */
	protected StringBuilder m_buf;
	/**
	 * The FacesContext instance.
	 */
	protected FacesContext m_ctx;
	/**
	 * The page class.
	 */
	protected Class<?> m_pageClass;
	/**
	 * The current resource bundle.
	 */
	protected String m_resourceBundle;
	/**
	 * The root page.
	 */
	protected XMLAppNavPage m_root;
	/**
	 * Parsing stack.
	 */
	protected Stack<XMLAppNavPage> m_stack;

	// +---------------------------------------------------------------------------
	// | Constructors
	// +---------------------------------------------------------------------------/
	/**
	 * Creates a new instance of the builder.
	 */
	public XMLAppNavBuilder(FacesContext ctx) {
		// Initialize the parent
		super();

		// Custom initialization
		m_buf = new StringBuilder(256);
		// Kept until endDocument clears it; resolveEntity needs it, so a builder cannot resolve
		// entities after a completed parse.
		m_ctx = ctx;

		// Finish the initialization
		return;
	}

	/**
	 * Creates a new instance of the builder using a custom page class.
	 * 
	 * @param ctx The FacesContext.
	 * @param pageClass The name of the custom framework page class. The custom
	 *            page class must be a subclass of the
	 *            XMLAppNavPage class.
	 * @exception ClassCastException Thrown if a cast to {@link XMLAppNavPage} is
	 *                not possible.
	 * @exception FacesException Thrown if the specified class can't be loaded.
	 */
	public XMLAppNavBuilder(FacesContext ctx, String pageClass) {
		// Initialize the parent
		this(ctx);

		// Custom initialization
		if (!ConvertUtils.isEmpty(pageClass)) {
			// Loaded through the thread context class loader so that classes from the web
			// application are visible.
			try {
				// Lookup the class
				m_pageClass = Thread.currentThread().getContextClassLoader().loadClass(pageClass);

				// Check if it's a subclass of the XMLAppNavPage class
				if (!XMLAppNavPage.class.isAssignableFrom(m_pageClass)) {
					// Thrown inside the try, then rethrown unchanged by the RuntimeException catch
					// rather than wrapped.
					throw new ClassCastException(m_pageClass.getName());
				}
			} catch (RuntimeException e) {
				// Runtime exceptions pass through as they are; only checked ones such as
				// ClassNotFoundException are wrapped in FacesException.
				throw e;
			} catch (Exception e) {
				// Wraps checked exceptions, such as a class that cannot be found.
				throw new FacesException(e);
			}
		} else {
			// Use the default page class
			m_pageClass = XMLAppNavPage.class;
		}

		// Finish the initialization
		return;
	}

	// +---------------------------------------------------------------------------
	// | Entity resolution methods
	// +---------------------------------------------------------------------------/
	/**
	 * Resolves an external entity.
	 * 
	 * @param publicId The public identifier.
	 * @param systemId The system identifier.
	 * @return The input source.
	 * @exception SAXException Thrown in case of an error.
	 * @exception IOException Thrown in case of an error.
	 */
	@Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		// Check if the system identifier points to a file
		if (((publicId == null) || (publicId.length() < 1)) && (systemId != null) && (systemId.length() > 0)) {
			// Initialize the variables
			int dot = systemId.indexOf(':');
			int slash = systemId.indexOf('/');

			// Check if the file name is relative to the application
			if ((dot == -1) || (slash < dot)) {
				// Load the resource
				InputSource src = new InputSource(m_ctx.getExternalContext().getResourceAsStream(systemId));

				// Assign the character encoding used by default
				src.setEncoding(DEFAULT_CHARACTER_ENCODING);

				// Answer the input source
				return src;
			} else {
				// Throw an exception
				throw new SAXException(ContextUtils.localizeMessage(m_ctx,
						"com.talrero.caf.faces.resources.FacesResources", "POP.016.0039", new Object[] { systemId },
						true));
			}
		}

		// Default processing
		return super.resolveEntity(publicId, systemId);
	}

	// +---------------------------------------------------------------------------
	// | Event handling methods
	// +---------------------------------------------------------------------------/
	/**
	 * Receives notification of the start of a document.
	 * 
	 * @exception SAXException Thrown in case of an XML parsing error.
	 */
	@Override
    public void startDocument() throws SAXException {
		// Initialize the parent
		super.startDocument();

		// Custom initialization
		m_root = null;
		// Reset at each document start, so root detection relies on m_root being null here.
		m_stack = new Stack<XMLAppNavPage>();

		// Finish the initialization
		return;
	}

	/**
	 * Receives notification of the end of a document.
	 * 
	 * @exception SAXException Thrown in case of an XML parsing error.
	 */
	@Override
    public void endDocument() throws SAXException {
		// Free allocated memory
		m_ctx = null;
		// Cleared so that a later parse starts with no inherited bundle; m_root is kept for
		// getRoot.
		m_resourceBundle = null;
		// Any callback arriving after this point that touches the stack would throw.
		m_stack = null;

		// Finish the parsing process
		super.endDocument();

		return;
	}

	/**
	 * Receives notification of the start of an element.
	 * 
	 * @param uri The namespace URI or an empty string.
	 * @param localName The local name of the element or an empty string.
	 * @param qName The qualified name if namespaces are used or an empty string.
	 * @param attributes The attributes attached to the element.
	 * @exception SAXException Thrown in case of an <code>XML</code> parsing error.
	 */
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Declare the variables
		XMLAppNavPage page;

		// Handle the current element
		super.startElement(uri, localName, qName, attributes);
		// Each element starts with no text. Text split around a child element keeps only the part
		// after the last child start, and whitespace before a child is discarded.
		m_buf = null;

		// Check which element was found
		if (ELEMENT_PAGE.equals(qName)) {
			// Create the page instance
			try {
				// Requires a public no-arg constructor on the page class; instantiation failures
				// surface as FacesException.
				page = (XMLAppNavPage) m_pageClass.newInstance();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new FacesException(e);
			}

			// Assign the page attributes right now
			page.setResourceBundle(m_resourceBundle);

			// Check if the root page is available
			if (m_root == null) {
				// The first page becomes root. A second top-level page arrives with the stack
				// empty, so it is rejected in the next branch.
				m_root = page;
			} else if (m_stack.isEmpty()) {
				// Throw an exception
				throw new SAXException(ContextUtils.localizeMessage(m_ctx,
						"com.talrero.caf.faces.resources.FacesResources", "POP.016.0040", null, true));
			} else {
				// Add the page instance to the children of the current page
				// instance
				XMLAppNavPage parent = m_stack.peek();
				// Sets both directions of the link; addChild alone would leave getPageParent null.
				page.setPageParent(parent);
				parent.addChild(page);
			}

			// Add the page to the stack
			m_stack.push(page);
		}

		// Every page start pushes, and the matching page end pops, so the stack top is always the
		// innermost open page.
		return;
	}

	/**
	 * Receives notification of the end of an element.
	 * 
	 * @param uri The namespace URI or an empty string.
	 * @param localName The local name of the element or an empty string.
	 * @param qName The qualified name if namespaces are used or an empty string.
	 * @exception SAXException Thrown in case of an <code>XML</code> parsing error.
	 */
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		// Check which element has been processed
		if (ELEMENT_RESOURCE_BUNDLE.equals(qName)) {
			// Affects only pages started after this element closes, since setResourceBundle is
			// applied when the page is created. An empty element yields "", not null.
			m_resourceBundle = (m_buf != null) ? m_buf.toString().trim() : "";
		} else if (ELEMENT_ID.equals(qName)) {
			// Text elements outside any page hit an empty stack here and throw
			// EmptyStackException.
			m_stack.peek().setId((m_buf != null) ? m_buf.toString().trim() : "");
		} else if (ELEMENT_PAGE.equals(qName)) {
			// Only page elements pop; other element names are ignored entirely.
			m_stack.pop();
		} else if (ELEMENT_RESOURCE_KEY.equals(qName)) {
			m_stack.peek().setResourceKey((m_buf != null) ? m_buf.toString().trim() : "");
		} else if (ELEMENT_TITLE.equals(qName)) {
			m_stack.peek().setTitle((m_buf != null) ? m_buf.toString().trim() : "");
		} else if (ELEMENT_URL.equals(qName)) {
			// An empty url element sets "", which is not null, so it disables the id-based default
			// URL in XMLAppNavPage.
			m_stack.peek().setUrl((m_buf != null) ? m_buf.toString().trim() : "");
		}

		// Finish the element's processing
		m_buf = null;
		// Must stay after the clear so that trailing text before the next element does not join
		// the next value.
		super.endElement(uri, localName, qName);

		return;
	}

	/**
	 * Receives notification of character data.
	 * 
	 * @param ch The buffer containing the character data.
	 * @param start The start index.
	 * @param length The number of characters.
	 * @exception SAXException Thrown in case of an XML parsing error.
	 */
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
		// Append characters to the buffer
		if (m_buf == null) {
			// SAX may deliver one text node in several chunks; the buffer accumulates them until
			// the element ends.
			m_buf = new StringBuilder(length);
		}
		m_buf.append(ch, start, length);

		return;
	}

	/**
	 * Receives notification of fatal errors within a document instance.
	 * 
	 * @param e The parsing exception that represents the fatal error.
	 * @exception SAXException Thrown in case of an XML parsing error.
	 */
	@Override
    public void fatalError(SAXParseException e) throws SAXException {
		// Log the exception
		LogUtils.log(e);

		// Logging without rethrowing means parse errors do not abort here; whatever the parser
		// does after a fatal error decides whether parsing stops.
		return;
	}

	/**
	 * Receives notification of the recoverable errors within a document instance.
	 * 
	 * @param e The parsing exception that represents the recoverable error.
	 * @exception SAXException Thrown in case of an XML parsing error.
	 */
	@Override
    public void error(SAXParseException e) throws SAXException {
		// Log the exception
		LogUtils.log(e);

		return;
	}

	/**
	 * Receives notification of warnings within a document instance.
	 * 
	 * @param e The parsing exception that represents the warning.
	 * @exception SAXException Thrown in case of an XML parsing error.
	 */
	@Override
    public void warning(SAXParseException e) throws SAXException {
		// Log the warning
		LogUtils.log(e);

		return;
	}

	// +---------------------------------------------------------------------------
	// | Accessor methods
	// +---------------------------------------------------------------------------/
	/**
	 * Answers the root page created from the config file.
	 * 
	 * @return The root page.
	 */
	public IAppNavPage getRoot() {
		// Null until a page element has been parsed.
		return m_root;
	}
} // XMLAppNavBuilder class
