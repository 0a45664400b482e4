package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;

import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * A default <code>IUpdateableContentProvider</code> implementation
 * wrapping a <code>Map</code>.
 */
public class MapContentProvider implements IContentProvider, IUpdateableContentProvider {
	//
	// Instance members
	//
	
	/**
	 * Gets the <code>Map</code> wrapped by this <code>MapContentProvider</code>
	 * instance.
	 */
	protected Map<Object,Object> m_map;
	
	//
	// Construction
	//
	
	/**
	 * Creates a new <code>MapContentProvider</code>.
	 */
	public MapContentProvider(Map<?,?> m) {
		m_map = (Map<Object,Object>)m;
	}
	
	//
	// Public methods
	//
	
	/**
	 * String representation is the same as the wrapped <code>Map</code>.
	 */
	@Override
	public String toString() {
		return m_map != null ? m_map.toString() : "null";
	}
	
	//
	// IContentProvider interface
	//
	
	public Object[] getPropertyKeys() {
		// Every map key is exposed as a property; a null map fails here and in the other
		// accessors, though toString allows it.
		return m_map.keySet().toArray();
	}
	
	/**
	 * If the wrapped <code>Map</code> contains an entry for the specified 
	 * <code>propertyKey</code> with a non-null value, then this method 
	 * returns the type of that object.  If the entry's value is
	 * <code>null</code>, this method returns <code>null</code>; if the map
	 * contains no entry for <code>propertyKey</code>, a
	 * <code>PropertyNotFoundException</code> is thrown.
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		// A key mapped to null counts as present, so it returns a null type rather than throwing.
		if (!m_map.containsKey(propertyKey))
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString() : "null");
		Object property = getValue(propertyKey);
		if (property == null)
			return null;
		return property.getClass();
	}    	

	/**
	 * Gets the property value from the underlying <code>Map</code>.
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		// Missing keys return null instead of throwing, unlike getType.
		return m_map.get(propertyKey);
	}

	/**
	 * Tests for a key entry in the underlying <code>Map</code>.
	 */
	public boolean hasProperty(Object propertyKey) {
		return m_map.containsKey(propertyKey);
	}

	/**
	 * Returns <code>false</code> always.
	 */
	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		return false;
	}

	//
	// IUpdateableContentProvider interface
	//
	
	/**
	 * Sets the property value for the specified <code>propertyKey</code>.
	 */
	public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
		// Any key may be added, since isReadOnly is always false and no existence check is made.
		m_map.put(propertyKey, value);
	}

}
