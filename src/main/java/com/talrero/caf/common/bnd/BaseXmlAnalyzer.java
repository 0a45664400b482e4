package com.talrero.caf.common.bnd;

import aQute.bnd.service.AnalyzerPlugin;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Base of the bnd analyzer plugins that read XML descriptors of a bundle to find
 * the packages of the classes they name.
 */
public abstract class BaseXmlAnalyzer implements AnalyzerPlugin {

	/**
	 * Creates a new SAX parser, namespace aware, that does not load external DTDs.
	 */
	protected SAXParser createSAXParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// setFeature throws if the SAX implementation does not know this feature name, and then no
		// parser is created.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser();
	}
}
