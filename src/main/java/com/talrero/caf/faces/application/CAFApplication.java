/*
 * Wraps another JSF Application so that EL strings it compiles come back as CAF expression and
 * binding objects, while all other calls are forwarded unchanged to the wrapped instance.
 * createValueBinding and the inner factory's createValueExpression share one character state
 * machine: a string that is exactly one #{...} becomes one wrapped piece, and literal text mixed
 * with #{...} parts becomes a mixed object holding the literals and wrapped pieces in order.
 * Method expressions and bindings are wrapped whole, along with their source string and parameter
 * types. The expression factory is built lazily and cached, and getResourceHandler wraps the
 * delegate's handler on each call.
 */
package com.talrero.caf.faces.application;

import com.talrero.caf.faces.context.ContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ELContextListener;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.application.ProjectStage;
import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.Behavior;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.MethodBinding;
import javax.faces.el.PropertyResolver;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;
import javax.faces.flow.FlowHandler;
import javax.faces.validator.Validator;

/**
 * A subclass of {@link javax.faces.application.Application}
 * which wraps the expressions and bindings of the original application
 * in the CAF EL system.
 */
public class CAFApplication extends Application {

    /**
     * The CAFExpressionFactory internal class.
     * 
     */
    private final class CAFExpressionFactory extends ExpressionFactory {
        
