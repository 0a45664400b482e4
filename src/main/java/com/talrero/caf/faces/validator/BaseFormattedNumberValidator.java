package com.talrero.caf.faces.validator;

import com.zallador.g11n.util.NumberFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.rtl.encode.RegexpEncoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.faces.context.FacesContext;

/**
 * Abstract Base Class for Number Validation that uses the ICU locale-based format definition.
 * It supports the custom formats.
 *
 */
public abstract class BaseFormattedNumberValidator extends BaseValidator
{
    /**
     * Number Format string.
     */
    protected String m_sPattern = null;

    /**
     * Decimal Format.
     */
    protected NumberFormat m_DecFormat = null;

    /**
     * Set the number format for this Validator.
     *
     * @param sPattern
     *            Decimal format string.
     */
    public void setPattern(String sPattern)
    {
        this.m_sPattern = sPattern;
    }

    /**
     * Get the number format for this Validator.
     *
     * @return String that represents the decimal format.
     */
    public String getPattern()
    {
        return m_sPattern;
    }

    /**
     * Gets the number format for the client locale, using the custom pattern if one is set.
     *
     * @param fc
     *            FacesContext
     * @return the number format
     */
    protected NumberFormat getNumberFormater(FacesContext fc)
    {
        // A new context is built on every call, so a changed pattern or locale takes effect
        // immediately. Nothing here is cached in m_DecFormat.
        iContext g11n_context = new iContext(getClientLocale(fc));
        NumberFormatContext d_ctxt = g11n_context.getNumberFormatContext();
        // Only a non-empty custom pattern replaces format index 0. Otherwise the locale's default
        // number format is returned.
        if (!StringTools.isEmpty(m_sPattern))
        {
            d_ctxt.setPattern(0, m_sPattern);
            g11n_context.setNumberFormatContext(d_ctxt);
        }
        return g11n_context.getNumberFormatInstance(0);
    }

    /**
     * @see BaseValidator#saveState(FacesContext)
     */
    public Object saveState(FacesContext context)
    {
        // Only the pattern is saved. restoreState() reads back exactly this one-element array.
        Object values[] = new Object[1];
        values[0] = this.m_sPattern;
        return (values);
    }

    /**
     * @see javax.faces.component.StateHolder#restoreState(FacesContext, Object)
     */
    public void restoreState(FacesContext context, Object state)
    {
        Object values[] = (Object[])state;
        this.m_sPattern = (String) values[0];
    }

    /**
     * Gets the regular expression for the positive number pattern.
     * @return String representation of regular expression.
     */
    public String getPositiveRegex()
    {
        FacesContext fc = FacesContext.getCurrentInstance();
        return getRegex((DecimalFormat) getNumberFormater(fc), true);
    }

    /**
     * Gets the decimal format for the positive number representation.
     * @return String representation of decimal format.
     */
    public String getPositivePattern()
    {
        return getFormatPattern(true);
    }

    /**
     * Gets the regular expression for the negative number pattern.
     * @return String representation of regular expression.
     */
    public String getNegativeRegex()
    {
        FacesContext fc = FacesContext.getCurrentInstance();
        return getRegex((DecimalFormat) getNumberFormater(fc), false);
    }

    /**
     * Gets the decimal format for the negative number representation.
     * @return String representation of decimal format.
     */
    public String getNegativePattern()
    {
        return getFormatPattern(false);
    }

    /**
     * Gets the number format.
     * @param positive - boolean to indicate positive pattern or negative pattern.
     * @return String representation of decimal format.
     */
    protected String getFormatPattern(boolean positive)
    {
        FacesContext fc = FacesContext.getCurrentInstance();
        DecimalFormat df = (DecimalFormat) getNumberFormater(fc);
        String pattern = df.toPattern();

        // Differentiate between positive/negative patterns
        if (pattern.indexOf(";") != -1)
        {
            String[] patterns = pattern.split(";");
            pattern = patterns[(positive) ? 0 : 1];
        }

        return pattern;
    }

