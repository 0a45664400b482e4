package com.talrero.caf.faces.convert;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * The base class for converters
 * Handles the exception throwing as well as some utilities for converter
 * conversion. Can be extended to implement converters.
 */
public abstract class BaseConverter implements Converter {
	/**
	 * This is the static ID to identify the text
	 * used in the short message format for bad input parameters.
	 */
	public static final String BAD_PARAMETER_SHORT_ID = "error.invalid.parameter.short"; //$NON-NLS-1$
	/**
	 * This is the static ID to identify the text
	 * used in the short message format for bad input types.
	 */
	public static final String BAD_TYPE_SHORT_ID = "error.invalid.type.short"; //$NON-NLS-1$
	/**
	 * This is the static ID to identify the text
	 * used in the short message format for bad input strings.
	 */
	public static final String BAD_STRING_SHORT_ID = "error.invalid.string.short"; //$NON-NLS-1$
	/**
	 * This is the static id to identify the text
	 * used in the long message format for bad input parameters.
	 */
	public static final String BAD_PARAMETER_LONG_ID = "error.invalid.parameter.long"; //$NON-NLS-1$
	/**
	 * This is the static ID to identify the text in the long format.
	 * for bad types
	 */
	public static final String BAD_TYPE_LONG_ID = "error.invalid.type.long"; //$NON-NLS-1$
	/**
	 * This is the static ID to identify the text in the long format
	 * for bad input strings.
	 */
	public final static String BAD_STRING_LONG_ID = "error.invalid.string.long"; //$NON-NLS-1$

	/**
	 * This is an instance variable
	 * holding the locale to use for conversions.
	 * It has the default value null.
	 */
	protected Locale m_clientLocale = null;
	/**
	 * The instance variable giving a
	 * custom error message for conversions.
	 * The default is does not use custom messages.
	 */
	protected String m_CustomMessage = null;
	/**
	 * This indicates the CAF error message
	 * to be used. The default to displays CAF message first
	 * and then custom message if applicable.
	 */
	protected boolean m_bshowCAFErrorMsg = true;

	/**
	 * Validates the parameters passed to the from string method for validation.
	 * Throws a converter
	 * exception for invalid parameters.
	 * 
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @param component -
	 *            The component to which the converter values are associated.
	 * @param valueIn -
	 *            The object in the string format for validation.
	 * @throws ConverterException -
	 *             for invalid parameters.
	 */
	public void validateFromString(FacesContext context, UIComponent component, String valueIn) throws ConverterException {
		// valueIn is not checked here, so a null string reaches the CSV parsers, and any failure
		// there is reported by the caller's catch.
		if ((context == null)) {
			throw getBadInputMsg("context"); //$NON-NLS-1$
		}
		if ((component == null)) {
			throw getBadInputMsg("component"); //$NON-NLS-1$
		}
	}

	/**
	 * Validates the parameters passed to the from Object method for validation.
	 * Throws a converter
	 * exception for invalid parameters.
	 * 
	 * @param context -
	 *            The faces context in which the functional call is made.
	 * @param component -
	 *            The component to which the converter values are associated.
	 * @param valueIn -
	 *            The object in the string format for validation.
	 * @throws ConverterException -
	 *             for invalid parameters.
	 */
	public void validateFromObject(FacesContext context, UIComponent component, Object valueIn) throws ConverterException {
		if ((context == null)) {
			throw getBadCommonInputMsg("context"); //$NON-NLS-1$
		}
		if ((component == null)) {
			throw getBadCommonInputMsg("component"); //$NON-NLS-1$
		}
	}