        /** {@inheritDoc} */
        @Override
        public ValueExpression createValueExpression(ELContext context,
                                                     String expression, Class<?> expectedType) {
            // A null expression is rejected with a localized NullPointerException before anything
            // is delegated.
            if (expression == null) {
                throw new NullPointerException(
                                               ContextUtils.localizeMessage("POP.016.0020"));
            }
            // An empty string skips the scan; whatever the original factory builds for it is
            // wrapped as is.
            if (expression.length() < 1) {
                return new CAFValueExpression(CAFApplication.this, origApplication
                    .getExpressionFactory()
                    .createValueExpression(context, expression, expectedType));
            }
            // The switch below uses these values as literal case labels (0, 1 and 3 to 8), so
            // changing a constant here without changing its case label would break the mapping
            // between them.
            int STATE_OUTSIDE = 0;
            int STATE_HASH = 1;
            int STATE_INSIDE = 3;
            int STATE_OUTSIDE_BACKSLASH = 4;
            int STATE_INSIDE_STRING_SINGLE = 5;
            int STATE_INSIDE_STRING_DOUBLE = 6;
            int STATE_INSIDE_STRING_SINGLE_BACKSLASH = 7;
            int STATE_INSIDE_STRING_DOUBLE_BACKSLASH = 8;
            int state = STATE_OUTSIDE;
            // Set when a backslash outside any expression is followed by '#'; it tells the final
            // pass to turn each "\#" in the literal segments into "#".
            boolean unescapeHashes = false;
            // Index where the literal text not yet emitted begins; at a '{' it is moved back to
            // the '#', so the emitted piece includes "#{".
            int start = 0;
            int length = expression.length();
            // Stays null until literal text or a second piece appears, so a string that is one
            // bare expression, or plain text, can be handed to the original factory whole.
            List<Object> mixed = null;

            for (int i = 0; i < length; i++) {
                char ch = expression.charAt(i);
                switch (state) {
                    // Outside an expression, only '#' (a possible start) and backslash (an escape
                    // of the next character) change state; every other character is literal text.
                    case 0: // STATE_OUTSIDE
                        if (ch == '#') {
                            state = STATE_HASH;
                        } else if (ch == '\\') {
                            state = STATE_OUTSIDE_BACKSLASH;
                        }
                        break;
                    case 1: // STATE_HASH
                        // On "#{" the literal text before the '#' is flushed. For "ab#{x}" the '{'
                        // is at i=3, so "ab" = substring(0, 2) is added and start becomes 2.
                        if (ch == '{') {
                            if (start < i - 1) {
                                if (mixed == null) {
                                    mixed = new ArrayList<Object>(8);
                                }
                                mixed.add(expression.substring(start, i - 1));
                            }
                            start = i - 1;
                            state = STATE_INSIDE;
                        } else {
                            // A '#' followed by anything other than '{' stays part of the literal
                            // text.
                            state = STATE_OUTSIDE;
                        }
                        break;
                    case 3: // STATE_INSIDE
                        // A '}' outside quotes closes the expression; braces are not counted, so
                        // the first such '}' ends it.
                        if (ch == '}') {
                            if (mixed == null) {
                                // If mixed is still null here, no literal text came before, so the
                                // expression began at index 0. If this '}' is also the last
                                // character, as in "#{a.b}", the whole string is a single
                                // expression and is wrapped directly.
                                if (i + 1 == length) {
                                    return new CAFValueExpression(CAFApplication.this,
                                        origApplication
                                            .getExpressionFactory()
                                            .createValueExpression(context, expression,
                                                                   expectedType));
                                } else {
                                    // More text follows, as in "#{a}!" or "#{a}#{b}", so a list is
                                    // started even though no literal came before.
                                    mixed = new ArrayList<Object>(8);
                                }
                            }
                            // The piece runs from the '#' through this '}'. For "Hi #{n}" it is
                            // substring(3, 7) = "#{n}", and each piece is compiled with the
                            // caller's expected type.
                            mixed
                                .add(new CAFValueExpression(CAFApplication.this, origApplication
                                    .getExpressionFactory()
                                    .createValueExpression(context,
                                                           expression.substring(start, i + 1),
                                                           expectedType)));
                            // Literal text resumes right after the '}'.
                            start = i + 1;
                            state = STATE_OUTSIDE;
                        } else if (ch == '\'') {
                            // A quote inside an expression starts an EL string literal, so the '}'
                            // in "#{m['}']}" does not close the expression.
                            state = STATE_INSIDE_STRING_SINGLE;
                        } else if (ch == '"') {
                            state = STATE_INSIDE_STRING_DOUBLE;
                        }
                        break;
                    // The character after an outside backslash is consumed without being checked
                    // as a start. So "\#{x}" never enters the hash state and stays literal text;
                    // only the unescape flag is set.
                    case 4: // STATE_OUTSIDE_BACKSLASH
                        if (ch == '#') {
                            unescapeHashes = true;
                        }
                        state = STATE_OUTSIDE;
                        break;
                    case 5: // STATE_INSIDE_STRING_SINGLE
                        // A matching quote ends the string. A backslash makes the scan skip the
                        // next character, so an escaped quote such as \' does not end it.
                        if (ch == '\'') {
                            state = STATE_INSIDE;
                        } else if (ch == '\\') {
                            state = STATE_INSIDE_STRING_SINGLE_BACKSLASH;
                        }
                        break;
                    case 6: // STATE_INSIDE_STRING_DOUBLE
                        if (ch == '"') {
                            state = STATE_INSIDE;
                        } else if (ch == '\\') {
                            state = STATE_INSIDE_STRING_DOUBLE_BACKSLASH;
                        }
                        break;
                    // The escaped character inside a string is consumed, and the string state
                    // resumes.
                    case 7: // STATE_INSIDE_STRING_SINGLE_BACKSLASH
                        state = STATE_INSIDE_STRING_SINGLE;
                        break;
                    case 8: // STATE_INSIDE_STRING_DOUBLE_BACKSLASH
                        state = STATE_INSIDE_STRING_DOUBLE;
                        break;
                    default:
                        break;
                }
            }
            // Ending in any state other than outside means an unclosed expression or string, or a
            // trailing '#', as in "#{a", "#{'a}" or "a#"; all of these throw ELException. If mixed
            // is still null, the input held no complete expression and is passed whole, escapes
            // included, to the original factory.
            if (state != STATE_OUTSIDE && state != STATE_OUTSIDE_BACKSLASH) {
                throw new ELException(expression);
            } else if (mixed == null) {
                // Short circuit
                return new CAFValueExpression(CAFApplication.this, origApplication
                    .getExpressionFactory()
                    .createValueExpression(context, expression, expectedType));
            } else {
                // Any literal text after the last '}' becomes the final segment; for "#{a}!" that
                // segment is "!".
                if (start < length) {
                    mixed.add(expression.substring(start, length));
                }
                // Only String segments are unescaped, and expression pieces keep their text. For
                // "\#a #{x}" the first segment "\#a " becomes "#a ".
                if (unescapeHashes) {
                    for (int i = 0, l = mixed.size(); i < l; i++) {
                        Object o = mixed.get(i);
                        if (o instanceof String) {
                            String s = RE_ESCAPED_HASHES.matcher((String)o).replaceAll("#");
                            mixed.set(i, s);
                        }
                    }
                }
                // The mixed expression receives the literal strings and CAFValueExpression pieces
                // in source order.
                CAFMixedELValueExpression binding = new CAFMixedELValueExpression(CAFApplication.this, mixed);
                return binding;
            }
        }
        
