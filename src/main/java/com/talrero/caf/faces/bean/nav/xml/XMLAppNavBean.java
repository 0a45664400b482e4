package com.talrero.caf.faces.bean.nav.xml;

import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.bean.nav.IAppNavPage;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents the JSF-managed bean that builds an application navigation tree
 * from an XML file.
 */
public class XMLAppNavBean extends BaseAppNavBean {
	// +---------------------------------------------------------------------------
	// | Protected variables
	// +--------------------------------------------------------------------------/
	/**
	 * The parser factory instance.
	 */
	protected SAXParserFactory m_parserFactory;
	/**
	 * The configuration file.
	 */
	protected String m_configFile;
	/**
	 * The name of a custom page class.
	 */
	protected String m_pageClass;

	// +---------------------------------------------------------------------------
	// | Constructors
	// +---------------------------------------------------------------------------/
	/**
	 * Creates a new instance of XMLAppNavBean.
	 */
	public XMLAppNavBean() {
		// Custom initialization
		m_parserFactory = null;

		// Finish the initialization
		return;
	}

	/**
	 * Creates a new instance of XMLAppNavBean for the specified configuration
	 * file.
	 * 
	 * @param configFile The configuration file.
	 */
	public XMLAppNavBean(String configFile) {
		// Default initialization
		this();

		// Set the configuration file
		setConfigFile(configFile);

		// Finish the initialization
		return;
	}

	// +---------------------------------------------------------------------------
	// | Accessor methods
	// +---------------------------------------------------------------------------/
	/**
	 * Answers the root of the the application navigation tree.
	 * 
	 * @return The root page.
	 */
	@Override
    public IAppNavPage getRoot() {
		// Declare the variables
		FacesContext ctx;
		// Stays null until resolveEntity returns, so the finally block below can be reached with
		// src still null; the resulting NullPointerException is swallowed there.
		InputSource src;

		// Check if the root node is available
		if (m_root == null) {
			// Initialize the variables
			ctx = ContextUtils.getFacesContext();
			// A non-empty page class name that cannot be loaded, or is not an XMLAppNavPage, fails
			// here before any parsing, outside the try block, so it is not logged as a config load
			// error.
			XMLAppNavBuilder builder = new XMLAppNavBuilder(ctx, getPageClass());
			src = null;

			// Build the application navigation tree
			try {
				// Calling the handler's own resolver here means the config file itself must pass
				// the same rule as external entities: a path relative to the application, not a
				// URL with a scheme.
				src = builder.resolveEntity(null, getConfigFile());

				// Parse the XML document
				SAXParser parser = getParser(ctx);
				// The builder serves as both content handler and entity resolver for the whole
				// parse.
				parser.parse(src, builder);
			} catch (Exception ex) {
				// Initialize the variables
				Exception exx = ex;

				// Extract the nested exception if needed
				if ((ex instanceof SAXException) && (((SAXException) ex).getException() != null)) {
					// Unwraps the cause so that a FacesException or RuntimeException thrown inside
					// a SAX callback reaches the caller as itself rather than wrapped in the
					// SAXException.
					exx = ((SAXException) ex).getException();
				}

				// Log the exception
				LogUtils.log("error loading " + getConfigFile(), exx);

				// Handle the exception
				if (exx instanceof RuntimeException) {
					throw(RuntimeException) exx;
				} else {
					throw new FacesException(exx);
				}
			} finally {
				// Close the input stream
				try {
					// Closing is best effort: a null source or a null byte stream (resource not
					// found) just throws into the empty catch.
					src.getByteStream().close();
				} catch (Exception ex) {
					// Ignore the exception
				}
			}

			// Get the root node
			m_root = builder.getRoot();
		}

		// Answer the root page
		return m_root;
	}

	/**
	 * Answers the XML parser instance.
	 * 
	 * @param ctx The FacesContext instance.
	 * @return The parser instance.
	 * @exception ParserConfigurationException Thrown in case of an error.
	 * @exception SAXException Thrown in case of an error.
	 */
	protected SAXParser getParser(FacesContext ctx) throws ParserConfigurationException, SAXException {
		// Check if the parser factory needs to be initialized
		if (m_parserFactory == null) {
			// The factory is created once per bean and reused; a new parser is still made on each
			// call.
			m_parserFactory = SAXParserFactory.newInstance();
			// Element names are matched on qName in the builder, so prefixed names such as
			// "nav:page" would not be recognized.
			m_parserFactory.setNamespaceAware(false);
			m_parserFactory.setValidating(false);
		}

		// Create a new SAX parser
		SAXParser parser = m_parserFactory.newSAXParser();

		// Answer the parser
		return parser;
	}

	/**
	 * Answers the name of the configuration file.
	 * 
	 * @return The configuration file.
	 */
	public String getConfigFile() {
		// Read lazily by getRoot; changing it after the tree is built has no effect because m_root
		// is cached.
		return m_configFile;
	}

	/**
	 * Assigns the name of the configuration file.
	 * 
	 * @param configFile The configuration file.
	 */
	public void setConfigFile(String configFile) {
		m_configFile = configFile;
	}

	/**
	 * Answers the name of custom page class.
	 * 
	 * @return The page class.
	 */
	public String getPageClass() {
		// Null or empty means the builder falls back to XMLAppNavPage.
		return m_pageClass;
	}

	/**
	 * Assigns the name of custom page class.
	 * 
	 * @param pageClass The name of the page class.
	 */
	public void setPageClass(String pageClass) {
		m_pageClass = pageClass;
	}
}