	/**
	 * This is a common method to return
	 * an exception for bad parameter input to a converter.
	 * 
	 * @param sValParam -
	 *            The name of the bad parameter.
	 * @return ConverterException - The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	public ConverterException getBadCommonInputMsg(String sValParam) {
		Object[] args = new Object[] { sValParam, this.getClass().getName() };
		return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, args);
	}

	/**
	 * This is a common method to return
	 * an exception for a bad string parameter input to a converter.
	 * 
	 * @param sValParam -
	 *            The name of the bad parameter.
	 * @return ConverterException - The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	public ConverterException getBadInputMsg(String sValParam) {
		Object[] args = new Object[] { sValParam, this.getClass().getName() };
		return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, args);
	}

	/**
	 * This is a method to return an
	 * exception for a bad string parameter input to a converter.
	 * 
	 * @param sValParam -
	 *            The name of the bad parameter.
	 * @param ex -
	 *            The throwable object that is the cause of the exception.
	 * @return ConverterException - The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	public ConverterException getBadInputMsg(String sValParam, Throwable ex) {
		// Note the argument order differs from the one-argument overload: the class name comes
		// first, then the parameter name.
		Object[] args = new Object[] { this.getClass().getName(), sValParam };
		return getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID, BAD_PARAMETER_LONG_ID, args, ex);
	}

	/**
	 * This is a method to return an
	 * exception for a bad type input to a converter.
	 * 
	 * @param sValParam -
	 *            The name of the bad parameter.
	 * @param sValType -
	 *            The name of the bad type.
	 * @param saValCanCnvrt -
	 *            The values that can be typed.
	 * @return javax.faces.convert.ConverterException -
	 *         The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	public ConverterException getBadInputTypeMsg(String sValParam, String sValType, String saValCanCnvrt) {
		Object[] args = new Object[] { this.getClass().getName(), sValParam, sValType, saValCanCnvrt };
		return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_TYPE_SHORT_ID, BAD_TYPE_LONG_ID, args);
	}

	/**
	 * This is a method to return an
	 * exception for a bad string type input to a converter.
	 * 
	 * @param saValCanCnvrt -
	 *            The values that can be typed.
	 * @return javax.faces.convert.ConverterException -
	 *         The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	public ConverterException getBadInputStringTypeMsg(String saValCanCnvrt) {
		Object[] args = new Object[] { this.getClass().getName(), saValCanCnvrt };
		return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_STRING_SHORT_ID, BAD_STRING_LONG_ID, args);
	}

	/**
	 * This converts the default message
	 * using only the long message format for exceptions.
	 * 
	 * @param fmSeverity -
	 *            The severity of the exception.
	 * @param sLong -
	 *            The id of the long message.
	 * @param args -
	 *            The arguments used for formatting.
	 * @return ConverterException - The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	ConverterException getExceptionWithMsg(FacesMessage.Severity fmSeverity, String sLong, Object[] args) {
		// A null short id makes the detail message fall back to the summary, as shown below.
		return getExceptionWithMsgAndCause(fmSeverity, null, sLong, args, null);
	}

	/**
	 * This converts the default message
	 * for the short exception message.
	 * 
	 * @param fmSeverity -
	 *            The severity of the exception.
	 * @param sShort -
	 *            The id of the short message.
	 * @param sLong -
	 *            The id of the long message.
	 * @param args -
	 *            The arguments used for formatting.
	 * @return ConverterException - The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	ConverterException getExceptionWithMsg(FacesMessage.Severity fmSeverity, String sShort, String sLong, Object[] args) {
		return getExceptionWithMsgAndCause(fmSeverity, sShort, sLong, args, null);
	}

	/**
	 * This method converts the given string
	 * and arguments to an exception using the given severity, short format
	 * catalog messages and the optional throwable as the cause of the issue.
	 * 
	 * @param fmSeverity -
	 *            The severity of the exception.
	 * @param sShort -
	 *            The id of the short message.
	 * @param sLong -
	 *            The id of the long message.
	 * @param args -
	 *            The arguments used for formatting.
	 * @param ex -
	 *            The throwable object that is the cause of the exception. Can
	 *            be null.
	 * @return ConverterException - The resulting extension object with the
	 *         message mapped from the default locale.
	 */
	ConverterException getExceptionWithMsgAndCause(FacesMessage.Severity fmSeverity, String sShort, String sLong, Object[] args, Throwable ex) {

		// The short id feeds the detail text and the long id feeds the summary. When a custom
		// message is set and CAF messages are enabled, both are combined with the custom text
		// through the "custom.error" pattern.
		String sDetailMsg = null;
		String sSummaryMsg = null;

		if (m_CustomMessage != null) {
			if (m_bshowCAFErrorMsg) {
				if (sShort != null) {
					sDetailMsg = MessageFormat.format(ContextUtils.localizeMessage("custom.error"), //$NON-NLS-1$
							m_CustomMessage, ContextUtils.localizeMessage(sShort));
				}
				if (sLong != null) {
					sSummaryMsg = MessageFormat.format(ContextUtils.localizeMessage("custom.error"), //$NON-NLS-1$
							m_CustomMessage,
							MessageFormat.format(ContextUtils.localizeMessage(sLong),
									args));
				}
			} else {
				// With CAF messages turned off, the custom text replaces both summary and detail,
				// and args are ignored.
				sSummaryMsg = m_CustomMessage;
				sDetailMsg = m_CustomMessage;
			}
		} else {
			if (sShort != null) {
				sDetailMsg = MessageFormat.format(ContextUtils.localizeMessage("converter.error"), //$NON-NLS-1$
						ContextUtils.localizeMessage(sShort));
			}
			if (sLong != null) {
				sSummaryMsg = MessageFormat.format(ContextUtils.localizeMessage("converter.error"), //$NON-NLS-1$
						MessageFormat.format(ContextUtils.localizeMessage(sLong), args));
			}
		}
		// Guarantees a detail message whenever a summary exists, for example when only a long id
		// was given.
		if (sDetailMsg == null) {
			sDetailMsg = sSummaryMsg;
		}
		if (ex == null) {
			return new ConverterException(new FacesMessage(fmSeverity, sSummaryMsg, sDetailMsg));
		} else {
			return new ConverterException(new FacesMessage(fmSeverity, sSummaryMsg, sDetailMsg), ex);
		}
	}

