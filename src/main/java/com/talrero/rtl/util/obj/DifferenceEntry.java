package com.talrero.rtl.util.obj;

import java.io.Serializable;

/**
 * One changed property: its name, the value before and the value after the change.
 */
public class DifferenceEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Object oldValue;
	private final Object newValue;

	/**
	 * Neither value is checked: either may be null, and an array is stored as given.
	 */
	public DifferenceEntry(String name, Object oldValue, Object newValue) {
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getName() {
		return name;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
