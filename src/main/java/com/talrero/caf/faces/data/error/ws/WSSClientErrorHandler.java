/*
 * Sorts exception chains from SOAP clients that expose fault details through a
 * "faultDetailElement" bean property, and turns those details into a DOM element for the inherited
 * message parsing. The relevant cause is the first one in the chain that is a
 * SocketTimeoutException or has a non-null faultDetailElement read by reflection. A timeout is
 * reported as "connection error", any other match as "soap-fault", and no match as "any".
 * getDetailsElement parses the property's string form as namespace-aware XML with external
 * entities, external DTD loading, XInclude and entity expansion turned off. It returns the root
 * element, or null on any failure.
 */
package com.talrero.caf.faces.data.error.ws;

import java.io.ByteArrayInputStream;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WSClientErrorHandler for SOAP clients that report fault details through a
 * "faultDetailElement" property.
 */
public class WSSClientErrorHandler extends WSClientInnerErrHandler {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public String getExceptionType(Exception root) {
        String errorTypeHappened = "any";
        // Null when no cause in the chain matches, which leaves the type as "any".
        Exception wrapped = getWrappedException(root);
        if (wrapped != null) {
            if (wrapped instanceof SocketTimeoutException) {
                errorTypeHappened = "connection error";
            } else {
                // fault details were found
                errorTypeHappened = "soap-fault";
            }
        }
        return errorTypeHappened;
    }

    @Override
    Element getDetailsElement(Exception cause) {

        try {
            // For a timeout cause or no match the property read gives null, so toString throws.
            // The outer catch then logs a warning and returns null.
            Object detailsObj = extractElement(getWrappedException(cause), "faultDetailElement", Object.class);
            // The property value's string form is what gets parsed, so it must render as XML text.
            String detailsXML = detailsObj.toString();
            
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(true);
            String feature = null;
            // Each feature sits in its own try, so an attribute the parser rejects only skips that
            // one setting and logs at debug level.
            try {  
                // disable external entities and DTDs to prevent XML entity attacks
                feature = "http://xml.org/sax/features/external-general-entities";
                docBuilderFactory.setAttribute(feature, Boolean.FALSE);  
            } catch (Throwable t) {  
                logger.debug("Exception was thrown. The feature '" + feature + "' is probably not supported by your XML processor.");
            }

            try {
                feature = "http://xml.org/sax/features/external-parameter-entities";
                docBuilderFactory.setAttribute(feature, Boolean.FALSE);
            } catch (Throwable t) {
                logger.debug("Exception was thrown. The feature '" + feature + "' is probably not supported by your XML processor.");
            }

            try {
                // Disable external DTDs as well
                feature = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
                docBuilderFactory.setAttribute(feature, false);
            } catch (Throwable t) {
              logger.debug("Exception was thrown. The feature '" + feature + "' is probably not supported by your XML processor.");
            }

            docBuilderFactory.setXIncludeAware(false);  
            docBuilderFactory.setExpandEntityReferences(false); 
            
            DocumentBuilder db = docBuilderFactory.newDocumentBuilder();
            // The text is re-encoded as UTF-8 bytes for the parser.
            Document doc = db.parse(new ByteArrayInputStream(detailsXML.getBytes("UTF-8")));

            // parseSoapDetails looks for an "exception" child under this root, so the root acts as
            // the container element.
            return doc.getDocumentElement();
        } catch (Exception e) {
            logger.warn("Error while getting element ", e);
        }
        return null;
    }

    private Exception getWrappedException(Exception root) {
        for (Throwable cause = root; cause != null; cause = cause.getCause()) {
            // Non-Exception throwables in the chain are checked only for being a timeout. A
            // property that cannot be read counts as absent.
            if (cause instanceof SocketTimeoutException || (cause instanceof Exception && extractElement((Exception) cause, "faultDetailElement", Object.class) != null)) {
                return (Exception) cause;
            }
        }
        return null;
    }
}
