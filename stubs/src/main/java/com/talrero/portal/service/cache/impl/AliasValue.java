/* Stand-in for the portal server's AliasValue (what an alias resolves to, the host the code runs inside): called members only. */
package com.talrero.portal.service.cache.impl;

/** An alias and the thing it names. */
public class AliasValue
{
	private String params;
	private boolean system;
	private String targetID;
	private int type;
	private String uri;
	private String value;

	public String getParams() { return params; }
	public void setParams(String params) { this.params = params; }
	public boolean isSystem() { return system; }
	public void setSystem(boolean system) { this.system = system; }
	public String getTargetID() { return targetID; }
	public void setTargetID(String targetID) { this.targetID = targetID; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getUri() { return uri; }
	public void setUri(String uri) { this.uri = uri; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
