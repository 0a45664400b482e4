package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;

/**
 * This class encapsulates information related to a specific variable usage.
 */
public class VariableInfo implements IVariableInfo {
	/**
	 * A plain holder with no checks. A null or empty name is stored as given, and new instances
	 * start disabled with all strings null.
	 */
	private boolean m_enabled;
	private String m_name;
	private String m_description;
	private String m_defaultValue;

	/**
	 * @see com.talrero.caf.rules.IVariableInfo#isEnabled()
	 */
	public boolean isEnabled() {
		return (m_enabled);
	}

	/**
	 * @see com.talrero.caf.rules.IVariableInfo#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) throws RuleException {
		// Stored as given with no checks; the declared RuleException is never thrown here.
		m_enabled = enabled;
	}

	/**
	 * @see com.talrero.caf.rules.IVariableInfo#getName()
	 */
	public String getName() {
		return (m_name);
	}

	/**
	 * @see com.talrero.caf.rules.IVariableInfo#setName(String)
	 */
	public void setName(String variableName) throws RuleException {
		m_name = variableName;
	}

	/**
	 * @see com.talrero.caf.rules.IVariableInfo#getDescription()
	 */
	public String getDescription() {
		return (m_description);
	}

	/**
	 * @see com.talrero.caf.rules.IVariableInfo#setDescription(String)
	 */
	public void setDescription(String variableDescription) throws RuleException {
		m_description = variableDescription;
	}

	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		return m_defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		m_defaultValue = defaultValue;
	}
}
