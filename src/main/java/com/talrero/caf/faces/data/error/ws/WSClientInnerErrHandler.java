package com.talrero.caf.faces.data.error.ws;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.data.error.WebserviceClientErrorHandler;

import java.beans.PropertyDescriptor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks for WebServiceClient errors among the inner exceptions of the
 * <code>Exception</code> object passed.
 * 
 * @see WebserviceClientErrorHandler
 */
public abstract class WSClientInnerErrHandler extends WebserviceClientErrorHandler {

    public WSClientInnerErrHandler() {
    }

    abstract public String getExceptionType(Exception root);

    abstract Element getDetailsElement(Exception cause);

    /**
     * Should parse the exception's details document of the format:
     * <code>&lt;exception&gt;&lt;message&gt;Error in system X&lt;/message&gt;&lt;/exception&gt;</code>
     * and return the value of the message field, if present in the details
     * 
     * @param exception
     * @return the parsed message
     */
    public String parseSoapDetails(Exception exception) {
        String result = null;

        Element detailsElement = getDetailsElement(exception);

        if (detailsElement != null) {
            // Only direct children are searched, by local name, so namespace prefixes are ignored;
            // any missing level leaves the result null.
            Element exElement = getChildByLocalName(detailsElement, "exception");
            if (exElement != null) {
                Element msgElement = getChildByLocalName(exElement, "message");
                if (msgElement != null) {
                    // getTextContent joins all descendant text, so nested markup inside message is
                    // flattened.
                    result = msgElement.getTextContent();
                }
            }
        }
        return result;
    }

    <T> T extractElement(Exception exception, String elemName, Class<T> clazz) {
        // Reads a JavaBean property by reflection. A missing getter, a failing call or a value not
        // of type clazz all end in the catch and give null instead of an exception.
        try {
            PropertyDescriptor pd = ObjectUtil.getPropertyDescriptor(exception, elemName);
            if (pd == null) {
                return null;
            }
            Object ret = pd.getReadMethod().invoke(exception, (Object[]) null);
            return clazz.cast(ret);
        } catch (Exception e) {
            // missing or unreadable property yields null
        }
        return null;
    }

    private Element getChildByLocalName(Element parent, String localName) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            try {
                // Text, comment and other non-element nodes fail this cast and are skipped; the
                // first matching element wins.
                Element elem = (Element) nodes.item(i);
                if (!localName.equals(elem.getLocalName())) {
                    continue;
                }
                return elem;
            } catch (ClassCastException e) {
                // not an element, skip it
            }
        }

        return null;
    }
}
