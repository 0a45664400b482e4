/*
 * Supplies the value, label and display attributes of one selectable option.
 */
package com.talrero.caf.faces.data;

public interface ISelectItemProvider {

	public Object getValue();

	public String getLabel();

	public String getDescription();

	public boolean isDisabled();

	public String getStyle();

	public String getIcon();

	public boolean isEscape();

}
