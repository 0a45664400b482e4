package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.context.ContextUtils;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * This class validates the value for proper credit card numbers.
 * The selection of card type will restrict the validation to only those card types.
 * By default all are included.
 *
 */
@ClientSideValidator(
                     function = "CAF.Validator.creditCard",
                     base = "wm_cafshared",
                     scripts = @ClientSideScript(
                         resource = "/dyn/j/ui/js/validators/standard/standard.js",
                         library = "validators/standard/standard"))
public class CreditCardValidator extends BaseValidator
{
    /**
     * Validator ID: <code>com.talrero.caf.faces.validator.CreditCard</code>.
     */
    public static final String VALIDATOR_ID
                                        = "com.talrero.caf.faces.validator.CreditCard";

    /**
     * pattern type American Express.
     */
    public static final String AMEX = "validator.value.card.type.name.amex";

    /**
     * pattern type Visa.
     */
    public static final String VISA = "validator.value.card.type.name.visa";

    /**
     * pattern type MasterCard.
     */
    public static final String MASTERCARD = "validator.value.card.type.name.mastercard";

    /**
     * pattern type Discover.
     */
    public static final String DISCOVER = "validator.value.card.type.name.discover";

    /**
     * bundle key for a message short form of credit card number error.
     */
    public static final String CREDITNUMBER_MESSAGE_ID = "validator.error.value.card_number";

    /**
     * AMEX Flag.
     */
    protected Boolean m_bAMEX = new Boolean(true);

    /**
     * Discover flag type.
     */
    protected Boolean m_bDiscover = new Boolean(true);

    /**
     * MasterCard flag type.
     */
    protected Boolean m_bMasterCard = new Boolean(true);

    /**
     * Visa flag type.
     */
    protected Boolean m_bVisa = new Boolean(true);

    /**
     * Overridden method. If the format is invalid, a ValidatorException is thrown.
     *
     * @param context  - FacesContext
     * @param component - UIComponent
     * @param oValue - Object containing the new state
     *
     * @throws ValidatorException if the object is invalid or cannot be converted to the required class.
     */
    public void validate(FacesContext context, UIComponent component, Object oValue)
            throws ValidatorException
    {
        // Need to call super class to validate params
        super.validate(context, component, oValue);

        if (oValue == null)
        {
            // Nothing to do
            return;
        }

        // A new validator is built for every call from the bitmask of accepted card types. The
        // value is checked through its toString() form.
        org.apache.commons.validator.routines.CreditCardValidator cardValidator =
            new org.apache.commons.validator.routines.CreditCardValidator(computeValidators());
        if (!cardValidator.isValid(oValue.toString()))
        {
            // {0} in the message is the space-separated list of accepted card-type names.
            Object[] args = { getCardTypes() };
            throw getExceptionWithMsg(FacesMessage.SEVERITY_WARN, null, CREDITNUMBER_MESSAGE_ID,
                                    args);
        }
    }

    /**
     * Method that will compute the proper validators.
     */
    protected long computeValidators()
    {
        // Each enabled type ORs in its constant from the commons validator. All four enabled is
        // the default, since the flags start as true.
        int nOptions = 0;

        // Add the requested types
        if (isAmex())
        {
            nOptions |= org.apache.commons.validator.routines.CreditCardValidator.AMEX;
        }
        if (isVisa())
        {
            nOptions |= org.apache.commons.validator.routines.CreditCardValidator.VISA;
        }
        if (isMastercard())
        {
            nOptions |= org.apache.commons.validator.routines.CreditCardValidator.MASTERCARD;
        }
        if (isDiscover())
        {
            nOptions |= org.apache.commons.validator.routines.CreditCardValidator.DISCOVER;
        }

        return nOptions;
    }

    /**
     * Method to get the localized names of the card types accepted by this validator.
     */
    protected String getCardTypes()
    {
        // Example: AMEX and Visa enabled, the other two disabled, gives the localized AMEX name,
        // one space, then the Visa name. With no type enabled the result is an empty string.
        String sSep = new String(" ");
        String sTypes = new String();

        // Add the requested types
        if (isAmex())
        {
            sTypes = ContextUtils.localizeMessage(AMEX);
        }
        if (isVisa())
        {
            if (sTypes.length() != 0)
            {
                sTypes += sSep;
            }
            sTypes += ContextUtils.localizeMessage(VISA);
        }
        if (isMastercard())
        {
            if (sTypes.length() != 0)
            {
                sTypes += sSep;
            }
            sTypes += ContextUtils.localizeMessage(MASTERCARD);
        }
        if (isDiscover())
        {
            if (sTypes.length() != 0)
            {
                sTypes += sSep;
            }
            sTypes += ContextUtils.localizeMessage(DISCOVER);
        }

        return sTypes;
    }

