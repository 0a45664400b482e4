package com.talrero.caf.faces.application;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.faces.util.LogUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.faces.application.Application;
import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * Extends {@link MethodBinding} implementation to support
 * apposer&#8217;s need of a wrapper MethodBinding that can provide information
 * regarding whether the wrapped MB should throw an exception or suppress
 * itself, and whether it is the result of a #{} or #{} or mixed expression.
 * 
 * @deprecated no longer used
 */
@Deprecated
public class CAFMethodBinding extends MethodBinding implements
        javax.faces.component.StateHolder, Externalizable {
    protected MethodBinding wrappedMethodBinding = null;

    protected Class[] args;

    /**
     * A boolean indicating whether warnings associated with the MB should be
     * suppressed or not.
     */
    private boolean shouldSuppressWarning = false;

    /**
     * Default Constructor
     */
    public CAFMethodBinding() {
    }

    /**
     * Public constructor that lets you create a CAFMethodBinding around the
     * already parsed MethodBinding.
     * 
     * @param application
     *            Application to use for parsing the method binding.
     * @param ref
     *            Reference string to the application object.
     * @param args
     *            Class list of the method binding arguments (may be null).
     * @param wrapperMB
     *            The already parsed MethodBinding to be wrapped.
     */
    public CAFMethodBinding(Application application, String ref, Class[] args,
            MethodBinding wrapperMB) {
        // application and ref are not used; only args and the wrapped binding are kept.
        this.args = args;
        this.wrappedMethodBinding = wrapperMB;
        // Checked after the fields are assigned, but the exception means the half-built object is
        // never returned.
        if (this.wrappedMethodBinding == null) {
            throw new NullPointerException("Wrapped MethodBinding is null");
        }
    }

    /**
     * @return the args that have been registered on this MB
     */
    public Class[] getArgs() {
        return args;
    }

    /**
     * If the shouldSuppressWarning flag is set on this MB, it wraps calls to
     * the underlying wrapped MB invoke() method with a try-catch block and logs
     * an error message. If the flag is not set, no try-catch block is used and
     * invoke() is a simple pass-thru.
     * 
     * @see javax.faces.el.MethodBinding#invoke(javax.faces.context.FacesContext,
     *      java.lang.Object[])
     */
    @Override
    public Object invoke(FacesContext context, Object[] params) {
        assert wrappedMethodBinding != null;
        Object retObj = null;
        // With the flag set, any Throwable from the wrapped binding, errors included, is logged at
        // error level and null is returned instead of being thrown.
        if (this.shouldSuppressWarning) {
            try {
                retObj = wrappedMethodBinding.invoke(context, params);
            } catch (Throwable t) {
                if(LogUtils.isLogLevelEnabled(LogUtils.LEVEL_ERROR)){
                    LogUtils.log(LogUtils.LEVEL_ERROR,
                        "Error while invoking MethodBinding "
                        + wrappedMethodBinding.getExpressionString() + " : ", t);    
                }
            }
        } else {
            retObj = wrappedMethodBinding.invoke(context, params);
        }

        return retObj;
    }

    /**
     * @see javax.faces.el.MethodBinding#getType(javax.faces.context.FacesContext)
     */
    @Override
    public Class getType(FacesContext context) {
        assert wrappedMethodBinding != null;
        return wrappedMethodBinding.getType(context);
    }

    /**
     * @see javax.faces.el.MethodBinding#getExpressionString()
     */
    @Override
    public String getExpressionString() {
        assert wrappedMethodBinding != null;
        return wrappedMethodBinding.getExpressionString();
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
     * @see StateHolder#restoreState(FacesContext, Object)
     */
    @Override
    public void restoreState(FacesContext context, Object state) {
        // Expects the three-element array built by saveState: wrapped class name, args, and the
        // wrapped binding's own state.
        Object[] stateArray = (Object[]) state;

        String className = (String)stateArray[0];
        args = (Class[])stateArray[1];
        
        // Uses the thread context class loader so classes from the web app can be found, and falls
        // back to this class's loader when none is set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        Class wrappedClass;
        try {
            wrappedClass = Class.forName(className, true, loader);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        try {
            // The wrapped class needs a public no-argument constructor; all reflection failures
            // become IllegalStateException.
            wrappedMethodBinding = (MethodBinding)wrappedClass.newInstance();
        }
        catch (InstantiationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

        // Checked before restoring, because only a StateHolder can take back its saved state.
        if (!(wrappedMethodBinding instanceof StateHolder)) {
            throw new IllegalStateException(
                                            "Wrapped MethodBinding is not a StateHolder instance");
        }

        ((StateHolder)wrappedMethodBinding).restoreState(context, stateArray[2]);
    }

    /**
     * @see StateHolder#saveState(FacesContext)
     */
    @Override
    public Object saveState(FacesContext context) {
        Object[] state = new Object[3];

        state[0] = wrappedMethodBinding.getClass().getName();
        state[1] = args;
        // Throws ClassCastException if the wrapped binding is not a StateHolder; restoreState has
        // the same requirement.
        state[2] = ((StateHolder)wrappedMethodBinding).saveState(context);
        return state;
    }

    /** @see StateHolder#isTransient() */
    public boolean isTransient() {
        // The transient flag belongs to the wrapped binding; this wrapper keeps none of its own.
        return ((StateHolder)wrappedMethodBinding).isTransient();
    }

    /**
     * @see StateHolder#setTransient(boolean)
     */
    public void setTransient(boolean transientFlag) {
        ((StateHolder)wrappedMethodBinding).setTransient(transientFlag);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Equal to any MethodBinding with the same expression string, whether or not it is
        // wrapped. hashCode is not overridden to match.
        if (!(obj instanceof MethodBinding)) {
            return false;
        }

        return EqualsUtil.areEqual(((MethodBinding)obj).getExpressionString(),
                                   this.getExpressionString());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
                                            ClassNotFoundException {
        // Java serialization goes through the JSF state methods, so it needs a current
        // FacesContext and fails with IOException without one.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (facesContext == null) {
            throw new IOException("FacesContext is not available");
        }
        Object state = in.readObject();
        this.restoreState(facesContext, state);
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
