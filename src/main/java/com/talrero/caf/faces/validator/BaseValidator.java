package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.text.MessageFormat;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * BaseValidator implementation.
 *
 */
public class BaseValidator implements Validator, StateHolder
{

    /**
     * bundle key for a short form of bad parameter message.
     */
    public static final String BAD_PARAMETER_SHORT_ID = "error.invalid.parameter.short";

    /**
     * bundle key for a short form of bad attribute type message.
     */
    public static final String BAD_TYPE_SHORT_ID = "error.invalid.type.short";

    /**
     * bundle key for a short form of invalid string message.
     */
    public static final String BAD_STRING_SHORT_ID = "error.invalid.string.short";

    /**
     * bundle key for a long form of bad parameter message.
     */
    public static final String BAD_PARAMETER_LONG_ID = "error.invalid.parameter.long";

    /**
     * bundle key for a long form of bad attribute type message.
     */
    public static final String BAD_TYPE_LONG_ID = "error.invalid.type.long";

    /**
     * bundle key for a long form of invalid string message.
     */
    public static final String BAD_STRING_LONG_ID = "error.invalid.string.long";

    /**
     * bundle key for a simple form of over max value.
     */
    public static final String OVER_MAX_MESSAGE_ID = "validator.error.value.max";

    /**
     * bundle key for a simple form of under min value.
     */
    public static final String UNDER_MIN_MESSAGE_ID = "validator.error.value.min";

    /**
     * bundle key for a simple form of outside of the min and max values.
     */
    public static final String MIN_MAX_MESSAGE_ID = "validator.error.value.min_max";

    /**
     * bundle key for a simple form of empty value for the value converter.
     */
    public static final String EMPTY_MESSAGE_ID = "validator.error.value.empty";

    /**
     * bundle key for a simple form of NULL pattern for the value converter.
     */
    public static final String NULL_PATTERN_MESSAGE_ID = "validator.error.pattern.null";

    /**
     * Client-specific locale.
     */
    protected Locale m_clientLocale = null;

    /**
     * flag to indicate whether this Validator alwaysuses the CAF messages or custom message.
     */
    protected boolean m_bShowCAFErrorMsg;

    /**
     * Custom message for the Validator.
     */
    protected String m_CustomMessage = null;

    /**
     * Is this instance transient.
     */
    protected boolean m_bTransient = false;

