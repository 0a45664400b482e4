/*
 * Extends the WSDL accessors with a service name and a refresh call, which may throw any
 * exception.
 */
package com.talrero.caf.common.model;

public interface IWSDLProviderEx extends IWSDLProvider {

   public String getServiceName();

   public void refresh() throws Exception;
}
