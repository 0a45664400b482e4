/*
 * Adapts a standard portlet URL to the IPortletURL type so code written against that type can hold
 * a plain PortletURL. Calls the standard URL supports, such as parameters, mode, window state,
 * security, properties and writing, go straight to the wrapped object, and their results and
 * checked exceptions pass through unchanged. The methods beyond the standard operations throw
 * UnsupportedOperationException with one fixed message, so a caller must keep to the standard
 * subset on this adapter. The wrapped URL is the only state, so any change made through the
 * adapter is a change to that URL.
 */
package com.talrero.caf.portlet.impl;

import com.talrero.caf.portlet.IPortletURL;

import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

public class ExtendedPortletUrl implements IPortletURL {
	
	/**
	 * The wrapped URL, set once by the constructor and never replaced; it is not checked for null,
	 * so a null here only surfaces as a NullPointerException on the first delegating call.
	 */
	PortletURL portletURL;
	
	public ExtendedPortletUrl(PortletURL portletURL)
	{
		this.portletURL = portletURL;
	}

	public void setParameter(String key, String value) {
		portletURL.setParameter(key, value);
	}

	public void setParameter(String key, String[] values) {
		portletURL.setParameter(key, values);	
	}

	/**
	 * The map goes to the wrapped URL as given; under the Portlet API this replaces the previously
	 * set parameters rather than merging with them.
	 */
	public void setParameters(Map parameters) {
		portletURL.setParameters(parameters);
	}

	public void setPortletMode(PortletMode portletMode) throws PortletModeException {
		portletURL.setPortletMode(portletMode);
	}

	/**
	 * A PortletSecurityException from the wrapped URL, raised when the container cannot honour the
	 * requested security, reaches the caller unchanged.
	 */
	public void setSecure(boolean secure) throws PortletSecurityException {
		portletURL.setSecure(secure);

	}

	public void setWindowState(WindowState windowState) throws WindowStateException {
		portletURL.setWindowState(windowState);

	}

	/**
	 * Returns the wrapped URL's string form, so printing or concatenating the adapter yields the
	 * real portlet URL rather than an object identity.
	 */
	public String toString() {
		return portletURL.toString();
	}

	// The remaining standard operations of the Portlet 2.0 PortletURL are delegated as well.
	public PortletMode getPortletMode() {
		return portletURL.getPortletMode();
	}

	public WindowState getWindowState() {
		return portletURL.getWindowState();
	}

	public void removePublicRenderParameter(String name) {
		portletURL.removePublicRenderParameter(name);
	}

	public Map<String, String[]> getParameterMap() {
		return portletURL.getParameterMap();
	}

	public void write(java.io.Writer out) throws java.io.IOException {
		portletURL.write(out);
	}

	public void write(java.io.Writer out, boolean escapeXML) throws java.io.IOException {
		portletURL.write(out, escapeXML);
	}

	public void addProperty(String key, String value) {
		portletURL.addProperty(key, value);
	}

	public void setProperty(String key, String value) {
		portletURL.setProperty(key, value);
	}

	/**
	 * Targeting another portlet is unavailable here; the method throws
	 * UnsupportedOperationException even though its signature declares Exception.
	 */
	public void setPortlet(String target) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}

	public IPortletURL addPortletURL(String url) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}

	/**
	 * Throws without touching anything, so the wrapped URL keeps its parameters;
	 * removePublicRenderParameter above is the only removal that reaches the URL.
	 */
	public void clearParameters() {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}

	public void clearState() {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}

	/**
	 * Base URL access is unsupported in both directions, since getBaseURL and setBaseURL both
	 * throw.
	 */
	public String getBaseURL() {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}

	public void removeParameter(String name) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");

	}

	public void removeParameter(String portletNamespace, String name) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");

	}

	public void setBaseURL(String baseURL) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}

	/**
	 * Only the two-argument setParameter forms delegate; the overloads taking an append flag or a
	 * portlet namespace throw instead of falling back to them.
	 */
	public void setParameter(String key, String value, boolean appendToExisting) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");

	}

	public void setParameter(String key, String[] values, boolean appendToExisting) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}

	public void setPortletLayout(String layoutId) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}	
	
	public void setPortletMethod(String portletMethod) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}

	public void setTargetAction(String actionId) { 
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");		
	}

	public void setTargetView(String pcaView) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}
	
	// portlet extensions
	public List getPortlets() { 
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}
	/**
	 * Namespace-qualified parameter setting throws too, so parameters can only be set for this
	 * URL's own portlet through the two-argument forms.
	 */
	public void setParameter(String portletNamespace,String key,String value,boolean appendToExisting) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}
	public void setParameter(String portletNamespace,String key,String[] values,boolean appendToExisting) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}
	public String getPortletNamespace( String portletTarget ) throws Exception {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
	}
    public void removeGlobalParameter(String name) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
    }
    public void setGlobalParameter(String key, String value) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");
    }       
    /**
     * Throws for render and action URLs alike; the flag is never read.
     */
    public void setAXSRFT(boolean isRenderUrl) {
		throw new  UnsupportedOperationException("Unable to use portlet url extensions");    	
    }

}