    /**
     * Regex expression for negative prefix.
     * @return regular expression.
     */
    public String getNegativePrefixRegex()
    {
        FacesContext fc = FacesContext.getCurrentInstance();
        DecimalFormat d_fmt = (DecimalFormat) getNumberFormater(fc);
        StringBuilder sb = new StringBuilder();
        sb.append("^");
        // The prefix is encoded so that its characters match literally inside the regex.
        sb.append(RegexpEncoder.encoder().encode(d_fmt.getNegativePrefix()));
        sb.append(".*");
        sb.append("$");
        return sb.toString();
    }

    /**
     * Get the simple regular expression to validate the number.
     * The regular expression is based on the ICU locale-based format settings.
     * @param d_fmt The Java locale format.
     * @param positive A Boolean value that indicates whether a positive or a negative
     *            regular expression is produced.
     * @return The regular expression.
     */
    protected String getRegex(DecimalFormat d_fmt, boolean positive)
    {
        // Worked example, ignoring prefix and suffix: grouping size 3, minimum 1 integer digit,
        // unbounded maximum, and 2 to 2 fraction digits give
        // ^(\d{1,3},)?(\d{3},)*\d{1,3}\.\d{2,2}$. The grouping and decimal separators are taken
        // from the locale's symbols; the example assumes ',' and '.'.
        StringBuilder sb = new StringBuilder();
        String grp = RegexpEncoder.encoder().encode(String.valueOf(d_fmt.getDecimalFormatSymbols().getGroupingSeparator()));
        String dec = RegexpEncoder.encoder().encode(String.valueOf(d_fmt.getDecimalFormatSymbols().getDecimalSeparator()));
        sb.append("^");
        sb.append(RegexpEncoder.encoder().encode((positive) ? d_fmt.getPositivePrefix() : d_fmt
                .getNegativePrefix()));
        // Leading groups are optional. The first may be short (1 to size digits), and each later
        // one must be exactly the grouping size.
        if (d_fmt.getGroupingSize() > 0)
        {
            sb.append("(\\d{1,");
            sb.append(d_fmt.getGroupingSize());
            sb.append("}");
            sb.append(grp);
            sb.append(")?(\\d{");
            sb.append(d_fmt.getGroupingSize());
            sb.append("}");
            sb.append(grp);
            sb.append(")*");
        }

        if (d_fmt.getMinimumIntegerDigits() > 0)
        {
            // A maximum of 0 or Integer.MAX_VALUE counts as unbounded. In that case the upper
            // limit falls back to the grouping size, or the count stays open-ended as "{n,}" when
            // there is no grouping.
            if (d_fmt.getMaximumIntegerDigits() > 0
                    && d_fmt.getMaximumIntegerDigits() != Integer.MAX_VALUE)
            {
                sb.append("\\d{");
                sb.append(d_fmt.getMinimumIntegerDigits());
                sb.append(",");
                sb.append(d_fmt.getMaximumIntegerDigits());
                sb.append("}");
            }
            else
            {
                sb.append("\\d{");
                sb.append(d_fmt.getMinimumIntegerDigits());
                sb.append(",");
                if (d_fmt.getGroupingSize() > 0)
                {
                    sb.append(d_fmt.getGroupingSize());
                }
                sb.append("}");
            }
        }
        else
        {
            // With no minimum, the integer part may be empty, so ".5" matches.
            sb.append("\\d{");
            sb.append(0);
            sb.append(",");
            if (d_fmt.getGroupingSize() > 0)
            {
                sb.append(d_fmt.getGroupingSize());
            }
            sb.append("}");
        }

        // No fraction part is allowed when the maximum is 0. It is mandatory when the minimum is
        // positive, and an optional group otherwise.
        if (d_fmt.getMaximumFractionDigits() > 0)
        {
            if (d_fmt.getMinimumFractionDigits() > 0)
            {
                sb.append(dec);
                sb.append("\\d{");
                sb.append(d_fmt.getMinimumFractionDigits());
                sb.append(",");
                sb.append(d_fmt.getMaximumFractionDigits());
                sb.append("}");
            }
            else
            {
                sb.append("(");
                sb.append(dec);
                sb.append("\\d{1,");
                sb.append(d_fmt.getMaximumFractionDigits());
                sb.append("})?");
            }
        }

        sb.append(RegexpEncoder.encoder().encode((positive) ? d_fmt.getPositiveSuffix() : d_fmt
                .getNegativeSuffix()));

        sb.append("$");

        return sb.toString();
    }

}
