/*
 * Declares getters for a WSDL document or its URL, an operation name, a username and password, and
 * a set of integer authentication method codes.
 */
package com.talrero.caf.common.model;

import java.net.URL;
import java.util.Set;

public interface IWSDLProvider {

    public String getWsdlDocument();
    public URL getWsdlUrl();
    public String getOperation();
    public String getUsername();
    public String getPassword();
    public Set<Integer> getAuthMethods();
}
