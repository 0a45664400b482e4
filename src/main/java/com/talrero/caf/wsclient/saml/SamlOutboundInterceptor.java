package com.talrero.caf.wsclient.saml;

import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.logging.LogHandler;

import electric.glue.context.ApplicationContext;
import electric.glue.context.ProxyContext;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.dom.DomUtils;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This Glue interceptor is used at the client (sender) end. It takes the
 * responsibility of generating the SAML artifact when invoked. It needs to be
 * configured in the SOAP bindings at the client or attached to a service proxy
 * to take effect.
 */
public class SamlOutboundInterceptor implements ISOAPInterceptor
{
    /**
     * Constructor used if client wants the registered artifact factory to provide
     * the artifact on their behalf.
     * 
     * @param factory
     */
    public SamlOutboundInterceptor( IArtifactFactory factory )
    {
        // The factory may be null here. The check is deferred until intercept, which then throws
        // IllegalStateException.
        m_artifactFactory = factory;
    }

    /**
     * Attaches the interceptor to a service proxy
     * 
     * @param context
     */
    public void attachToContext( Context context )
    {
        // A null context registers this interceptor globally for every outbound SOAP request in
        // the application, not just one proxy.
        if ( context == null )
        {
            ApplicationContext.addOutboundSoapRequestInterceptor( this );
        }
        else if ( context instanceof ProxyContext )
        {
            ( ( ProxyContext ) context ).addOutboundSoapRequestInterceptor( this );
        }
        else
        {
            // Any context other than a ProxyContext is rejected, because only a proxy or the
            // global application context can hold outbound request interceptors.
            WSClientException wse = new WSClientException( WSClientException.getDefaultResourceBundle(), "WSC.001.0005" );
            throw wse;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see electric.soap.ISOAPInterceptor#intercept(electric.soap.SOAPMessage,
     * electric.util.Context)
     */
    public void intercept( SOAPMessage msg, Context messageContext )
    {
        // A fresh artifact is taken from the factory for each message, so every request carries
        // its own identifier.
        String samlArtifact = getArtifact();
        LogHandler.logDebug( "wsclient", "Attaching artifact as soap header: " + samlArtifact );
        Element artifactElement = createArtifactElement( samlArtifact );
        if ( artifactElement != null )
        {
            msg.addHeaderElement( artifactElement );
        }
    }

    /**
     * Constructs the DOM Element to be added as the outbound SOAP header.
     * 
     * @param samlArtifact The artifact string.
     * @return The SAML Artifact DOM element
     */
    private Element createArtifactElement( String samlArtifact )
    {
        Element artifactElement = null;
        try
        {
            Document artifactDoc = DomUtils.newDocument();
            artifactElement = artifactDoc.createElement( "SAMLart" );
            // The artifact is carried as an attribute of the SAMLart element, not as its text
            // content, so the receiver must read the attribute.
            artifactElement.setAttribute( "SAMLart", samlArtifact );
            // mustUnderstand is set as a plain attribute without the SOAP envelope namespace.
            artifactElement.setAttribute( "mustUnderstand", "true" );
        }
        catch ( DOMException de )
        {
            // DOM failures are rethrown unchecked, so intercept aborts the send instead of sending
            // without the header.
            throw new WSClientException( de );
        }

        return artifactElement;
    }

    /**
     * Helper method to wrap the call to the artifact generator
     * 
     * @return Artifact
     */
    private String getArtifact()
    {
        if ( m_artifactFactory == null )
        {
            // Failing here stops the request before any header is added.
            throw new IllegalStateException( "Cannot create an artifact without a registered artifact factory" );
        }

        return m_artifactFactory.getArtifact();
    }

    private IArtifactFactory m_artifactFactory;
}
