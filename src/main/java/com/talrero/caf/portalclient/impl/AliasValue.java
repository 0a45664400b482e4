/*
 * Serializable holder of six public fields, set one at a time after the empty constructor or
 * together through the full one; it has no equals or hashCode, so instances compare by identity.
 */
package com.talrero.caf.portalclient.impl;

import java.io.Serializable;

public class AliasValue implements Serializable {
	private static final long serialVersionUID = 4429926884108764154L;
	
	public String params;
	public boolean system;
	public URI targetID;
	public int type;
	public URI uri;
	public String value;
	
	public AliasValue() {}
	
	public AliasValue(String params, boolean system, URI targetID, int type, URI uri, String value) {
		this.params = params;
		this.system = system;
		this.targetID = targetID;
		this.type = type;
		this.uri = uri;
		this.value = value;
	}		
}
