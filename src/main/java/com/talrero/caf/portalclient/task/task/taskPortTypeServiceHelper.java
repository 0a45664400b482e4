/*
 * Builds a client for ItaskPortType by handing a WSDL location and a Context to Registry.bind and
 * casting the result; a RegistryException from binding passes straight to the caller.
 */
package com.talrero.caf.portalclient.task.task;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;

public class taskPortTypeServiceHelper
{
    
    public static ItaskPortType bind() throws RegistryException
    {
        // Uses a fixed local file location for the WSDL, so it works only where that file exists.
        return bind( "file:/D:/work/workspace/testfield/src/com/talrero/caf/wsclient/task/task.wsdl" );
    }
    
    
    public static ItaskPortType bind( String url ) throws RegistryException
    {
        // Creates a new default Context on each call.
        return bind( url, new Context() );
    }
    
    public static ItaskPortType bind( String url, Context context )
        throws RegistryException
    {
        return (ItaskPortType)Registry.bind( url, ItaskPortType.class, context );
    }
    
}
