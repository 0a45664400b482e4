/*
 * Works out the date format pattern that date-based constraints hand to the client, trying sources
 * in a fixed order until one yields a non-empty pattern. The order is the DateInput component's
 * own pattern, then the input's converter, then the user profile's default date format, and
 * finally the medium date format of the view's locale. getStyle turns converter style names into
 * DateFormat constants for the converter step. Subclasses call calculateDatePattern while building
 * their metadata.
 */
package com.talrero.caf.faces.validator.bean;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.input.DateInput;
import com.talrero.caf.faces.convert.FormattedDateTimeConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.el.ValueExpression;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.DateTimeConverter;

/**
 * Base class that provides util methods used by the Future and Past constraints.
 */
public class BaseDateConstraint extends BaseConstraint {
    /**
     * Calculate the date pattern.
     *
     * The pattern is taken from the input, then from its date converter, then from the user's profile, and finally
     * falls back to the locale's medium date format.
     *
     * @param facesContext the current facesContext instance.
     * @param input the input we are validating.
     * @return the date format pattern.
     */
    protected String calculateDatePattern(FacesContext facesContext, UIInput input) {
        // Stays null until one of the sources below supplies a value; each later step runs only
        // while it is still empty.
        String pattern = null;
        if (input instanceof DateInput) {
            pattern = ((DateInput) input).getPattern();
        }

        // The view locale is read here because both the converter fallback and the final fallback
        // build formats for it.
        if (StringTools.isEmpty(pattern)) {
            Locale locale = facesContext.getViewRoot().getLocale();
            Converter converter = input.getConverter();
            // A standard DateTimeConverter contributes its explicit pattern or, failing that, a
            // pattern derived from its type and styles.
            if (converter instanceof DateTimeConverter) {
                DateTimeConverter dateTimeConverter = (DateTimeConverter) converter;
                pattern = dateTimeConverter.getPattern();

                // With no explicit pattern, a DateFormat is built from the converter type. For
                // example, type "date" with date style "short" in a US locale gives the pattern
                // M/d/yy.
                if (StringTools.isEmpty(pattern)) {
                    String type = dateTimeConverter.getType();
                    // A null type skips derivation, and the search goes on to the user profile.
                    if (type != null) {
                        DateFormat df;
                        if (pattern != null) {
                            df = new SimpleDateFormat(pattern, locale);
                        } else {
                            if (type.equals("both")) {
                                df = DateFormat.getDateTimeInstance(getStyle(dateTimeConverter.getDateStyle()),
                                        getStyle(dateTimeConverter.getTimeStyle()), locale);
                            } else if (type.equals("date")) {
                                df = DateFormat.getDateInstance(getStyle(dateTimeConverter.getDateStyle()), locale);
                            } else if (type.equals("time")) {
                                df = DateFormat.getTimeInstance(getStyle(dateTimeConverter.getTimeStyle()), locale);
                            } else {
                                // Any type other than both, date or time aborts pattern
                                // calculation with an exception instead of falling back.
                                throw new IllegalArgumentException("Invalid type: " + type);
                            }
                        }
                        df.setLenient(false);
                        // Only a SimpleDateFormat can report its pattern; any other DateFormat
                        // leaves the pattern empty for the later fallbacks.
                        if (df instanceof SimpleDateFormat) {
                            pattern = ((SimpleDateFormat) df).toPattern();
                        }
                    }
                }
            } else if (converter instanceof FormattedDateTimeConverter) {
                // The framework's own converter supplies its pattern directly, with no style
                // derivation.
                pattern = ((FormattedDateTimeConverter) converter).getPattern();
            }

            if (StringTools.isEmpty(pattern)) {
                // Evaluates an EL expression that reads the default date format entry from the
                // user's profile map. Only a String result is used; anything else is ignored.
                ValueExpression valueExpression = facesContext.getApplication().getExpressionFactory().createValueExpression(facesContext.getELContext(), "#{user.profile[\"user.default.date.format\"]}", String.class);
                Object value = valueExpression.getValue(facesContext.getELContext());
                if (value instanceof String) {
                    pattern = (String) value;
                }

                if (StringTools.isEmpty(pattern)) {
                    // Last resort: the medium date style of the view locale, for example MMM d,
                    // yyyy in a US locale.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                    if (df instanceof SimpleDateFormat) {
                        pattern = ((SimpleDateFormat) df).toPattern();
                    }
                }
            }
        }
        // Can still be null if the final DateFormat is not a SimpleDateFormat.
        return pattern;
    }

    /**
     * Maps a converter style name to a DateFormat constant, with both default and medium giving
     * MEDIUM. A null or unknown name throws a ConverterException quoting the name.
     */
    protected int getStyle(String name) {
        if ("default".equals(name)) return DateFormat.MEDIUM;
        if ("short".equals(name)) return DateFormat.SHORT;
        if ("medium".equals(name)) return DateFormat.MEDIUM;
        if ("long".equals(name)) return DateFormat.LONG;
        if ("full".equals(name)) return DateFormat.FULL;
        throw new ConverterException("Invalid style '" + name + '\'');
    }
}
