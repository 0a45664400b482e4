package com.talrero.caf.faces.convert;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * This class implements a converter
 * to convert string collections to a given object type.
 * The formats passed accept a CSV string with no delimiters such as []* and
 * can be used to identify a type to apply to the collection.
 */
public class CollectionConverter extends BaseConverter implements StateHolder {

	/**
	 * This is the ID to identify
	 * the converter.
	 */
	public final static String CONVERTER_ID = "com.talrero.caf.faces.converter.Collection"; //$NON-NLS-1$

	/**
	 * Identifies the element type used when converting. The default is string.
	 * Options include booleans, strings, ints, longs, floats, shorts, bytes
	 * and doubles.
	 */
	protected int m_nType = 0;

	/**
	 * Called Internally by the JSF framework as a method to
   * convert a request string parameter value to an object value.
	 * The result is a list of values of the configured type.
	 * 
	 * @see javax.faces.convert.Converter#getAsObject(FacesContext, UIComponent,
	 *      String)
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @param component -
	 *            The component to which the converter values are associated.
	 * @param valueIn -
	 *            The string value from which to convert the object.
	 * @return Object - The resulting converted object
	 * @throws ConverterException -
	 *             for invalid parameters
	 */
	public Object getAsObject(FacesContext context, UIComponent component, String valueIn) {
		// Same type dispatch as ArrayConverter, but the result is boxed element by element into an
		// ArrayList. For example, int type with "1,2" gives [Integer 1, Integer 2].
		validateFromString(context, component, valueIn);

		try {
			Object objArray = null;

			ArrayList aList = new ArrayList();

			// Get the array of values
			switch (m_nType) {
			case 1:
				objArray = StringTools.getIntArrayFromCsv(valueIn);
				break;
			case 2:
				objArray = StringTools.getLongArrayFromCsv(valueIn);
				break;
			case 3:
				objArray = StringTools.getDoubleArrayFromCsv(valueIn);
				break;
			case 4:
				objArray = StringTools.getByteArrayFromCsv(valueIn);
				break;
			case 5:
				objArray = StringTools.getFloatArrayFromCsv(valueIn);
				break;
			case 6:
				objArray = StringTools.getShortArrayFromCsv(valueIn);
				break;
			case 7:
				objArray = StringTools.getBooleanArrayFromCsv(valueIn);
				break;
			default:
				objArray = StringTools.getArrayFromCsvString(valueIn);
				break;
			}
			// Populate the list
			for (int i = 0; i < Array.getLength(objArray); i++) {
				// Array.get boxes primitive elements, so the list holds wrapper objects such as
				// Integer.
				aList.add(Array.get(objArray, i));
			}

			return aList;
		} catch (Exception ex) {
			throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, new Object[] { "value",
					this.getClass().getName() }, ex); // $NON-NLS-1$

		}
	}

	/**
	 * Called Internally by the JSF framework as a method to
   * convert a request object
   * value to an string response for encoding. This converter expects a
	 * collection.
	 * 
	 * @see javax.faces.convert.Converter#getAsString(FacesContext, UIComponent,
	 *      Object)
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @param component -
	 *            The component to which the converter values are associated.
	 * @param valueIn -
	 *            The object from which to convert the string.
	 * @return String - The resulting converted object
	 * @throws ConverterException -
	 *             for invalid parameters
	 */
	public String getAsString(FacesContext context, UIComponent component, Object valueIn) {

		validateFromObject(context, component, valueIn);

		// A null value is not a Collection, so it also gets the bad-parameter exception.
		if (valueIn instanceof Collection) {
			return ListTools.collectionToString((Collection) valueIn);
		} else {
			throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, new Object[] { "value",
					this.getClass().getName() }, null); // $NON-NLS-1$
		}
	}

	/**
	 * This is called internally by the
   * JSF framework to configure the type of the converter.
	 * 
	 * @param sType -
	 *            The type that this converter is to convert. For set service
	 *            only.
	 */
	public void setConvertType(String sType) {
		// A null type, or one matching the localized "string" name, selects the default String
		// handling.
		if ((sType == null) || (getTypeMatch("collection.converter.type.string", sType))) { //$NON-NLS-1$
			m_nType = 0;
			return;
		}
		// Names are matched against localized catalog text and ignoring case. A name that matches
		// nothing leaves the previous type unchanged.
		if (getTypeMatch("collection.converter.type.int", sType)) { //$NON-NLS-1$
			m_nType = 1;
		} else if (getTypeMatch("collection.converter.type.long", sType)) { //$NON-NLS-1$
			m_nType = 2;
		} else if (getTypeMatch("collection.converter.type.double", sType)) { //$NON-NLS-1$
			m_nType = 3;
		} else if (getTypeMatch("collection.converter.type.byte", sType)) { //$NON-NLS-1$
			m_nType = 4;
		} else if (getTypeMatch("collection.converter.type.float", sType)) { //$NON-NLS-1$
			m_nType = 5;
		} else if (getTypeMatch("collection.converter.type.short", sType)) { //$NON-NLS-1$
			m_nType = 6;
		} else if (getTypeMatch("collection.converter.type.boolean", sType)) { //$NON-NLS-1$
			m_nType = 7;
		}
	}

	/**
	 * This is called internally by the
   * JSF framework to retrieve the type of converter used.
	 * 
	 * @return String - The resulting type that this converter is to convert.
	 *         For get service only.
	 */
	public String getConvertType() {
		// Unknown codes fall back to the string type name, matching the default branch in the
		// converters.
		if (m_nType == 0) {
			return ContextUtils.localizeMessage("collection.converter.type.string"); //$NON-NLS-1$
		}
		if (m_nType == 1) {
			return ContextUtils.localizeMessage("collection.converter.type.int"); //$NON-NLS-1$
		}
		if (m_nType == 2) {
			return ContextUtils.localizeMessage("collection.converter.type.long"); //$NON-NLS-1$
		}
		if (m_nType == 3) {
			return ContextUtils.localizeMessage("collection.converter.type.double"); //$NON-NLS-1$
		}
		if (m_nType == 4) {
			return ContextUtils.localizeMessage("collection.converter.type.byte"); //$NON-NLS-1$
		}
		if (m_nType == 5) {
			return ContextUtils.localizeMessage("collection.converter.type.float"); //$NON-NLS-1$
		}
		if (m_nType == 6) {
			return ContextUtils.localizeMessage("collection.converter.type.short"); //$NON-NLS-1$
		}
		if (m_nType == 7) {
			return ContextUtils.localizeMessage("collection.converter.type.boolean"); //$NON-NLS-1$
		}
		return ContextUtils.localizeMessage("collection.converter.type.string"); //$NON-NLS-1$
	}

	/**
	 * This method compares the input string, ignoring case,
	 * with the localized catalog message for the given message ID.
	 * 
	 * @param sLocalMsg -
	 *            The id of the message in the catalog.
	 * @param sType -
	 *            The string to compare in any locale.
	 */
	boolean getTypeMatch(String sLocalMsg, String sType) {
		return (ContextUtils.localizeMessage(sLocalMsg)).equalsIgnoreCase(sType);
	}

	/**
	 * Called internally by the JSF framework
   * to save the state of the converter.
	 * 
	 * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @return Object - The state object to restore within the framework.
	 */
	public Object saveState(FacesContext context) {
		// The state layout is {Integer type, region string}, and restoreState reads it in the same
		// order. Changing one means changing both.
		Object[] values = new Object[2];
		values[0] = new Integer(m_nType);
		values[1] = getRegion();
		return values;
	}

	/**
	 * Called internally by the JSF framework
   * to restore the state that was set above.
	 * 
	 * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext,
	 *      java.lang.Object)
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @param state -
	 *            The state variable to restore.
	 */
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		m_nType = ((Integer) values[0]).intValue();
		// setRegion turns the saved string back into a locale. A null or blank string clears it.
		setRegion((String) values[1]);

	}

	private boolean transientFlag = false;

	/**
	 * Called internally by the JSF framework
   * to set the transient flag.
	 * 
	 * @see javax.faces.component.StateHolder#setTransient(boolean)
	 * @param bValue -
	 *            The boolean flag state as transient to the call.
	 */
	public void setTransient(boolean bValue) {
		this.transientFlag = bValue;
	}

	/**
	 * Called internally by the JSF framework
   * to know of the transient state as a transient variable.
	 * 
	 * @see javax.faces.component.StateHolder#isTransient()
	 * @return Boolean - The boolean flag stating if the bean is transient.
	 */
	public boolean isTransient() {
		return transientFlag;
	}
}
