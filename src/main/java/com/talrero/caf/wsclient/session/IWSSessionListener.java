package com.talrero.caf.wsclient.session;

import electric.glue.context.ProxyContext;

/**
 * The WSSessionListener callback interface provides a posthook for operations
 * involving the SessionPool & Session components
 *   
 *
 */
public interface IWSSessionListener
{   
    /**
     * An abstract method that provides a posthook for session creation
     *  @param session the session queried to obtain the event property
     */  
    public void onSessionCreated(IWSClientSession session);
    
    /**
     * Retrieves and sets the proxy context
     *  @param cx the newly instantiated context  property
     */  
    public void onProxyContextCreated(ProxyContext cx);
}
