package com.talrero.rtl.markup.xml.parser;

import org.xml.sax.ext.DefaultHandler2;

/**
 * A SAX handler that ignores every event it receives (content, lexical, DTD
 * and declaration events); the end of a filter chain that is run only for
 * what its filters collect.
 */
public class NoOpHandler extends DefaultHandler2 {
}
