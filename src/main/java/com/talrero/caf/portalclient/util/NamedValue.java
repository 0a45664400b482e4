package com.talrero.caf.portalclient.util;

/**
 * Pair of a name and a value. Both can be changed after construction. By
 * default, the name and the value are set to null. Instances compare by name,
 * ignoring case.
 */
public class NamedValue implements Comparable {
	/** The name of the pair. */
	private String m_Name = null;

	/** The value of the pair. */
	private Object m_Value = null;

	/** Default constructor */
	public NamedValue() {
		super();
	}

	/**
	 * @param Name
	 *            The name of the pair.
	 * @param Value
	 *            The value of the pair.
	 */
	public NamedValue(String Name, Object Value) {
		m_Name = Name;
		m_Value = Value;
	}

	/**
	 * Gives a hashcode number based on the name
	 * 
	 * @return Hashcode value
	 */
	public int hashCode() {
		// Uses the name as is, with case, so names differing only in case usually give different
		// hashes. A null name gives 0.
		if (m_Name != null)
			return m_Name.hashCode();
		else
			return 0;
	}

	/**
	 * A non-NamedValue argument always sorts first (-1). The names of both this pair and the other
	 * must be non-null.
	 */
	public int compareTo(Object object) {
		if (object instanceof NamedValue) {
			NamedValue other = (NamedValue) object;
			return m_Name.compareToIgnoreCase(other.getName());
		}
		return -1;
	}

	/**
	 * Gives a string representation
	 * 
	 * @return String representation
	 */
	public String toString() {
		// No separator is added, and null parts print as "null". For example, name "a" with value
		// 5 gives "a5".
		return m_Name + m_Value;
	}

	@Override
	protected void finalize() throws Throwable {
		m_Name = null;
		m_Value = null;
		super.finalize();
	}

	/**
	 * @param Name
	 *            The name of the pair.
	 */
	public void setName(String Name) {
		m_Name = Name;
	}

	/**
	 * @return The name is a string.
	 */
	public String getName() {
		return m_Name;
	}

	/**
	 * @param Value
	 *            The value of the pair.
	 */
	public void setValue(Object Value) {
		m_Value = Value;
	}

	/**
	 * @return The value is an object.
	 */
	public Object getValue() {
		return m_Value;
	}
}
