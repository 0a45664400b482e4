package com.talrero.caf.faces.application;

import com.talrero.caf.common.EqualsUtil;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.faces.application.Application;

/**
 * Extends {@link MethodExpression} implementation to support the need of a
 * wrapper MethodExpression that can provide information regarding whether the
 * wrapped MB should throw an exception or suppress itself, and whether it is
 * the result of a #{} or #{} or mixed expression.
 */
public class CAFMethodExpression extends MethodExpression {

    /**
     * Needed for serialization
     */
    private static final long serialVersionUID = 1785891279086860544L;

    /**
     * Must not be null once built by the full constructor; the delegating methods depend on it.
     */
    protected MethodExpression wrappedMethodBinding = null;

    protected Class<?>[] args;

    /**
     * A boolean indicating whether warnings associated with the MB should be
     * suppressed or not.
     */
    private boolean shouldSuppressWarning = false;

    /**
     * Default Constructor
     */
    public CAFMethodExpression() {
    }

    /**
     * Public constructor that lets you create a CAFMethodExpression around the
     * already parsed MethodExpression.
     * 
     * @param application
     *            Application to use for parsing the method binding.
     * @param ref
     *            Reference string to the application object.
     * @param args
     *            Class list of the method binding arguments (may be null).
     * @param wrapperMB
     *            The already parsed MethodExpression to be wrapped.
     */
    public CAFMethodExpression(Application application, String ref, Class<?>[] args,
            MethodExpression wrapperMB) {
        // application and ref are not used; only args and the wrapped expression are kept.
        this.args = args;
        this.wrappedMethodBinding = wrapperMB;
        if (this.wrappedMethodBinding == null) {
            throw new NullPointerException("Wrapped MethodExpression is null");
        }
    }

    /**
     * @return <code>true</code> if the wrapped MB is able to suppress itself.
     *         <code>false</code> otherwise.
     */
    public boolean getShouldSuppressWarning() {
        return this.shouldSuppressWarning;
    }

    /**
     * Setter for the shouldSuppressWarning flag.
     * 
     * @param shouldSuppressWarning
     *            Sets the flag.
     */
    public void setShouldSuppressWarning(boolean shouldSuppressWarning) {
        this.shouldSuppressWarning = shouldSuppressWarning;
    }

    /**
     * @see javax.el.MethodExpression#getMethodInfo(javax.el.ELContext)
     */
    @Override
    public MethodInfo getMethodInfo(ELContext elContext) {
        assert wrappedMethodBinding != null;
        return wrappedMethodBinding.getMethodInfo(elContext);
    }

    /**
     * If the shouldSuppressWarning flag is set on this MB, it wraps calls to
     * the underlying wrapped MB invoke() method with a try-catch block and
     * silently ignores any error. If the flag is not set, no try-catch block is
     * used and invoke() is a simple pass-thru.
     * 
     * @see javax.el.MethodExpression#invoke(javax.el.ELContext, java.lang.Object[])
     */
    @Override
    public Object invoke(ELContext elContext, Object[] params) {
        assert wrappedMethodBinding != null;
        Object retObj = null;
        // With the flag set, any Throwable is dropped without logging and null is returned.
        if (this.shouldSuppressWarning) {
            try {
                retObj = wrappedMethodBinding.invoke(elContext, params);
            } catch (Throwable t) {
                // suppressed
            }
        } else {
            retObj = wrappedMethodBinding.invoke(elContext, params);
        }
        return retObj;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any MethodExpression with the same expression string, but hashCode uses the
        // wrapped object's hash. Two objects can be equal and still have different hash codes.
        if (!(obj instanceof MethodExpression)) {
            return false;
        }
        return EqualsUtil.areEqual(((MethodExpression) obj).getExpressionString(), this.getExpressionString());
    }

    /**
     * @see javax.el.MethodExpression#getExpressionString()
     */
    @Override
    public String getExpressionString() {
        assert wrappedMethodBinding != null;
        return this.wrappedMethodBinding.getExpressionString();
    }

    /**
     * @see javax.el.MethodExpression#hashCode()
     */
    @Override
    public int hashCode() {
        assert wrappedMethodBinding != null;
        return this.wrappedMethodBinding.hashCode();
    }

    @Override
    public boolean isLiteralText() {
        assert wrappedMethodBinding != null;
        return this.wrappedMethodBinding.isLiteralText();
    }

    @Override
    public boolean isParmetersProvided() {
        assert wrappedMethodBinding != null;
        return this.wrappedMethodBinding.isParmetersProvided();
    }

}
