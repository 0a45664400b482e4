/*
 * SOAP interceptor that, for each outbound message, asks the globally configured artifact factory
 * for a SAML 2.0 assertion for the user given at construction, with username-only turned off,
 * URL-encodes it and sends it as a SAMLAssertion MIME header.
 */
package com.talrero.caf.wsclient.saml;

import com.talrero.caf.wsclient.WSClient;
import com.talrero.rtl.encode.URLEncoder;

import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;

public class SAML2OutboundInterceptor implements ISOAPInterceptor
{

    private String userName = null;

    public SAML2OutboundInterceptor( final String userName )
    {
        this.userName = userName;
    }

    public void intercept( final SOAPMessage message, final Context context )
    {
        final IArtifactFactory artifact = WSClient.getClientConfig().getArtifactFactory();
        String samlToken = URLEncoder.encoder().encode( artifact.getAssertion( this.userName, IArtifactFactory.SAML_VERSION_2_0,
                false ) );
        message.addMIMEHeader( "SAMLAssertion", samlToken );
    }
}