	/**
	 * Sets the internal client locale
	 * from the given region string, or clears it for a blank region.
	 * 
	 * @param region -
	 *            The region from which the locale is taken.
	 */
	public void setRegion(String region) {

		// Blank or whitespace-only regions clear the locale, so getRegion then reports the server
		// default.
		if ((region != null) && (region.trim().length() >= 1)) {
			m_clientLocale = ConvertUtils.getLocalFromToString(region);
		} else {
			m_clientLocale = null;
		}
	}

	/**
	 * Get the client region
	 * as a locale string, or the default.
	 * 
	 * @return String - The region string as in a locale.
	 */
	public String getRegion() {
		if (m_clientLocale == null) {
			// Reports the server default when no region is set. Because of this, saveState stores
			// a concrete region rather than null, and restoring it pins the converter to that
			// locale.
			return Locale.getDefault().toString();
		} else {
			return m_clientLocale.toString();
		}
	}

	/**
	 * Gets the normalized user locale
	 * from the server for retrieving matched objects. Defaults to the one
	 * passed by the tag, or to the server default.
	 * 
	 * @param context -
	 *            The faces context for the thread.
	 * @return Locale - The resulting matched locale.
	 */
	protected Locale getClientLocale(FacesContext context) {
		// Precedence: first the region set explicitly, then the user locale from the context, then
		// the server default.
		Locale loc = m_clientLocale;
		if (loc == null) {
			loc = DateUtils.getUserLocale(context);
			if (loc == null) {
				loc = Locale.getDefault();
			}
		}
		return loc;
	}

	/**
	 * Gets the client time zone for use with the message formatter during
	 * conversion. If none found from the user profile, assumes the default one
	 * from the server.
	 * 
	 * @param context -
	 *            The faces context for the thread.
	 * @return TimeZone - The resulting client time zone object.
	 */
	protected TimeZone getClientTimeZone(FacesContext context) {

		TimeZone tzUser = DateUtils.getUserTimeZone(context);

		if (tzUser == null) {
			tzUser = TimeZone.getDefault();
		} else if (tzUser.getID().contains("GMT")) { //$NON-NLS-1$
			String tzID = tzUser.getID();
			if ((!tzID.contains("-")) && (!tzID.contains("+"))) { //$NON-NLS-1$ //$NON-NLS-2$
				tzUser = TimeZone.getDefault();
			}
		}

		return tzUser;
	}

	/**
	 * Determines if the given object is a valid
	 * string object.
	 * 
	 * @param obj -
	 *            The object to check.
	 * @return boolean - True if the object is a valid object.
	 */
	public boolean isStringObj(Object obj) {
		// The null check is redundant, since instanceof is already false for null. Whitespace-only
		// strings count as not valid.
		if ((obj instanceof String) && (((String) obj) != null) && (((String) obj).trim().length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Determines if the given string is valid.
	 * 
	 * @param sValue -
	 *            The string object to check.
	 * @return boolean - True if the string is not null or blank
	 */
	public boolean isValue(String sValue) {
		if ((sValue == null) || (sValue.trim().length() <= 0)) {
			return false;
		}
		return true;
	}

	/**
	 * This method sets the custom error message to show when failure occurs. If
	 * the input string is null, this clears the custom messaging and basic CAF
	 * messages are used.
	 * 
	 * @param sMsg -
	 *            The custom message to use.
	 */
	public void setCustomErrorMsg(String sMsg) {
		// A blank message is stored as null, which switches back to the standard messages.
		if ((sMsg != null) && (sMsg.trim().length() >= 1)) {
			m_CustomMessage = sMsg;
		} else {
			m_CustomMessage = null;
		}
	}

	/**
	 * Returns the current custom error message.
	 * 
	 * @return String - The current custom error message.
	 */
	public String getCustomErrorMsg() {
		return m_CustomMessage;
	}

	/**
	 * This method sets the CAF error message display
	 * flag when the custom error messages flag is set.
	 * 
	 * @param bShow -
	 *            The true or false flag to show the message if custom defined.
	 */
	public void setshowCAFErrorMsg(boolean bShow) {
		m_bshowCAFErrorMsg = bShow;
	}

	/**
	 * This returns the setting for the showCAFErrorMsg field.
	 * 
	 * @return -
	 *         The internal response.
	 */
	public boolean getshowCAFErrorMsg() {
		return m_bshowCAFErrorMsg;
	}

	/**
	 * Returns <code>true</code> if <code>value</code> is
	 * <code>null<code>
	 * or consists of white spaces only.
	 * 
	 * @param value -
	 *            The string value to check.
	 * @return boolean - <code>true</code> if <code>value</code> is
	 *         <code>null<code>
	 *         or consists of white spaces only.
	 */
	protected boolean isBlankValue(String value) {
		return value == null || value.trim().length() == 0;
	}
}
