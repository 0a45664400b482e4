package com.talrero.caf.faces.convert;

import com.talrero.caf.common.StringTools;

import java.lang.reflect.Array;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * This class adds a converter to convert array strings to a given array type.
 * The formats passed accept a CSV string with no array delimiters.
 * Extends the base converter class.
 */
public class ArrayConverter extends CollectionConverter {
	/**
	 * This is the ID to identify
	 * the converter.
	 */
	public final static String CONVERTER_ID = "com.talrero.caf.faces.converter.Array";

	/**
	 * Called Internally by the JSF framework as a method to
   * convert a request string parameter value to an object value.
	 * This is used to parse array objects.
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
		Object result;

		validateFromString(context, component, valueIn);

		try {
			// m_nType codes come from setConvertType, where 1 is int, 2 long, 3 double, 4 byte, 5
			// float, 6 short and 7 boolean. Any other value falls to default and yields a String
			// array.
			switch (m_nType) {
			case 1:
				result = StringTools.getIntArrayFromCsv(valueIn);
				break;
			case 2:
				result = StringTools.getLongArrayFromCsv(valueIn);
				break;
			case 3:
				result = StringTools.getDoubleArrayFromCsv(valueIn);
				break;
			case 4:
				result = StringTools.getByteArrayFromCsv(valueIn);
				break;
			case 5:
				result = StringTools.getFloatArrayFromCsv(valueIn);
				break;
			case 6:
				result = StringTools.getShortArrayFromCsv(valueIn);
				break;
			case 7:
				result = StringTools.getBooleanArrayFromCsv(valueIn);
				break;
			default:
				result = StringTools.getArrayFromCsvString(valueIn);
			}
		} catch (Exception ex) {
			// Any parse failure, for example a non-numeric item with an int type, is rethrown as a
			// ConverterException with the original cause kept.
			throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, new Object[] { "value",
					this.getClass().getName() }, ex);
		}
		return result;
	}

	/**
	 * Called Internally by the JSF framework as a method to
   * convert a request object value to an string response for encoding. This
	 * converter expects array objects to be passed to it.
	 *        
	 * @see javax.faces.convert.Converter#getAsString(FacesContext, UIComponent,
	 *      Object)
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @param component -
	 *            The component to which the converter values are associated.
	 * @param valueIn -
	 *            The array object from which to generate a CSV string.
	 * @return String - The resulting string
	 * @throws ConverterException -
	 *             for invalid parameters
	 */
	public String getAsString(FacesContext context, UIComponent component, Object valueIn) {
		String result;

		validateFromObject(context, component, valueIn);

		try {
			// An empty array encodes as null, not as an empty string. Array.getLength throws for a
			// non-array value, and that is caught below as a bad parameter.
			if (Array.getLength(valueIn) <= 0) {
				result = null;
			} else if (valueIn instanceof String[]) {
				result = StringTools.toCsv((String[]) valueIn);
			} else if (valueIn instanceof int[]) {
				result = StringTools.toCsv((int[]) valueIn);
			} else if (valueIn instanceof long[]) {
				result = StringTools.toCsv((long[]) valueIn);
			} else if (valueIn instanceof double[]) {
				result = StringTools.toCsv((double[]) valueIn);
			} else if (valueIn instanceof float[]) {
				result = StringTools.toCsv((float[]) valueIn);
			} else if (valueIn instanceof short[]) {
				result = StringTools.toCsv((short[]) valueIn);
			} else if (valueIn instanceof boolean[]) {
				result = StringTools.toCsv((boolean[]) valueIn);
			} else if (valueIn instanceof byte[]) {
				// Must stay after the primitive checks, because String[] and other reference
				// arrays also match Object[].
				result = StringTools.toCsv((byte[]) valueIn);
			} else if (valueIn instanceof Object[]) {
				result = StringTools.toCsv((Object[]) valueIn);
			} else {
				// Kept for completeness; every array is either a primitive array or an Object[],
				// so a value that reaches this point has already passed the getLength check as an
				// array.
				result = null;
			}
		} catch (Exception ex) {
			throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, new Object[] { "value",
					this.getClass().getName() }, ex); // $NON-NLS-1$
		}
		return result;
	}
}
