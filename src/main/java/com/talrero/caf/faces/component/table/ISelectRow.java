package com.talrero.caf.faces.component.table;

/**
 * This interface defines additional properties which are specific to the ones available on {@link javax.faces.component.UISelectMany}
 * and on {@link javax.faces.component.UISelectOne}.  Some properties needed to be overridden because they were not available on the super class.
 */
public interface ISelectRow {
	/**
	 * Gets the key sequence that activates this component.
	 * @return String
	 */
	abstract public String getAccesskey();

	/**
	 * Sets the key sequence that activates this component.
	 * @param accesskey String
	 */
	abstract public void setAccesskey(String accesskey);

	/**
	 * Get the flag indicating this component will be rendered disabled.
	 * @return boolean
	 */
	abstract public boolean isDisabled();

	/**
	 * Sets the flag indicating this component will be rendered disabled.
	 * @param disabled boolean true=disabled
	 */
	abstract public void setDisabled(boolean disabled);

	/**
	 * Gets the flag indicating if only options may be select.
	 * @return boolean true means more than one option may be selected
	 */
	abstract public boolean isMultiple();

	/**
	 * Sets the flag indicating if only options may be select.
	 * @param multiple boolean true means more than one option may be selected
	 */
	abstract public void setMultiple(boolean multiple);

	/**
	 * Gets the value of the tabindex attribute of this component.
	 * @return String
	 */
	abstract public String getTabindex();

	/**
	 * Sets the value of the tabindex attribute of this component.
	 * @param tabindex String
	 */
	abstract public void setTabindex(String tabindex);
}
