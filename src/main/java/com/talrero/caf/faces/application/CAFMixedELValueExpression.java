package com.talrero.caf.faces.application;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.rtl.error.GlobalErrorException;

import java.util.List;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;

/**
 * <p>
 * This class represents a Value Expression for an expression that mixes EL
 * expressions and raw text. It contains a mix of Strings and ValueExpressions
 * from a compiled expression.
 * </p>
 * <p>
 * For example, the expression<br>{@code <p>Hello #{name} how are things going</p>}
 * <br>
 * could be represented as a list containing the strings <br>
 * {@code "<p>Hello"}<br>
 * and the ValueExpression <br>
 * {@code #{name}}<br>
 * and the string <br>
 * {@code how are things going</p>}
 *
 */
public class CAFMixedELValueExpression extends CAFValueExpression {
    /**
     * Serializable
     */
    private static final long serialVersionUID = 8095564855428612311L;

    /**
     * List of Strings and ValueExpressions
     */
    protected List<Object> mixedTextAndBindings;

    /**
     * Default Constructor Creates a new Mix EL Value Binding
     */
    public CAFMixedELValueExpression() {
    }

    /**
     * Constructor Creates a new Mix EL Value Binding with the list of strings
     * and bindings
     */
    public CAFMixedELValueExpression(Application application, List<Object> mixed) {
        // The list is stored as given, not copied.
        this.mixedTextAndBindings = mixed;
    }

    /**
     * Gets the value that the ValueExpressions and raw text represent
     */
    @Override
    public Object getValue(ELContext elContext) {
        Object result = null;
        // Warnings are suppressed when either this expression's flag or the per-thread flag is
        // set.
        if (shouldSuppressWarning
                || Boolean.TRUE.equals(CAFValueExpression.getShouldSuppressWarningForThread())) {
            if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
                // A single item returns its raw value with its own type instead of a string. Only
                // a null result becomes "".
                if (mixedTextAndBindings.size() == 1) {
                    result = mixedTextAndBindings.get(0);
                    if (result instanceof ValueExpression) {
                        try {
                            result = ((ValueExpression) result).getValue(elContext);
                            if (result == null) {
                                result = ""; // ->emit nothing instead of
                                // literal 'null'
                            }
                        } catch (Throwable t) {
                            // suppressed
                            return null;
                        }
                    }
                    return result;
                }
                // Values are joined as text. A single failing expression makes the whole result
                // null.
                StringBuilder b = new StringBuilder(256);
                for (Object item : mixedTextAndBindings) {
                    result = item;
                    if (item instanceof ValueExpression) {
                        try {
                            result = ((ValueExpression) item).getValue(elContext);
                            if (result == null) {
                                // A null value adds nothing, not the word "null".
                                result = ""; // ->emit nothing instead of
                                // literal 'null'
                            }
                        } catch (Throwable t) {
                            // suppressed
                            return null;
                        }
                    }
                    b.append(result);
                }
                return b.toString();
            }
            return null; // suppressed
        }
        if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
            if (mixedTextAndBindings.size() == 1) {
                result = mixedTextAndBindings.get(0);
                if (result instanceof ValueExpression) {
                    try {
                        result = ((ValueExpression) result).getValue(elContext);
                        if (result == null) {
                            result = ""; // ->emit nothing instead of literal
                            // 'null'
                        }
                    } catch (Throwable t) {
                        // Without suppression, a failure is sent to the global error handler,
                        // logged, and reported, then null is returned. This needs a current
                        // FacesContext.
                        GlobalErrorException.handleGlobalErrorException(t);
                        FacesContext context = FacesContext.getCurrentInstance();
                        String message = ContextUtils.localizeMessage(context,
                                                                      "com.talrero.caf.faces.resources.FacesResources",
                                                                      "value.binding.error", new Object[] {
                                                                                                           getExpressionsForDisplay()
                                                                      }, false);
                        context.getExternalContext().log(message, t);
                        ContextUtils.error(message, t);
                        return null;
                    }
                }
                return result;
            }
            StringBuilder b = new StringBuilder(256);
            for (Object item : mixedTextAndBindings) {
                result = item;
                if (item instanceof ValueExpression) {
                    try {
                        result = ((ValueExpression) item).getValue(elContext);
                        if (result == null) {
                            result = ""; // ->emit nothing instead of literal
                            // 'null'
                        }
                    } catch (Throwable t) {
                        GlobalErrorException.handleGlobalErrorException(t);
                        FacesContext context = FacesContext.getCurrentInstance();
                        String message = ContextUtils.localizeMessage(context,
                                                                      "com.talrero.caf.faces.resources.FacesResources",
                                                                      "value.binding.error", new Object[] {
                                                                                                           getExpressionsForDisplay()
                                                                      }, false);
                        context.getExternalContext().log(message, t);
                        ContextUtils.error(message, t);
                        return null;
                    }
                }
                b.append(result);
            }
            return b.toString();
        }
        // Reached only for a null or empty list; reported with "null" as the expression.
        FacesContext context = FacesContext.getCurrentInstance();
        String message = ContextUtils.localizeMessage(context,
                                                      "com.talrero.caf.faces.resources.FacesResources",
                                                      "value.binding.error", new Object[] {
                                                                                           "null"
                                                      }, false);
        context.getExternalContext().log(message);
        ContextUtils.error(message);
        return null;
    }

    /**
     * Not allowed (ignored)
     */
    @Override
    public void setValue(ELContext elContext, Object value) {
    }

    @Override
    public boolean isReadOnly(ELContext elContext) {
        // an expression mixing text and bindings can't be written
        return true;
    }

    /**
     * Gets the expression as a String
     */
    @Override
    public String getExpressionString() {
        if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
            StringBuilder b = new StringBuilder(256);
            for (Object item : mixedTextAndBindings) {
                if (item instanceof ValueExpression) {
                    b.append(((ValueExpression) item).getExpressionString());
                } else {
                    b.append(item);
                }
            }
            return b.toString();
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public Class<?> getType(ELContext elContext) {
        return String.class;
    }

    @Override
    public boolean isLiteralText() {
        // Always false, even when the list holds only text.
        return false;
    }

}
