/*
 * Converts a java.util.Map to a string and back through ListTools, and keeps a type number and the
 * region as saved component state. Both directions run base class validation first. Any failure,
 * including a value that is not a Map in getAsString, is raised through
 * getExceptionWithMsgAndCause with the same message keys. saveState and restoreState pass a
 * two-element array, so both must use the same order.
 */
package com.talrero.caf.faces.convert;

import com.talrero.caf.common.ListTools;

import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * converts a map to a string and back.
 */
public class MapConverter extends BaseConverter implements StateHolder {
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.Map";
	/**
	 * In the code shown, this is only written to the saved state and read back from it; conversion
	 * never uses it.
	 */
	protected int m_nType = 0;
	/**
	 * Map object converter.
	 * does something only if string value only if object is a java.util.Map
	 */
	public MapConverter() {
		super();
	}

	/**
	 * getAsObject
	 * @see javax.faces.convert.Converter#getAsObject(FacesContext, UIComponent, String)
	 */
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
		validateFromString(context, component, value);
		try {
			// Parse errors from ListTools are wrapped, so callers get a faces error message with
			// the original exception as its cause.
			return ListTools.stringToMap(value);
		} catch (Exception ex) {
			throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR,
					"error.invalid.parameter.short",
					"error.invalid.parameter.long", new Object[] { "value",
							getClass().getName() }, ex);
		}
	}

	/**
	 * getAsString
	 * @see javax.faces.convert.Converter#getAsString(FacesContext, UIComponent, Object)
	 */
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		validateFromObject(context, component, value);
		if (value instanceof Map) {
			return ListTools.mapToString( (Map) value);
		}
		// Reached for any value that is not a Map; the cause is null because nothing was thrown.
		throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR,
				"error.invalid.parameter.short",
				"error.invalid.parameter.long", new Object[] { "value",
						getClass().getName() }, null);
	}	
	
	/**
	 * saveState
	 * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext ctx) {
        Object[] values = new Object[2];
        // Index 0 holds the type and index 1 the region; restoreState reads them by the same
        // indices, so changing one order without the other breaks restoration.
        values[0] = new Integer(m_nType);
        values[1] = getRegion();
        return values;
	}

	/**
	 * restoreState
	 * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	public void restoreState(FacesContext ctx, Object state) {
        Object[] values = (Object[])state;
        m_nType = ((Integer) values[0]).intValue();
        setRegion( (String) values[1] );
	}

	/**
	 * Returned by isTransient and not part of the saved array, so it is not restored by
	 * restoreState.
	 */
	private boolean transientFlag = false;
	
	/**
	 * setTransient
	 * @see javax.faces.component.StateHolder#setTransient(boolean)
	 */
	public void setTransient(boolean bValue) {
		transientFlag = bValue;
	}

	/**
	 * isTransient
	 * @see javax.faces.component.StateHolder#isTransient()
	 */
	public boolean isTransient() {
		return transientFlag;
	}
	
}
