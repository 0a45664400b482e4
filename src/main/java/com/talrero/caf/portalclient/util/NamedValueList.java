/*
 * Keeps named values in insertion order in a list and also maps each name to its value. Every add
 * goes through add(NamedValue), which appends to the list and puts into the map; both collections
 * are created on first use. Only the list drives toString and sort, so output follows insertion
 * order until sort reorders it by name.
 */
package com.talrero.caf.portalclient.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Ordered list of named values, also kept in a map by name.
 */
public class NamedValueList {
	private ArrayList m_arrayList = null;
	/**
	 * Keyed by name, so a repeated name replaces the earlier value here while the list keeps both
	 * entries.
	 */
	private HashMap m_hashMap = null;

	/**
	 * Leaves both collections null; getArrayList and getHashMap create them on first use.
	 */
	public NamedValueList() {
	}

	public NamedValueList(int initialEntries) {
		m_arrayList = new ArrayList(initialEntries);
		m_hashMap = new HashMap(initialEntries);
	}

	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}

	/**
	 * Drops both collections instead of just emptying them, so a later add rebuilds them through
	 * the lazy getters.
	 */
	public void clear() {
		if (m_arrayList != null) {
			m_arrayList.clear();
			m_arrayList = null;
		}
		if (m_hashMap != null) {
			m_hashMap.clear();
			m_hashMap = null;
		}
	}

	private ArrayList getArrayList() {
		if (m_arrayList == null) {
			m_arrayList = new ArrayList();
		}
		return m_arrayList;
	}

	private HashMap getHashMap() {
		if (m_hashMap == null) {
			m_hashMap = new HashMap();
		}
		return m_hashMap;
	}

	public void add(String name, Object value) {
		this.add(new NamedValue(name, value));
	}

	public void add(String name, long value) {
		this.add(new NamedValue(name, new Long(value)));
	}

	public void add(String name, int value) {
		this.add(new NamedValue(name, new Integer(value)));
	}

	public void add(String name, boolean value) {
		this.add(new NamedValue(name, new Boolean(value)));
	}

	public void add(String name, double value) {
		this.add(new NamedValue(name, new Double(value)));
	}

	/**
	 * Adding x=1 then x=2 gives two list entries but maps x to 2.
	 */
	public void add(NamedValue namedValue) {
		getArrayList().add(namedValue);
		getHashMap().put(namedValue.getName(), namedValue.getValue());
	}

	/**
	 * Each entry prints as its name directly followed by its value, with a newline between entries
	 * and none after the last.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		NamedValue namedValue = null;
		java.util.Iterator iterator = getArrayList().iterator();

		while (iterator.hasNext()) {
			namedValue = (NamedValue) iterator.next();
			buffer.append(namedValue);
			if (iterator.hasNext()) {
				buffer.append("\n");
			}
		}// endwhile

		return buffer.toString();

	}

	/**
	 * tabAdd("count", 5) stores the name "\t count: ", so it prints as a tab, a space, then count:
	 * 5.
	 */
	public void tabAdd(String name, Object value) {
		this.add("\t " + name + ": ", value);
	}

	public void tabAdd(String name, boolean value) {
		this.add("\t " + name + ": ", value);
	}

	public void tabAdd(String name, long value) {
		this.add("\t " + name + ": ", value);
	}

	public void tabAdd(String name, int value) {
		this.add("\t " + name + ": ", value);
	}

	public void tabAdd(String name, double value) {
		this.add("\t " + name + ": ", value);
	}

	public void tabsAdd(String name, Object value) {
		this.add("\t\t " + name + ": ", value);
	}

	public void tabsAdd(String name, String itemName, Collection collection) {
	}

	/**
	 * Reorders only the list, using NamedValue's case-insensitive name comparison; the map keeps
	 * no order.
	 */
	public void sort() {
		Collections.sort(getArrayList());
	}

}
