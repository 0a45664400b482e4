/*
 * Holds session state in memory. Attributes live in a map created on the first non-null
 * setAttribute, the creation time is taken at construction, and the id is the text of a
 * SecureRandom double in [0,1) unless setId replaces it. There is no expiry: the last access time
 * equals the creation time, the maximum inactive interval is reported as -1, and setting it does
 * nothing. invalidate just calls release, which clears the attributes and nulls the id, context
 * and creation time. The object keeps working afterwards, because setAttribute builds a new map,
 * and the getValue/putValue family delegates to the attribute methods.
 */
package com.talrero.caf.faces.context.inproc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class InprocServletSession
implements   HttpSession {
	protected ServletContext m_servletContext;
	protected Map<String,Object> m_attributes;
	protected long m_creationTime = System.currentTimeMillis ();
	protected String m_id = String.valueOf (new SecureRandom ().nextDouble ());

	public void release () {
		m_servletContext = null;
		if  (m_attributes != null) m_attributes.clear ();
		m_attributes = null;
		m_creationTime = 0;
		m_id = null;
	}
	public Object getAttribute (String name) {
		Map<String,Object> attributes = getAttributes ();
		if  (attributes != null) {
			return attributes.get (name);
		}
		return null;
	}
	public Enumeration<String> getAttributeNames () {
		Map<String,Object> attributes = getAttributes ();
		if  (attributes != null) {
			// Copies the keys, so attributes may be removed while enumerating.
			return Collections.enumeration (new ArrayList<String> (attributes.keySet ()));
		}
		return Collections.emptyEnumeration ();
	}
	public long getCreationTime () {
		return m_creationTime;
	}
	public String getId () {
		return m_id;
	}
	public long getLastAccessedTime () {
		return m_creationTime;
	}
	public int getMaxInactiveInterval () {
		return -1;
	}
	public ServletContext getServletContext () {
		// Created on the first call unless one was given to setServletContext; after release, a
		// fresh one is made again.
		if  (m_servletContext == null) {
			m_servletContext = new InprocServletContext ();
		}
		return m_servletContext;
	}
	@Deprecated
	public HttpSessionContext getSessionContext () {
		return null;
	}
	public Object getValue (String name) {
		return getAttribute (name);
	}
	public String[] getValueNames () {
		ArrayList<String>names = Collections.list (getAttributeNames ());
		return names.toArray (new String[names.size ()]);
	}
	public void invalidate () {
		release ();
	}
	public boolean isNew () {
		return false;
	}
	public void putValue (String name, Object value) {
		setAttribute (name, value);
	}
	public void removeAttribute (String name) {
		Map<String,Object> attributes = getAttributes ();
		if  (attributes != null) {
			attributes.remove (name);
		}
	}
	public void removeValue (String name) {
		removeAttribute (name);
	}
	public void setAttribute (String name, Object value) {
		// A null value removes the attribute instead of storing null.
		if  (value == null) {
			removeAttribute (name);
			return;
		}
		Map<String,Object> attributes = getAttributes ();
		if  (attributes == null) {
			attributes = new HashMap<String,Object> (16);
			setAttributes (attributes);
		}
		attributes.put (name, value);
	}
	public void setMaxInactiveInterval (int ms) {
	}

	// convenience methods
	
	public void setServletContext (ServletContext servletContext) {
		m_servletContext = servletContext;
	}
	public Map<String,Object> getAttributes () {
		return m_attributes;
	}
	public void setAttributes (Map<String,Object> attributes) {
		m_attributes = attributes;
	}
	public void setId (String id) {
		m_id = id;
	}
}