        /** {@inheritDoc} */
        @Override
        public ValueExpression createValueExpression(Object instance, Class<?> expectedType) {
            // Wraps the original factory's expression for a fixed object instance; no string is
            // scanned.
            ValueExpression valueExpression = origApplication.getExpressionFactory().createValueExpression(instance, expectedType);
            CAFValueExpression cafValueExpression = new CAFValueExpression(CAFApplication.this, valueExpression);
            return cafValueExpression;
        }
        
        /** {@inheritDoc} */
        @Override
        public MethodExpression createMethodExpression(ELContext context, String expression,
                                                       Class<?> expectedReturnType, Class<?>[] expectedParamTypes) {
            // Method expressions are not split: the original factory compiles the whole string,
            // and the wrapper also keeps that string and the parameter types.
            MethodExpression methodExpression = origApplication.getExpressionFactory().createMethodExpression(context, expression, expectedReturnType,
                                                                                                              expectedParamTypes);
            CAFMethodExpression cafMethodExpression = new CAFMethodExpression(CAFApplication.this, expression, expectedParamTypes,
                                                                              methodExpression);
            return cafMethodExpression;
        }
        
        /** {@inheritDoc} */
        @Override
        public Object coerceToType(Object obj, Class<?> targetType) {
            // Coercion is left entirely to the original factory.
            return origApplication.getExpressionFactory().coerceToType(obj, targetType);
        }
        
    }

    /**
     * Matches a backslash followed by '#'; the Java literal "\\\\#" is the regex \\#.
     */
    protected static Pattern RE_ESCAPED_HASHES = Pattern.compile("\\\\#");
    
    /**
     * The default Application instance.
     */
    protected Application origApplication = null;

    /**
     * The cached CAF Expression Factory.
     */
    protected transient ExpressionFactory expressionFactory = null;

    /**
     * The CAF Application.
     * 
     * @param origApplication
     *            The default Application instance.
     */
    public CAFApplication(Application origApplication) {
        // The field is assigned before the null check, but the exception aborts construction, so
        // no instance with a null delegate is ever returned.
        this.origApplication = origApplication;
        if (origApplication == null) {
            throw new NullPointerException("Wrapped Application is null");
        }
    }

    /**
     * Creates the original method binding for the specified reference and
     * parameter types.
     * 
     * @param ref
     *            The method binding reference.
     * @param params
     *            The binding parameter types.
     * @return the method binding for the specified reference and parameter
     *         types.
     */
    public MethodBinding createOrigMethodBinding(String ref, Class[] params) {
        // Delegates without CAF wrapping; createMethodBinding uses this to build the inner binding
        // that it then wraps.
        return origApplication.createMethodBinding(ref, params);

    }
    
    /**
     * Creates the original value binding for the specified reference.
     * 
     * @param ref
     *            The value binding reference.
     * @return the value binding for the specified reference.
     */
    public ValueBinding createOrigValueBinding(String ref) {
        // Delegates without CAF wrapping; createValueBinding calls this once per expression piece,
        // and for strings that are passed through whole.
        return origApplication.createValueBinding(ref);
    }

