package com.talrero.rtl.markup.css;

import java.io.IOException;
import java.io.Reader;

/**
 * The ICSSParser interface contains a single method, parse, that can be used to start any stylesheet
 * parser. First use the setHandler method of ICSSSource to set the ICSSHandler methods to be called for
 * each element of the stylesheet structure, then call the parse method.
 */
public interface ICSSParser extends ICSSSource {
    /**
     * Parses the stylesheet structure.
     * <p>The stylesheet is read from the given reader and its elements are reported
     * to the current handler.
     */
    public void parse(Reader in, String uri, String charset) throws CSSException, IOException;
}
