package com.talrero.rtl.util.obj;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The differences between two states of an object, given as maps of property
 * name to value: one {@link DifferenceEntry} for each property whose value
 * differs (a property missing on one side counts as null).
 */
public class DifferenceMap implements Iterable<DifferenceEntry>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, DifferenceEntry> entries = new LinkedHashMap<String, DifferenceEntry>();

	/**
	 * Compares the old and the new property values.
	 */
	public DifferenceMap(Map<String, ?> oldValues, Map<String, ?> newValues) {
		// Old names come first, then names only in the new map, so entries keep that order. A name
		// in both maps is compared once.
		Set<String> names = new LinkedHashSet<String>(oldValues.keySet());
		names.addAll(newValues.keySet());
		for (String name : names) {
			Object oldValue = oldValues.get(name);
			Object newValue = newValues.get(name);
			// deepEquals compares arrays by content, so an equal array in a new instance is no
			// change. Two nulls are equal, so a name missing on both sides or null on both gives
			// no entry.
			if (!Objects.deepEquals(oldValue, newValue)) {
				entries.put(name, new DifferenceEntry(name, oldValue, newValue));
			}
		}
	}

	/**
	 * Returns the entries of the changed properties.
	 */
	@Override
	public Iterator<DifferenceEntry> iterator() {
		return entries.values().iterator();
	}
}