    /**
     * @see javax.faces.validator.Validator#validate(javax.faces.context.FacesContext,
     *      javax.faces.component.UIComponent, Object)
     */
    public void validate(FacesContext context, UIComponent component, Object value)
            throws ValidatorException
    {
        // Subclasses call this first. A null context, component or value is rejected with the
        // bad-parameter message, naming the argument.
        if (context == null)
        {
            throw getBadInputMsg("context");
        }

        if (component == null)
        {
            throw getBadInputMsg("component");
        }

        if (value == null)
        {
            throw getBadInputMsg("value");
        }
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages, using a default string.
     *
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getBadInputMsg(String sValParam)
    {
        // Message arguments: {0} is this validator's class name and {1} is the rejected parameter
        // name.
        Object[] args = { getClass().getName(), sValParam };
        return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID,
                BAD_PARAMETER_LONG_ID, args);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     * Set the exception cause.
     *
     * @param sValParam
     *            Parameter name for "Bad Input" message (i.e. "context", "value", "component", etc.)
     * @param ex
     *            Exception cause
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getBadInputMsg(String sValParam, Throwable ex)
    {
        Object[] args = { getClass().getName(), sValParam };
        return getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR, BAD_PARAMETER_SHORT_ID,
                                            BAD_PARAMETER_LONG_ID, args, ex);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @param sValParam
     *            Parameter for bad type error
     * @param sValType
     *            Type name to bad value
     * @param saValCanCnvrt
     *            String that contains one or more names of classes to convert
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getBadInputTypeMsg(String sValParam, String sValType,
            String saValCanCnvrt)
    {
        Object[] args = { getClass().getName(), sValParam, sValType, saValCanCnvrt };
        return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_TYPE_SHORT_ID,
                BAD_TYPE_LONG_ID, args);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @param saValCanCnvrt
     *            String that contains one or more names of classes to convert
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getBadInputStringTypeMsg(String saValCanCnvrt)
    {
        Object[] args = { getClass().getName(), saValCanCnvrt };
        return getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, BAD_STRING_SHORT_ID,
                BAD_STRING_LONG_ID, args);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @param sVal
     *            Value to be logged in the message using {0}
     * @param sMaxVal
     *            Maximum value to be logged in the message using {1}
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getOverMaxMsg(String sVal, String sMaxVal)
    {
        Object[] args = { sVal, sMaxVal };
        // Only the long key is given. It becomes the summary, and the detail falls back to that
        // same text.
        return getExceptionWithMsg(FacesMessage.SEVERITY_WARN, null, OVER_MAX_MESSAGE_ID, args);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @param sVal
     *            Value to be logged in the message using {0}
     * @param sMinVal
     *            Minimum value to be logged in the message using {1}
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getUnderMinMsg(String sVal, String sMinVal)
    {
        Object[] args = { sVal, sMinVal };
        // This overload passes its key as the long (summary) key, with no short key.
        return getExceptionWithMsg(FacesMessage.SEVERITY_WARN, UNDER_MIN_MESSAGE_ID, args);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @param sVal
     *            Value to be logged in the message using {0}
     * @param sMinVal
     *            Minimum value to be logged in the message using {1}
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getMinMaxErrorMsg(String sVal, String sMinVal)
    {
        Object[] args = { sVal, sMinVal };
        return getExceptionWithMsg(FacesMessage.SEVERITY_WARN, MIN_MAX_MESSAGE_ID, args);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getEmptyMsg()
    {
        return getExceptionWithMsg(FacesMessage.SEVERITY_WARN, EMPTY_MESSAGE_ID);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     * No cause is associated with the exception.
     *
     * @param fmSeverity
     *            Severity of the exception to be constructed
     * @param sShort
     *            Exception key associated with the short form
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getExceptionWithMsg(FacesMessage.Severity fmSeverity, String sShort)
    {
        // The single key is passed as the long key, so it becomes the summary and the detail
        // repeats it.
        return getExceptionWithMsgAndCause(fmSeverity, null, sShort, null, null);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     * No cause is associated with the exception.
     *
     * @param fmSeverity
     *            Severity of the exception to be constructed
     * @param sShort
     *            Exception key associated with the short form
     * @param sLong
     *            Exception key associated with the long form (is used as summary message)
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getExceptionWithMsg(FacesMessage.Severity fmSeverity,
            String sShort, String sLong)
    {
        return getExceptionWithMsgAndCause(fmSeverity, sShort, sLong, null, null);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     * No cause is associated with the exception.
     *
     * @param fmSeverity
     *            Severity of the exception to be constructed
     * @param sShort
     *            Exception key associated with the short form
     * @param sLong
     *            Exception key associated with the long form
     * @param args
     *            Variable list of arguments
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getExceptionWithMsg(FacesMessage.Severity fmSeverity,
            String sShort, String sLong, Object[] args)
    {
        return getExceptionWithMsgAndCause(fmSeverity, sShort, sLong, args, null);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     *
     * @param fmSeverity
     *            Severity of the exception to be constructed
     * @param sShort
     *            Exception key associated with the short form
     * @param args
     *            Variable list of arguments
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getExceptionWithMsg(FacesMessage.Severity fmSeverity,
            String sShort, Object[] args)
    {
        // As with the other short overloads, sShort is used as the long key. The detail therefore
        // equals the summary.
        return getExceptionWithMsgAndCause(fmSeverity, null, sShort, args, null);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     * Exception cause is set from the parameters.
     *
     * @param fmSeverity
     *            Severity of the exception to be constructed
     * @param sShort
     *            Exception key associated with the short form
     * @param sLong
     *            Exception key associated with the long form
     * @param ex
     *            Exception to be associated with the exception being constructed.
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getExceptionWithMsgAndCause(FacesMessage.Severity fmSeverity,
                                                    String sShort, String sLong, Throwable ex)
    {
        return getExceptionWithMsgAndCause(fmSeverity, sShort, sLong, null, ex);
    }

    /**
     * Get a ValidatorException where the detail and summary headers and the summary message
     * are constructed from a resource bundle initialized with default messages.
     * Exception cause is set from the parameters.
     *
     * @param fmSeverity
     *            Severity of the exception to be constructed
     * @param sShort
     *            Exception key associated with the short form
     * @param sLong
     *            Exception key associated with the long form (is used as summary message)
     * @param args
     *            Variable list of arguments
     * @param ex
     *            Exception to be associated with the exception being constructed.
     * @return ValidatorException instance to be thrown by validate().
     */
    ValidatorException getExceptionWithMsgAndCause(FacesMessage.Severity fmSeverity,
                                                    String sShort, String sLong,
                                                    Object[] args, Throwable ex)
    {
        String sDetailMsg = null;
        String sSummaryMsg = null;

        // A custom message takes precedence over the bundle texts. Whether the CAF text is also
        // shown depends on m_bShowCAFErrorMsg.
        if (this.m_CustomMessage != null)
        {
            String sCustomMessage = this.m_CustomMessage;
            try
            {
                // The custom message may use {0}, {1}, and so on with the same arguments as the
                // bundle message. A pattern that MessageFormat cannot parse falls through to the
                // catch, and the raw text is used.
                if (args != null)
                {
                    sCustomMessage = MessageFormat.format(this.m_CustomMessage, args);
                }
            }
            catch (IllegalArgumentException ae)
            {
                // keep the unformatted custom message
            }

            // "custom.error" receives the custom text as {0} and the localized CAF text as {1}.
            // The long text is itself formatted with args first.
            if (this.m_bShowCAFErrorMsg)
            {
                if (sShort != null)
                {
                    sDetailMsg = MessageFormat.format(ContextUtils.localizeMessage("custom.error"),
                            sCustomMessage, ContextUtils.localizeMessage(sShort));
                }

                if (sLong != null)
                {
                    sSummaryMsg = MessageFormat.format(ContextUtils.localizeMessage("custom.error"),
                            sCustomMessage, MessageFormat
                                    .format(ContextUtils.localizeMessage(sLong), args));
                }
            }
            else
            {
                sSummaryMsg = sCustomMessage;
                sDetailMsg = sCustomMessage;
            }
        }
        else
        {
            // Build the summary message
            if (sLong != null)
            {
                // "validator.error" wraps the localized long text. The short text gets the same
                // wrapper below, but it is not formatted with args.
                sSummaryMsg = MessageFormat.format(ContextUtils.localizeMessage("validator.error"),
                        MessageFormat.format(ContextUtils.localizeMessage(sLong), args));
            }

            // Build the detail message
            if (sShort != null)
            {
                sDetailMsg = MessageFormat.format(ContextUtils.localizeMessage("validator.error"),
                        ContextUtils.localizeMessage(sShort));
            }
        }

        // A missing short key leaves the detail unset. The summary is then reused so the message
        // always has a detail when it has a summary.
        if (sDetailMsg == null)
        {
            // Use summary as a detail
            sDetailMsg = sSummaryMsg;
        }

        // Return appropriate exception
        if (ex == null)
        {
            return new ValidatorException(new FacesMessage(fmSeverity, sSummaryMsg, sDetailMsg));
        }
        else
        {
            return new ValidatorException(new FacesMessage(fmSeverity, sSummaryMsg, sDetailMsg), ex);
        }
    }

    /**
     * Set the region for this validator.
     *
     * @param region
     *            region to be set
     */
    public void setRegion(String region)
    {
        // A null or blank region clears the locale. getClientLocale() then falls back to the
        // response locale.
        if ((region != null) && (region.trim().length() >= 1))
        {
            this.m_clientLocale = ConvertUtils.getLocalFromToString(region);
        }
        else
        {
            this.m_clientLocale = null;
        }
    }

    /**
     * Get the client specific or default locale as a string.
     *
     * @return the client specific or default locale as a string
     */
    protected String getRegionAsString()
    {
        // Unlike getClientLocale(), this skips the response locale and goes straight to the JVM
        // default.
        if (this.m_clientLocale == null)
        {
            return Locale.getDefault().toString();
        }
        else
        {
            return this.m_clientLocale.toString();
        }
    }

    /**
     * Get the client specific locale. Falls back to the response locale of the
     * FacesContext and then to the default locale.
     *
     * @param context
     *            FacesContext
     * @return the locale
     */
    protected Locale getClientLocale(FacesContext context)
    {
        // Lookup order: the configured region, then the FacesContext response locale, then the JVM
        // default. The result is never null.
        Locale loc = this.m_clientLocale;

        if (loc == null)
        {
            loc = ContextUtils.getResponseLocale(context);

            if (loc == null)
            {
                loc = Locale.getDefault();
            }
        }
        return loc;
    }

    /**
     * Return true if this value is not null, not empty and of the String type.
     * This method returns true if
     *
     * <pre>
     * 1. object is not <code>null</code>
     * 2. object is of type <code>String</code>
     * 3. object is not zero-length String
     * </pre>
     *
     * @param oValue
     *          parameter to be tested
     * @return <code>true</code> if parameter satisfies the criteria above.
     */
    public boolean isStringObj(Object oValue)
    {
        // Check if we passed a string and it is't empty
        if ((oValue instanceof String) && (oValue != null) && (((String) oValue).trim().length() > 0))
        {
            return true;
        }
        return false;
    }

    /**
     * Return true if this String value is not null and not empty. This call
     * returns true if 1. value is not <code>null</code> 2. value is not
     * zero-length String
     *
     * @param sValue parameter to be tested
     * @return <code>true</code> if parameter satisfies the criteria above.
     */
    public boolean isValue(String sValue)
    {
        // Check if we passed a string and it is't empty
        if ((sValue != null) && (sValue.trim().length() > 0))
        {
            return true;
        }
        return false;
    }

    /**
     * set Custom Error message for this Validator.
     *
     * @param sMsg
     *            String that represents the custom message.
     */
    public void setCustomErrorMsg(String sMsg)
    {
        // Blank text is stored as null, so the bundle messages are used instead of an empty custom
        // message.
        if ((sMsg != null) && (sMsg.trim().length() >= 1))
        {
            this.m_CustomMessage = sMsg;
        }
        else
        {
            this.m_CustomMessage = null;
        }
    }

    /**
     * Gets Custom Error message for this Validator.
     *
     * @return String that represents the custom message.
     */
    public String getCustomErrorMsg()
    {
        return this.m_CustomMessage;
    }

    /**
     * Sets switch to display the CAF error messages or not.
     *
     * @param bShow
     *            boolean flag to indicate to display or not
     */
    public void setshowCAFErrorMsg(boolean bShow)
    {
        this.m_bShowCAFErrorMsg = bShow;
    }

    /**
     * Gets switch to display the CAF error messages or not.
     *
     * @return boolean switch
     */
    public boolean getshowCAFErrorMsg()
    {
        return this.m_bShowCAFErrorMsg;
    }

    /**
     * @see javax.faces.component.StateHolder#saveState(FacesContext)
     */
    public Object saveState(FacesContext context)
    {
        // Order is flag, then message, then locale. restoreState() reads them back by the same
        // positions.
        Object values[] = new Object[3];
        values[0] = Boolean.valueOf(this.m_bShowCAFErrorMsg);
        values[1] = this.m_CustomMessage;
        values[2] = this.m_clientLocale;
        return (values);
    }

    /**
     * @see javax.faces.component.StateHolder#restoreState(FacesContext, Object)
     */
    public void restoreState(FacesContext context, Object state)
    {
        Object values[] = (Object[])state;
        int i = 0;
        // The state must be the three-element array from saveState(). Other shapes fail on the
        // casts.
        this.m_bShowCAFErrorMsg = ((Boolean) values[i++]).booleanValue();
        this.m_CustomMessage = (String) values[i++];
        this.m_clientLocale = (Locale) values[i++];
    }

    /**
     * @see javax.faces.component.StateHolder#isTransient()
     */
    public boolean isTransient()
    {
        return (this.m_bTransient);
    }

    /**
     * @see javax.faces.component.StateHolder#setTransient(boolean)
     */
    public void setTransient(boolean transientValue)
    {
        this.m_bTransient = transientValue;
    }
}