    /**
     * {@inheritDoc}
     * @deprecated
     * 
     * Creates a CAF method binding for the specified reference and
     * parameter types.
     * 
     * @param ref
     *            The method binding reference.
     * @param params
     *            The binding parameter types.
     * @return the CAF method binding for the specified reference and
     *         parameter types.
     */
    @Override
    public MethodBinding createMethodBinding(String ref, Class[] params) {
        // Null is rejected with a localized NullPointerException; a non-null ref goes to the
        // original binding without being scanned.
        if (ref == null) {
            throw new NullPointerException(
                                           ContextUtils.localizeMessage("POP.016.0019"));
        }
        MethodBinding methodBinding = createOrigMethodBinding(ref, params);
        // The CAF binding keeps the ref and params alongside the original binding it wraps.
        return new CAFMethodBinding(this, ref, params, methodBinding);
    }

    
    /**
     * {@inheritDoc}
     * 
     * Creates a CAF value binding for the specified reference.
     * 
     * @param ref
     *            The value binding reference.
     * @return the CAF value binding for the specified reference.
     */
    @Override
    public ValueBinding createValueBinding(String ref) throws ReferenceSyntaxException {
        // Null and empty strings are handled the same way as in the factory's
        // createValueExpression.
        if (ref == null) {
            throw new NullPointerException(
                                           ContextUtils.localizeMessage("POP.016.0020"));
        }

        if (ref.length() < 1) {
            return new CAFValueBinding(this, createOrigValueBinding(ref));
        }

        // The same state machine as CAFExpressionFactory.createValueExpression, so a string splits
        // into the same pieces whether it is compiled as a binding or as an expression. The only
        // differences are that pieces become CAFValueBinding objects and malformed input throws
        // ReferenceSyntaxException.
        int STATE_OUTSIDE = 0;
        int STATE_HASH = 1;
        int STATE_INSIDE = 3;
        int STATE_OUTSIDE_BACKSLASH = 4;
        int STATE_INSIDE_STRING_SINGLE = 5;
        int STATE_INSIDE_STRING_DOUBLE = 6;
        int STATE_INSIDE_STRING_SINGLE_BACKSLASH = 7;
        int STATE_INSIDE_STRING_DOUBLE_BACKSLASH = 8;
        int state = STATE_OUTSIDE;
        boolean unescapeHashes = false;
        int start = 0;
        int length = ref.length();
        List<Object> mixed = null;

        for (int i = 0; i < length; i++) {
            char ch = ref.charAt(i);
            switch (state) {
                case 0: // STATE_OUTSIDE
                    if (ch == '#') {
                        state = STATE_HASH;
                    } else if (ch == '\\') {
                        state = STATE_OUTSIDE_BACKSLASH;
                    }
                    break;
                case 1: // STATE_HASH
                    // For "Hello #{user.name}!" the '{' at index 7 flushes "Hello " and sets start
                    // to 6.
                    if (ch == '{') {
                        if (start < i - 1) {
                            if (mixed == null) {
                                mixed = new ArrayList<Object>(8);
                            }
                            mixed.add(ref.substring(start, i - 1));
                        }
                        start = i - 1;
                        state = STATE_INSIDE;
                    } else {
                        state = STATE_OUTSIDE;
                    }
                    break;
                case 3: // STATE_INSIDE
                    // In that example the matching '}' at index 17 adds "#{user.name}" as a
                    // binding and moves start to 18, which leaves "!" for the trailing segment.
                    if (ch == '}') {
                        if (mixed == null) {
                            // A ref that is a single expression from its first to its last
                            // character is wrapped as one binding, with no mixed list.
                            if (i + 1 == length) {
                                return new CAFValueBinding(this, createOrigValueBinding(ref));
                            } else {
                                mixed = new ArrayList<Object>(8);
                            }
                        }
                        mixed.add(new CAFValueBinding(this, createOrigValueBinding(ref.substring(start,
                                                                                                i + 1))));
                        start = i + 1;
                        state = STATE_OUTSIDE;
                    } else if (ch == '\'') {
                        state = STATE_INSIDE_STRING_SINGLE;
                    } else if (ch == '"') {
                        state = STATE_INSIDE_STRING_DOUBLE;
                    }
                    break;
                case 4: // STATE_OUTSIDE_BACKSLASH
                    // As in the expression scan, "\#" sets the unescape flag and keeps the text
                    // literal.
                    if (ch == '#') {
                        unescapeHashes = true;
                    }
                    state = STATE_OUTSIDE;
                    break;
                case 5: // STATE_INSIDE_STRING_SINGLE
                    if (ch == '\'') {
                        state = STATE_INSIDE;
                    } else if (ch == '\\') {
                        state = STATE_INSIDE_STRING_SINGLE_BACKSLASH;
                    }
                    break;
                case 6: // STATE_INSIDE_STRING_DOUBLE
                    if (ch == '"') {
                        state = STATE_INSIDE;
                    } else if (ch == '\\') {
                        state = STATE_INSIDE_STRING_DOUBLE_BACKSLASH;
                    }
                    break;
                case 7: // STATE_INSIDE_STRING_SINGLE_BACKSLASH
                    state = STATE_INSIDE_STRING_SINGLE;
                    break;
                case 8: // STATE_INSIDE_STRING_DOUBLE_BACKSLASH
                    state = STATE_INSIDE_STRING_DOUBLE;
                    break;
                default:
                    break;
            }
        }
        if (state != STATE_OUTSIDE && state != STATE_OUTSIDE_BACKSLASH) {
            // Unterminated input such as "#{a" or "a#" is reported with the ref itself as the
            // message.
            throw new ReferenceSyntaxException(ref);
        } else if (mixed == null) {
            // Short circuit
            return new CAFValueBinding(this, createOrigValueBinding(ref));
        } else {
            // Literal text after the last binding becomes the final segment.
            if (start < length) {
                mixed.add(ref.substring(start, length));
            }
            if (unescapeHashes) {
                for (int i = 0, l = mixed.size(); i < l; i++) {
                    Object o = mixed.get(i);
                    if (o instanceof String) {
                        // Only literal segments are unescaped, exactly as in
                        // createValueExpression.
                        String s = RE_ESCAPED_HASHES.matcher((String)o).replaceAll("#");
                        mixed.set(i, s);
                    }
                }
            }
            // The mixed binding holds the literal strings and CAFValueBinding pieces in source
            // order.
            CAFMixedELValueBinding binding = new CAFMixedELValueBinding(this, mixed);
            return binding;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void addComponent(String componentType, String componentClass) {
        // This and the following registration and lookup methods forward unchanged to
        // origApplication, so anything registered here is registered on the wrapped instance.
        origApplication.addComponent(componentType, componentClass);
    }

    /** {@inheritDoc} */
    @Override
    public void addConverter(String converterId, String converterClass) {
        origApplication.addConverter(converterId, converterClass);
    }

    /** {@inheritDoc} */
    @Override
    public void addConverter(Class targetClass, String converterClass) {
        origApplication.addConverter(targetClass, converterClass);
    }

    /** {@inheritDoc} */
    @Override
    public void addValidator(String validatorId, String validatorClass) {
        origApplication.addValidator(validatorId, validatorClass);
    }

    /** {@inheritDoc} */
    @Override
    public UIComponent createComponent(String componentType) throws FacesException {
        return origApplication.createComponent(componentType);
    }

    /** {@inheritDoc} */
    @Override
    public UIComponent createComponent(ValueBinding componentBinding, FacesContext context,
                                       String componentType) throws FacesException {
        // The component binding is passed through as given; only bindings that this class itself
        // creates are CAF-wrapped.
        return origApplication.createComponent(componentBinding, context, componentType);
    }

    /** {@inheritDoc} */
    @Override
    public Converter createConverter(String converterId) {
        return origApplication.createConverter(converterId);
    }

    /** {@inheritDoc} */
    @Override
    public Converter createConverter(Class targetClass) {
        return origApplication.createConverter(targetClass);
    }

    /** {@inheritDoc} */
    @Override
    public Validator createValidator(String validatorId) throws FacesException {
        return origApplication.createValidator(validatorId);
    }

    /** {@inheritDoc} */
    @Override
    public ActionListener getActionListener() {
        return origApplication.getActionListener();
    }

    /** {@inheritDoc} */
    @Override
    public Iterator getComponentTypes() {
        return origApplication.getComponentTypes();
    }

    /** {@inheritDoc} */
    @Override
    public Iterator getConverterIds() {
        return origApplication.getConverterIds();
    }

    /** {@inheritDoc} */
    @Override
    public Iterator getConverterTypes() {
        return origApplication.getConverterTypes();
    }

    /** {@inheritDoc} */
    @Override
    public Locale getDefaultLocale() {
        return origApplication.getDefaultLocale();
    }

    /** {@inheritDoc} */
    @Override
    public String getDefaultRenderKitId() {
        return origApplication.getDefaultRenderKitId();
    }

    /** {@inheritDoc} */
    @Override
    public String getMessageBundle() {
        return origApplication.getMessageBundle();
    }

    /** {@inheritDoc} */
    @Override
    public NavigationHandler getNavigationHandler() {
        return origApplication.getNavigationHandler();
    }

    /** {@inheritDoc} */
    @Override
    public PropertyResolver getPropertyResolver() {
        // Legacy resolvers are read from and set on the wrapped application; this class adds no
        // resolver of its own.
        return origApplication.getPropertyResolver();
    }

    /** {@inheritDoc} */
    @Override
    public StateManager getStateManager() {
        return origApplication.getStateManager();
    }

    /** {@inheritDoc} */
    @Override
    public Iterator getSupportedLocales() {
        return origApplication.getSupportedLocales();
    }

    /** {@inheritDoc} */
    @Override
    public Iterator getValidatorIds() {
        return origApplication.getValidatorIds();
    }

    /** {@inheritDoc} */
    @Override
    public VariableResolver getVariableResolver() {
        return origApplication.getVariableResolver();
    }

    /** {@inheritDoc} */
    @Override
    public ViewHandler getViewHandler() {
        return origApplication.getViewHandler();
    }

    /** {@inheritDoc} */
    @Override
    public void setActionListener(ActionListener listener) {
        origApplication.setActionListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void setDefaultLocale(Locale locale) {
        origApplication.setDefaultLocale(locale);
    }

    /** {@inheritDoc} */
    @Override
    public void setDefaultRenderKitId(String renderKitId) {
        origApplication.setDefaultRenderKitId(renderKitId);
    }

    /** {@inheritDoc} */
    @Override
    public void setMessageBundle(String messageBundle) {
        origApplication.setMessageBundle(messageBundle);
    }

    /** {@inheritDoc} */
    @Override
    public void setNavigationHandler(NavigationHandler handler) {
        origApplication.setNavigationHandler(handler);
    }

    /** {@inheritDoc} */
    @Override
    public void setPropertyResolver(PropertyResolver resolver) {
        origApplication.setPropertyResolver(resolver);
    }

    /** {@inheritDoc} */
    @Override
    public void setStateManager(StateManager stateManager) {
        origApplication.setStateManager(stateManager);
    }

    /** {@inheritDoc} */
    @Override
    public void setSupportedLocales(Collection locales) {
        origApplication.setSupportedLocales(locales);
    }

    /** {@inheritDoc} */
    @Override
    public void setVariableResolver(VariableResolver resolver) {
        origApplication.setVariableResolver(resolver);
    }

    /** {@inheritDoc} */
    @Override
    public void setViewHandler(ViewHandler viewHandler) {
        origApplication.setViewHandler(viewHandler);
    }

    /** {@inheritDoc} */
    @Override
    public void addELContextListener(ELContextListener listener) {
        // EL context listeners and resolvers are registered on the wrapped application.
        origApplication.addELContextListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addELResolver(ELResolver resolver) {
        origApplication.addELResolver(resolver);
    }

    /** {@inheritDoc} */
    @Override
    public UIComponent createComponent(ValueExpression componentExpression, FacesContext context,
                                       String componentType) throws FacesException {
        return origApplication.createComponent(componentExpression, context, componentType);
    }

    /** {@inheritDoc} */
    @Override
    public Object evaluateExpressionGet(FacesContext context, String expression, Class type)
        throws ELException {
        // The string goes to the wrapped application's own evaluation, not through the CAF scan in
        // this class.
        return origApplication.evaluateExpressionGet(context, expression, type);
    }

    /** {@inheritDoc} */
    @Override
    public ELContextListener[] getELContextListeners() {
        return origApplication.getELContextListeners();
    }

    /** {@inheritDoc} */
    @Override
    public ELResolver getELResolver() {
        return origApplication.getELResolver();
    }

    /** {@inheritDoc} */
    @Override
    public ExpressionFactory getExpressionFactory() {
        // Built once per instance and then reused; because the field is transient, a deserialized
        // instance rebuilds it here on first use.
        if (expressionFactory == null) {
            expressionFactory = new CAFExpressionFactory();
        }
        return expressionFactory;
    }

    /** {@inheritDoc} */
    @Override
    public ResourceBundle getResourceBundle(FacesContext ctx, String name) {
        // Resource bundles are looked up through the wrapped application.
        return origApplication.getResourceBundle(ctx, name);
    }

    /** {@inheritDoc} */
    @Override
    public void removeELContextListener(ELContextListener listener) {
        origApplication.removeELContextListener(listener);
    }

    @Override
    public void addBehavior(String behaviorId, String behaviorClass) {
        // Behavior and default validator registrations go to the wrapped application.
        origApplication.addBehavior(behaviorId, behaviorClass);
    }

    @Override
    public void addDefaultValidatorId(String validatorId) {
        origApplication.addDefaultValidatorId(validatorId);
    }

    @Override
    public Behavior createBehavior(String behaviorId) throws FacesException {
        return origApplication.createBehavior(behaviorId);
    }

    @Override
    public UIComponent createComponent(FacesContext context, Resource componentResource) {
        return origApplication.createComponent(context, componentResource);
    }

    @Override
    public UIComponent createComponent(FacesContext context, String componentType,
                                       String rendererType) {
        return origApplication.createComponent(context, componentType, rendererType);
    }

    @Override
    public UIComponent createComponent(ValueExpression componentExpression, FacesContext context,
                                       String componentType, String rendererType) {
        return origApplication.createComponent(componentExpression, context, componentType,
                                               rendererType);
    }

    @Override
    public Iterator<String> getBehaviorIds() {
        return origApplication.getBehaviorIds();
    }

    @Override
    public Map<String, String> getDefaultValidatorInfo() {
        return origApplication.getDefaultValidatorInfo();
    }

    @Override
    public ProjectStage getProjectStage() {
        // The project stage reported is the wrapped application's.
        return origApplication.getProjectStage();
    }

    @Override
    public ResourceHandler getResourceHandler() {
        // A new CAFResourceHandler is made on every call, around the wrapped application's current
        // handler. A handler set through setResourceHandler is therefore picked up on the next
        // call, and callers get a different wrapper object each time.
        ResourceHandler origResourceHandler = origApplication.getResourceHandler();
        return new CAFResourceHandler(origResourceHandler);
    }

    @Override
    public void publishEvent(FacesContext context, Class<? extends SystemEvent> systemEventClass,
                             Class<?> sourceBaseType, Object source) {
        // System events are published and subscribed through the wrapped application, so listeners
        // added here receive the events it publishes.
        origApplication.publishEvent(context, systemEventClass, sourceBaseType, source);
    }

    @Override
    public void publishEvent(FacesContext context, Class<? extends SystemEvent> systemEventClass,
                             Object source) {
        origApplication.publishEvent(context, systemEventClass, source);
    }

    @Override
    public void setResourceHandler(ResourceHandler resourceHandler) {
        // The handler is passed to the wrapped application as given; getResourceHandler adds the
        // CAF wrapper when it is read back.
        origApplication.setResourceHandler(resourceHandler);
    }

    @Override
    public void subscribeToEvent(Class<? extends SystemEvent> systemEventClass,
                                 Class<?> sourceClass, SystemEventListener listener) {
        origApplication.subscribeToEvent(systemEventClass, sourceClass, listener);
    }

    @Override
    public void subscribeToEvent(Class<? extends SystemEvent> systemEventClass,
                                 SystemEventListener listener) {
        // Subscriptions and unsubscriptions act on the wrapped application's listener lists.
        origApplication.subscribeToEvent(systemEventClass, listener);
    }

    @Override
    public void unsubscribeFromEvent(Class<? extends SystemEvent> systemEventClass,
                                     Class<?> sourceClass, SystemEventListener listener) {
        origApplication.unsubscribeFromEvent(systemEventClass, sourceClass, listener);
    }

    @Override
    public void unsubscribeFromEvent(Class<? extends SystemEvent> systemEventClass,
                                     SystemEventListener listener) {
        origApplication.unsubscribeFromEvent(systemEventClass, listener);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void setFlowHandler(FlowHandler newHandler) {
    	// The flow handler is set on, and read from, the wrapped application.
    	origApplication.setFlowHandler(newHandler);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public FlowHandler getFlowHandler() {
    	return origApplication.getFlowHandler();
    }
    

}