    /**
     * Accepts AMEX card type.
     *
     * @return true if card type is accepted
     */
    public boolean isAmex()
    {
        // An unset (null) flag counts as accepted, the same as the true default.
        if (this.m_bAMEX != null)
        {
            return this.m_bAMEX.booleanValue();
        }
        else
        {
            return true;
        }
    }

    /**
     * Accepts Discover card type.
     *
     * @return true if card type is accepted
     */
    public boolean isDiscover()
    {
        if (this.m_bDiscover != null)
        {
            return this.m_bDiscover.booleanValue();
        }
        else
        {
            return true;
        }
    }

    /**
     * Accepts MasterCard card type.
     *
     * @return true if card type is accepted
     */
    public boolean isMastercard()
    {
        if (this.m_bMasterCard != null)
        {
            return this.m_bMasterCard.booleanValue();
        }
        else
        {
            return true;
        }
    }

    /**
     * Accepts Visa card type.
     *
     * @return true if card type is accepted
     */
    public boolean isVisa()
    {
        if (this.m_bVisa != null)
        {
            return this.m_bVisa.booleanValue();
        }
        else
        {
            return true;
        }
    }

    /**
     * Set Amex Type.
     *
     * @param sValue Boolean value in the String form
     */
    public void setTypeAmex(String sValue)
    {
        // Boolean.valueOf(String) is true only for "true", ignoring case. Null or any other text
        // disables the type.
        m_bAMEX = Boolean.valueOf(sValue);
    }

    /**
     * get Amex Type.
     *
     * @return Boolean in the String format
     */
    public String getTypeAmex()
    {
        return this.m_bAMEX.toString();
    }

    /**
     * Set Discover Type.
     *
     * @param sValue Boolean value in the String form
     */
    public void setTypeDiscover(String sValue)
    {
        m_bDiscover = Boolean.valueOf(sValue);
    }

    /**
     * get Discover Type.
     *
     * @return Boolean in the String format
     */
    public String getTypeDiscover()
    {
        return this.m_bDiscover.toString();
    }

    /**
     * Set MasterCard Type.
     *
     * @param sValue Boolean value in the String form
     */
    public void setTypeMasterCard(String sValue)
    {
        m_bMasterCard = Boolean.valueOf(sValue);
    }

    /**
     * get Mastercard Type.
     *
     * @return Boolean in the String format
     */
    public String getTypeMasterCard()
    {
        return this.m_bMasterCard.toString();
    }

    /**
     * get Visa Type.
     *
     * @return Boolean in the String format
     */
    public String getTypeVisa()
    {
        return this.m_bVisa.toString();
    }

    /**
     * Set Visa Type.
     *
     * @param sValue Boolean value in the String form
     */
    public void setTypeVisa(String sValue)
    {
        m_bVisa = Boolean.valueOf(sValue);
    }

    /**
     * @see BaseValidator#saveState(FacesContext)
     */
    public Object saveState(FacesContext fc)
    {
        // Slot 0 holds the BaseValidator state, followed by the four flags. restoreState() depends
        // on this exact order.
        Object values[] = new Object[5];
        values[0] = super.saveState(fc);
        values[1] = this.m_bAMEX;
        values[2] = this.m_bDiscover;
        values[3] = this.m_bMasterCard;
        values[4] = this.m_bVisa;
        return (values);
    }

    /**
     * @see javax.faces.component.StateHolder#restoreState(FacesContext, Object)
     */
    public void restoreState(FacesContext fc, Object state)
    {
        Object values[] = (Object[])state;
        int i = 0;
        // The parent state must be restored from slot 0 before the flags are read.
        super.restoreState(fc, values[i++]);
        this.m_bAMEX = (Boolean) values[i++];
        this.m_bDiscover = (Boolean) values[i++];
        this.m_bMasterCard = (Boolean) values[i++];
        this.m_bVisa = (Boolean) values[i++];
    }

}
