/*
 * Sorts a Glue SOAP client's exception chain into "connection error", "soap-fault" or "any", and
 * supplies the fault detail element that the inherited parseSoapDetails reads. Both public methods
 * first walk the cause chain to the first Glue wrapper or connect-type exception. They then read
 * that wrapper's "exception" bean property by reflection, and getDetailsElement reads
 * "detailElement" from that inner exception. Glue types are matched by class-name string, not
 * instanceof.
 */
package com.talrero.caf.faces.data.error.ws;

import java.net.SocketException;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

/**
 * WSClientErrorHandler for SOAP clients built with the Glue toolkit.
 */
public class GlueWSClientErrorHandler extends WSClientInnerErrHandler {

    private final static String ELECTRIC_SOAP_EXCEPTION = "electric.soap.SOAPException";
    private final static String ELECTRIC_WRAPPED_EXCEPTION = "electric.util.WrappedException";

    public GlueWSClientErrorHandler() {
    }

    @Override
    public String getExceptionType(Exception root) {
        // Stays "any" when no cause matches, or when the wrapper carries no readable inner
        // exception.
        String errorTypeHappened = "any";
        Exception wrapped = getWrappedException(root);
        if (wrapped != null) {
            if (isConnectException(wrapped)) {
                errorTypeHappened = "connection error";
            } else {
                // Here the wrapper is the Glue WrappedException. extractElement returns null if
                // its "exception" property is missing or unreadable.
                Exception glueWrappedException = getGlueWrappedException(wrapped);
                if (glueWrappedException == null) {
                    errorTypeHappened = "any";
                } else if (glueWrappedException.getClass().getName().equals(ELECTRIC_SOAP_EXCEPTION)) {
                    errorTypeHappened = "soap-fault";
                } else if (isConnectException(glueWrappedException)) {
                    errorTypeHappened = "connection error";
                }
            }
        }
        return errorTypeHappened;
    }

    @Override
    Element getDetailsElement(Exception cause) {
        // Any failure while reading either property, including on a null wrapper, is caught inside
        // extractElement and yields null.
        return extractElement(getGlueWrappedException(getWrappedException(cause)), "detailElement", Element.class);
    }

    private Exception getGlueWrappedException(Exception wrapped) {
        return extractElement(wrapped, "exception", Exception.class);
    }

    private Exception getWrappedException(Exception root) {
        // The chain is walked starting from root itself, and the first match wins.
        for (Throwable cause = root; cause != null; cause = cause.getCause()) {
            if (cause.getClass().getName().equals(ELECTRIC_WRAPPED_EXCEPTION) || isConnectException(cause)) {
                return (Exception) cause;
            }
        }
        return null;
    }

    private boolean isConnectException(Throwable t) {
        return t instanceof RemoteException || t instanceof SocketException;
    }
}
