package com.talrero.caf.faces.application;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.rtl.error.GlobalErrorException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * <p>
 * This class represents a Value Binding for an expression that mixes EL
 * expressions and raw text. It contains a mix of Strings and ValueBindings from
 * a compiled expression.
 * </p>
 * <p>
 * For example, the expression<br>{@code <p>Hello #{name} how are things going</p>}
 * <br>
 * could be represented as a list containing the strings <br>
 * {@code "<p>Hello"}<br>
 * and the ValueBinding <br>
 * {@code #{name}}<br>
 * and the string <br>
 * {@code how are things going</p>}
 * 
 * @deprecated no longer used
 */
@Deprecated
public class CAFMixedELValueBinding extends CAFValueBinding {

    /**
     * Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * List of Strings and ValueBindings
     */
    protected List<Object> mixedTextAndBindings;

    private boolean _transient;

    /**
     * Default Constructor Creates a new Mix EL Value Binding
     */
    public CAFMixedELValueBinding() {
    }

    /**
     * Constructor Creates a new Mix EL Value Binding with the list of strings
     * and bindings
     */
    public CAFMixedELValueBinding(Application application, List<Object> mixed) {
        // The list is stored as given, not copied, so later changes by the caller show up here.
        this.mixedTextAndBindings = mixed;
    }

    /**
     * Gets the value that the ValueBinding and raw text represent
     */
    @Override
    public Object getValue(FacesContext context) {
        Object result = null;
        // Warnings are suppressed when either this binding's flag or the per-thread flag from
        // CAFValueExpression is set.
        if (shouldSuppressWarning
                || Boolean.TRUE.equals(CAFValueExpression.getShouldSuppressWarningForThread())) {
            if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
                // A single item returns its raw value with its own type instead of a string. Only
                // a null result becomes "".
                if (mixedTextAndBindings.size() == 1) {
                    result = mixedTextAndBindings.get(0);
                    if (result instanceof ValueBinding) {
                        try {
                            result = ((ValueBinding) result).getValue(context);
                            if (result == null) {
                                // A null binding value adds nothing, so "Hello #{name}" with a
                                // null name gives "Hello".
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
                // With several items, each binding's value is joined as text. One failing binding
                // makes the whole result null, not a partial string.
                StringBuilder b = new StringBuilder(256);
                for (Object item : mixedTextAndBindings) {
                    result = item;
                    if (item instanceof ValueBinding) {
                        try {
                            result = ((ValueBinding) result).getValue(context);
                            if (result == null) {
                                result = ""; // ->emit nothing instead of literal
                                             // 'null'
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
            // A null or empty list gives null without a message while suppressing.
            return null; // suppressed
        }
        if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
            if (mixedTextAndBindings.size() == 1) {
                result = mixedTextAndBindings.get(0);
                if (result instanceof ValueBinding) {
                    try {
                        result = ((ValueBinding) result).getValue(context);
                        if (result == null) {
                            result = ""; // ->emit nothing instead of literal
                                         // 'null'
                        }
                    } catch (Throwable t) {
                        // Without suppression, a failure goes through the global error handler, is
                        // logged, and is reported through ContextUtils with the expression text,
                        // then null is returned.
                        GlobalErrorException.handleGlobalErrorException(t);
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
                if (item instanceof ValueBinding) {
                    try {
                        result = ((ValueBinding) result).getValue(context);
                        if (result == null) {
                            result = ""; // ->emit nothing instead of literal
                                         // 'null'
                        }
                    } catch (Throwable t) {
                        GlobalErrorException.handleGlobalErrorException(t);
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
        // Reached only for a null or empty list; the message uses "null" as the expression.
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
     * Not allowed (throws an exception)
     */
    @Override
    public void setValue(FacesContext context, Object value) throws ELException,
                                                            PropertyNotFoundException {
        // Mixed text cannot be a write target, so any set fails.
        throw new PropertyNotFoundException(getExpressionsForDisplay());
    }

    /**
     * Reports whether the expression is read only. This expression is read only
     * so it always returns true
     * 
     * @return always true
     */
    @Override
    public boolean isReadOnly(FacesContext context) throws ELException,
                                                   PropertyNotFoundException {
        return true;
    }

    /**
     * Gets the type of the value that this expression represents. It is always
     * String for an expression with mixed text and bindings
     */
    @Override
    public Class getType(FacesContext context) throws PropertyNotFoundException {
        return String.class;
    }

    /**
     * Gets the expression as a String
     */
    @Override
    public String getExpressionString() {
        if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
            StringBuilder b = new StringBuilder(256);
            for (Object item : mixedTextAndBindings) {
                if (item instanceof ValueBinding) {
                    b.append(((ValueBinding) item).getExpressionString());
                } else {
                    b.append(item);
                }
            }
            return b.toString();
        }
        // A null or empty list gives an empty expression string.
        return ""; //$NON-NLS-1$
    }

    /**
     * Saves the text parts as they are and the bindings as class name plus
     * their own state.
     */
    @Override
    public Object saveState(FacesContext context) {
        if (mixedTextAndBindings != null && !mixedTextAndBindings.isEmpty()) {
            // Each StateHolder item is saved as {class name, its state}, and every other item is
            // stored as it is. restoreState tells them apart by checking for Object[].
            Object[] state = new Object[mixedTextAndBindings.size()];
            Object item;
            for (int i = 0, size = state.length; i < size; i++) {
                item = mixedTextAndBindings.get(i);
                if (item instanceof StateHolder) {
                    state[i] = new Object[] {
                                                item.getClass().getName(),
                                                ((StateHolder) item).saveState(context)
                    };
                    // the object contains its own context
                } else {
                    state[i] = item;
                }
            }
            return state;
        }
        // A null list is saved as an empty array, so a restore gives an empty list, not null.
        return new Object[0];
    }

    /**
     * Rebuilds the text parts and bindings from the state made by
     * {@link #saveState(FacesContext)}.
     */
    @Override
    public void restoreState(FacesContext context, Object state) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        Object[] stateArray = (Object[]) state;
        mixedTextAndBindings = new ArrayList<Object>(stateArray.length);
        try {
            for (Object item : stateArray) {
                // A plain text item that is itself an Object[] would be taken for a saved binding;
                // items are expected to be Strings or StateHolders.
                if (item instanceof Object[]) {
                    String className = (String) ((Object[]) item)[0];
                    Class<?> stateClass = Class.forName(className, true,
                                                        loader);
                    // Each saved class needs a public no-argument constructor.
                    StateHolder instance = (StateHolder) stateClass.newInstance();
                    instance.restoreState(context, ((Object[]) item)[1]); // localizes
                                                                          // the
                                                                          // object
                                                                          // to
                                                                          // the
                                                                          // right
                                                                          // context
                    mixedTextAndBindings.add(instance);
                } else {
                    mixedTextAndBindings.add(item);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new FacesException(e);
        }
    }

    @Override
    public boolean isTransient() {
        return _transient;
    }

    @Override
    public void setTransient(boolean newTransientValue) {
        _transient = newTransientValue;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
                                            ClassNotFoundException {
        // Java serialization goes through the JSF state methods, so a current FacesContext is
        // needed.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            throw new IOException("FacesContext is not available");
        }
        Object state = in.readObject();
        restoreState(facesContext, state);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            throw new IOException("FacesContext is not available");
        }
        Object saveState = saveState(facesContext);
        out.writeObject(saveState);
    }
}
