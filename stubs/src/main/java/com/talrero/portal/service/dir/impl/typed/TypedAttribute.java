/* Stand-in for the portal server's TypedAttribute (a principal attribute with its data type, the host the code runs inside): called members only. */
package com.talrero.portal.service.dir.impl.typed;

/** A named attribute value with its display name and data type. */
public class TypedAttribute
{
	private String dataType;
	private String displayName;
	private String name;
	private Object value;

	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
}
