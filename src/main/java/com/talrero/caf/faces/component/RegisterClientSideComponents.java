package com.talrero.caf.faces.component;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.el.ELContextWrapper;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.faces.validator.bean.AssertFalseConstraint;
import com.talrero.caf.faces.validator.bean.AssertTrueConstraint;
import com.talrero.caf.faces.validator.bean.BaseConstraint;
import com.talrero.caf.faces.validator.bean.DecimalMaxConstraint;
import com.talrero.caf.faces.validator.bean.DecimalMinConstraint;
import com.talrero.caf.faces.validator.bean.DigitsConstraint;
import com.talrero.caf.faces.validator.bean.FutureConstraint;
import com.talrero.caf.faces.validator.bean.MaxConstraint;
import com.talrero.caf.faces.validator.bean.MinConstraint;
import com.talrero.caf.faces.validator.bean.PastConstraint;
import com.talrero.caf.faces.validator.bean.PatternConstraint;
import com.talrero.caf.faces.validator.bean.SizeConstraint;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.ValueExpression;
import javax.el.ValueReference;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UIData;
import javax.faces.component.UIInput;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;
import javax.faces.el.CompositeComponentExpressionHolder;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;
import javax.faces.render.Renderer;
import javax.faces.validator.BeanValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;
import javax.validation.Validation;
import javax.validation.ValidationException;
import javax.validation.ValidatorFactory;
import javax.validation.constraints.AssertFalse;
import javax.validation.constraints.AssertTrue;
import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Digits;
import javax.validation.constraints.Future;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Past;
import javax.validation.constraints.Size;
import javax.validation.metadata.BeanDescriptor;
import javax.validation.metadata.ConstraintDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class processes each component that is rendered in the view tree. If the
 * component renderer has a ClientSideModel annotation or a validator has a
 * ClientSideValidator annotation it pushes the required information to the
 * response.
 */
public class RegisterClientSideComponents implements SystemEventListener {
    /**
     * Instance logger, so the category follows the runtime class when this listener is subclassed.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /** Flag indicating we've written all of the shared resource scripts */
    public static final String FLAG_WRITTEN_SHARED_SCRIPT_RESOURCES = "wm_cafshared.script.resources";

    /**
     * Request-map key for the set of components already handled in this request. It stops a
     * component from registering its scripts twice when the event fires for it more than once.
     */
    protected static final String FLAG_PROCESSED_COMPONENTS = "CafRegisterClientComponents.processed";

    /**
     * Matches the text after the last colon of a client id, e.g. "form:table:name" gives "name".
     * It also matches the empty string at the end, so find() always succeeds, and an id ending in
     * ":" yields "".
     */
    protected static final Pattern RE_LOCAL_ID = Pattern.compile("[^:]*$");

    /**
     * Maps each supported bean validation annotation to the constraint class that builds its
     * client-side metadata. Constraint annotations not listed here get no client-side check.
     */
    protected static final Map<Class<? extends Annotation>, Class<? extends BaseConstraint>> beanConstraintMap;
    /**
     * Shared sentinel validator for the required check. registerClientSideValidator compares it by
     * identity to pick requiredMessage over validatorMessage.
     */
    protected static final Validator REQUIRED_VALIDATOR;
    protected static final ClientSideValidator REQUIRED_CLIENT_SIDE_VALIDATOR;
    
    /**
     * This class exists only to carry the annotation that REQUIRED_CLIENT_SIDE_VALIDATOR reads in
     * the static block.
     */
    protected @ClientSideValidator(base = "wm_cafshared", function = "CAF.Validator.required", scripts = @ClientSideScript(library = "validators/core/core", resource = "/dyn/j/ui/js/validators/core/core.js"))
    class RequiredClientSideValidator {}

    /**
     * Helper class which wraps the response writer and tracks if we've output a
     * script start tag.
     */
    private static final class NoEmptyScriptTagsResponseWriter extends ResponseWriterWrapper {
        /**
         * Delegate returned by getWrapped(). processEvent also uses it to restore the original
         * writer.
         */
        private ResponseWriter wrapped;
        private boolean isScriptTagStarted;
        
        public NoEmptyScriptTagsResponseWriter(ResponseWriter wrapped) {
            this.wrapped = wrapped;
        }
        
        public boolean isScriptTagStarted() {
            return this.isScriptTagStarted;
        }

        /**
         * The flag is only reset after the delegate has written the end tag. If that write throws,
         * the flag stays set.
         */
        public void endElement(String name) throws IOException {
            super.endElement(name);
            if ("script".equalsIgnoreCase(name)) {
                isScriptTagStarted = false;
            }
        }

        /**
         * Only this two-argument startElement is tracked. A script started through any other path
         * is not seen by the flag.
         */
        public void startElement(String name, UIComponent component) throws IOException {
            super.startElement(name, component);
            if ("script".equalsIgnoreCase(name)) {
                isScriptTagStarted = true;
            }
        }

        @Override
        public ResponseWriter getWrapped() {
            return this.wrapped;
        }
    }

    /**
     * Every UIComponent except the ViewRoot is handled.
     */
    public boolean isListenerForSource(Object source) {
        // we'll let anything that is a UIComponent but is not a ViewRoot
        if (source instanceof UIComponent && !(source instanceof ViewRoot)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public void processEvent(SystemEvent event) throws AbortProcessingException {

        Object source = event.getSource();

        if (source instanceof UIComponent) {
            UIComponent component = (UIComponent) source;
            FacesContext context = FacesContext.getCurrentInstance();

            Map<String, Object> requestAttrs = context.getExternalContext()
                    .getRequestMap();
            // One set per request, kept in the request map, so the de-duplication restarts on
            // every request.
            Set<UIComponent> processedComponents = (Set<UIComponent>) requestAttrs
                    .get(FLAG_PROCESSED_COMPONENTS);

            if (processedComponents == null) {
                processedComponents = new HashSet<UIComponent>(64);
                requestAttrs.put(FLAG_PROCESSED_COMPONENTS,
                        processedComponents);
            }

            // A component is marked before it is processed. If processing throws, it is still
            // skipped for the rest of the request.
            if (processedComponents.contains(component)) {
                return;
            }
            
            processedComponents.add(component);

            if (logger.isTraceEnabled()) {
                logger.trace("RegisterClientSideComponents called for: "
                        + component.getClientId());
            }
            
            // we'll wrap the response writer so we can know if we've output a
            // start script tag or not.
            NoEmptyScriptTagsResponseWriter tempResponseWriter = new NoEmptyScriptTagsResponseWriter(context.getResponseWriter());
            
            // The wrapper is installed only for this component. The finally block puts the
            // original writer back even on failure, so later rendering never writes through a
            // stale wrapper.
            try {
                context.setResponseWriter(tempResponseWriter);

                // process the component
                this.registerClientSideComponents(context, component);

                // close script tag if needed
                if (tempResponseWriter.isScriptTagStarted()) {
                    // Closes the addValidator script, which registerClientSideValidator leaves
                    // open so it can be closed here or by the next endScriptTagIfStarted.
                    tempResponseWriter.endElement("script");
                }
            } catch (IOException e) {
                // Checked IOException is rethrown unchecked, because processEvent may only throw
                // AbortProcessingException.
                throw new FacesException(e);
            } finally {
                // reset the response writer
                context.setResponseWriter(tempResponseWriter.getWrapped());
            }
        }
    }

    /**
     * Validator properties are read by bean introspection, because no metadata map is given.
     */
    private void registerClientSideValidator(FacesContext context,
            UIComponent component, Object validator, ClientSideValidator csv)
            throws IOException {
        this.registerClientSideValidator(context, component, validator, csv,
                null/* metadata */);
    }

    private void registerClientSideValidator(FacesContext context,
            UIComponent component, Object validator, ClientSideValidator csv,
            Map<String, Object> propsMap) throws IOException {
        String path, label;
        // Script resources are written once per request. A path already in this set, including
        // paths seeded from wm_cafshared.base.scripts, is never inlined again.
        Set<String> resources = this.getResourcesAlreadyIncluded(context);
        ResponseWriter writer = context.getResponseWriter();
        // Row-neutral id, so one validator registration covers every row of an enclosing table.
        String clientId = this.calculateNeutralRowClientId(context, component);

        for (ClientSideScript script : csv.scripts()) {
            path = script.resource();
            label = script.library();
            if (!resources.contains(path)) {
                resources.add(path);
                String url = URLUtils.createSharedResourceURL(context,
                        csv.base(), path);

                // outputs:
                // <script type="text/javascript">CAF.inlineScript('/dyn/j/ui/js/converters/core/date.js','ComponentProperties['CAF.Converter.Date']');
                startScriptTagIfNotStarted(component, writer);
                writer.writeText("CAF.inlineScript('", null);
                writer.writeText(url, null);
                writer.writeText("','", null);
                writer.writeText(label, null);
                writer.writeText("');", null);
            }
        }
        // Any open inlineScript tag must be closed first, because the validator gets its own
        // script element just below.
        endScriptTagIfStarted(writer);

        // This start is seen by the wrapper, so the tag stays open until processEvent or a later
        // endScriptTagIfStarted closes it.
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("CAF.Input.addValidator('", null);
        writer.writeText(clientId, null);
        writer.writeText("',{validate:", null);
        writer.writeText(csv.function(), null);

        if (component instanceof UIOutput) {
            // if this gets registered on something derived from UIOutput that
            // has a converter, flag that this is a component that needs the
            // formatted value.
            if (((UIOutput) component).getConverter() != null) {
                writer.writeText(",formatted:true", null);
            }
        }

        if (propsMap != null) {
            Set<Map.Entry<String, Object>> entrySet = propsMap.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                // The constraint's own message is dropped when the control sets validatorMessage.
                // The control's message is written later in the UIInput block, so the key is not
                // emitted twice.
                if (component instanceof UIInput && "validatorMessage".equals(entry.getKey())) {
                    String validatorMessage = ((UIInput)component).getValidatorMessage();
                    if (StringTools.notEmpty(validatorMessage)) {
                        // a validatorMessage attribute was specified on the control;
                        // it is written out below, so skip the constraint's message.
                        continue;
                    }
                }
                // Null metadata values are left out, so the client script sees the key as absent
                // rather than as an empty string.
                if (entry.getValue() != null) {
                    // write validator property out
                    writer.writeText(",'", null);
                    writer.writeText(entry.getKey(), null);
                    writer.writeText("':'", null);
                    writer.writeText(JSUtils.quote(entry.getValue().toString()), null);
                    writer.writeText("'", null);
                }
            }
        } else {
            // call getters and print java property type and values
            try {
                // Each readable no-argument property of the validator becomes a quoted
                // 'name':'value' pair. Read failures are only logged, so one bad getter does not
                // stop the rest.
                BeanInfo info = Introspector.getBeanInfo(validator.getClass());
                PropertyDescriptor[] properties = info
                        .getPropertyDescriptors();
                for (int i = 0; i < properties.length; i++) {

                    // "class" comes from getClass() and is never a validator setting.
                    if ("class".equals(properties[i].getName())
                            || "transient".equals(properties[i].getName())) {
                        continue; // skip those two properties
                    }

                    Method method = properties[i].getReadMethod();

                    // ignore properties that require a parameter to get them
                    if (method != null && method.getParameterTypes().length == 0) {
                        try {
                            Object value = method.invoke(validator,
                                    (Object[]) null);
                            if (value != null) {
                                // write validator property out
                                writer.writeText(",'", null);
                                writer.writeText(properties[i].getName(), null);
                                writer.writeText("':'", null);
                                writer.writeText(JSUtils.quote(value.toString()), null);
                                writer.writeText("'", null);
                            }
                        } catch (InvocationTargetException e) {
                            context.getExternalContext().log(
                                    "error getting property: "
                                            + properties[i].getName()
                                            + " for validator: "
                                            + validator.getClass().getName(), e);
                        } catch (IllegalAccessException e) {
                            context.getExternalContext().log(
                                    "error getting property: "
                                            + properties[i].getName()
                                            + " for validator: "
                                            + validator.getClass().getName(), e);
                        }
                    }
                }
            } catch (IntrospectionException e) {
                context.getExternalContext().log(
                        "error introspecting validator: "
                                + validator.getClass().getName(), e);
            }
        }

        // for input controls we need to push up the label attribute and messages.
        if (component instanceof UIInput) {
            UIInput input = (UIInput) component;
            // for the label attribute, we'll skip the getLabel() and get the
            // attributes from the map directly to keep
            // our perf snappy and out of the el expressions.
            Object labelObj = input.getAttributes().get("label");
            // Only a String label attribute is written. Other types and empty strings are ignored.
            if (labelObj instanceof String) {
                label = (String) labelObj;
                if (StringTools.notEmpty(label)) {
                    writer.writeText(",'label':'", null);
                    writer.writeText(JSUtils.quote(label), null);
                    writer.writeText("'", null);
                }
            }
            
            // Identity check: only the shared required sentinel emits requiredMessage. Every other
            // validator emits validatorMessage.
            if (validator == REQUIRED_VALIDATOR) {
                String requiredMessage = input.getRequiredMessage();
                if (StringTools.notEmpty(requiredMessage)) {
                    writer.writeText(",'requiredMessage':'",null);
                    writer.writeText(JSUtils.quote(requiredMessage), null);
                    writer.writeText("'",null);
                }
            }
            else {
                String validatorMessage = input.getValidatorMessage();
                if (StringTools.notEmpty(validatorMessage)) {
                    writer.writeText(",'validatorMessage':'",null);
                    writer.writeText(JSUtils.quote(validatorMessage), null);
                    writer.writeText("'",null);
                }
            }
        }

        // The text closes the options object and adds a key built from the function and the client
        // id. With function CAF.Validator.required and id "f:t:name", the output ends with
        // "},'CAF.Validator.required#f:t:name');".
        writer.writeText("},'", null);
        writer.writeText(csv.function(), null);
        writer.writeText("#", null);
        writer.writeText(clientId, null);
        writer.writeText("');", null);
    }

    /**
     * Computes the client id with any enclosing UIData moved off its current row, so the id
     * carries no row index. Afterwards it restores both the row and the cached client id the
     * component had before.
     */
    protected String calculateNeutralRowClientId(FacesContext context,
            UIComponent component) {
        String clientIdBefore = component.getClientId(context);
        if (logger.isTraceEnabled()) {
            logger.trace("clientIdBefore: " + clientIdBefore);
        }
        UIData uiData = null;
        Object uiDataRowState = null;
        UIComponent ancestor = component.getParent();

        // Inside a table the client id should not depend on the current row,
        // so we compute it with the enclosing UIData positioned on no row.
        while (uiData == null && ancestor != null) {
            if (ancestor instanceof UIData) {
                uiData = (UIData) ancestor;
                
                if (uiData instanceof IExtendedTable) {
                    IExtendedTable dt = (IExtendedTable) uiData;
                    if (dt.isTemplateRow()) {
                        // Boolean.TRUE marks the template row. A String is a row id and an Integer
                        // is a plain row index. A null row id means the row is not restored later.
                        uiDataRowState = Boolean.TRUE;
                    } else {
                        // record the current row id
                        uiDataRowState = dt.getRowId();
                    }
                }
                else {
                    // record the current row
                    uiDataRowState = uiData.getRowIndex(); 
                }
                
                // move off any row
                uiData.setRowIndex(-1);
                break;
            }
            ancestor = ancestor.getParent();
        }
        
        if (uiData != null) {
            // reset the id so the client id is recomputed
            String id = component.getId();
            
            // Setting the id, even to the same value, clears the cached client id in
            // UIComponentBase. Without this, getClientId would still return the per-row value.
            if (ConvertUtils.isEmpty(id)) {
                component.setId(this.calculateLocalId(context, component));
            }
            else {
                // we already had an id defined
                component.setId(id);
            }
        }
        
        String clientId = component.getClientId(context);
        if (logger.isTraceEnabled()) {
            logger.trace("clientId: " + clientId);
        }
        
        // restore the previous row if we changed it
        if (uiData != null && uiDataRowState != null) {
            // Plain UIData stores an Integer, and extended tables store TRUE or a row id, so each
            // kind is restored through its own API.
            if (uiDataRowState instanceof Integer) {
                uiData.setRowIndex((Integer) uiDataRowState);
            } else if (uiData instanceof IExtendedTable) {
                IExtendedTable dt = (IExtendedTable) uiData;
                if (Boolean.TRUE.equals(uiDataRowState)) {
                    dt.setTemplateRow();
                } else {
                    dt.setRowById((String) uiDataRowState);
                }
            }        
        }
        
        // Restoring the row may recompute the client id differently from the original. It is
        // compared so the original value can be forced back.
        String clientIdAfter = component.getClientId(context);
        if (logger.isTraceEnabled()) {
            logger.trace("clientIdAfter: " + clientIdAfter);
        }
        if (!clientIdAfter.equals(clientIdBefore)) {
            try {
                // force the original clientId to be set back on the component
                Field clientIdField = UIComponentBase.class.getDeclaredField("clientId");
                clientIdField.setAccessible(true);
                clientIdField.set(component, clientIdBefore);
            } catch (Exception e) {
                // ignore error nothing to do really
            }
        }
        // This is the row-neutral id computed while no row was selected, not the restored one.
        return clientId;
    }

    /**
     * This only works with the tracking wrapper. With any other writer nothing is started, and the
     * caller writes text outside a script tag.
     */
    protected void startScriptTagIfNotStarted(UIComponent component,
            ResponseWriter writer) throws IOException {
        if (writer instanceof NoEmptyScriptTagsResponseWriter) {
            NoEmptyScriptTagsResponseWriter w = (NoEmptyScriptTagsResponseWriter) writer;
            if (!w.isScriptTagStarted()) {
                writer.startElement("script", component);
                writer.writeAttribute("type", "text/javascript", null);
            }
        }
    }

    protected void endScriptTagIfStarted(ResponseWriter writer)
            throws IOException {
        if (writer instanceof NoEmptyScriptTagsResponseWriter) {
            NoEmptyScriptTagsResponseWriter w = (NoEmptyScriptTagsResponseWriter) writer;
            if (w.isScriptTagStarted()) {
                writer.endElement("script");
            }
        }
    }

    /**
     * Process the component to register the client side component.
     * 
     * @param component
     * @throws IOException 
     */
    private void registerClientSideComponents(FacesContext context,
            UIComponent component) throws IOException {
        // before querying for the client side model, we tell the data table
        // to reset its row index.
        if (component instanceof DataTable) {
            ((DataTable) component).setLazyRowIndex(-1);
        } else if (component instanceof UIData) {
            ((UIData) component).setRowIndex(-1);
        }

        String componentFamily = component.getFamily();
        String rendererType = component.getRendererType();
        Renderer renderer = null;

        if (rendererType != null) {
            // access the renderer annotation no matter what the
            // component is defined as.
            renderer = context.getRenderKit().getRenderer(componentFamily,
                    rendererType);

            if (renderer != null) {
                ClientSideModel ccsm = renderer.getClass().getAnnotation(
                        ClientSideModel.class);

                if (ccsm != null) {
                    this.registerClientSideModel(context, component, ccsm);
                }
            }
        }
        
        if (component instanceof UIInput) {
            Object o = component.getAttributes().get(
                    "useClientSideValidation");
            // Only an explicit false value turns client validation off. A missing attribute leaves
            // it on.
            if (ConvertUtils.isFalse(o)) {
                // not using client side validation.
                return;
            }
        }
        else {
            // nothing more to do for this component
            return;
        }
        
        UIInput input = (UIInput) component;
        Validator[] v = input.getValidators();
        // do we require client side validation?
        boolean validateRequired = input.isRequired();
        
        // currently, we only support client side validation with UIInput controls.
        for (int i = 0; i < v.length; i++) {
            // A BeanValidator registers one client validator per mapped constraint on the bound
            // property. It still gets the annotation check below, like any other validator.
            if (v[i] instanceof BeanValidator) {
                /*
                 * Special handling for BeanValidator. The client side
                 * validators are established from the metadata on the bean,
                 * while the BeanValidator itself is left in place for the
                 * server side.
                 */
                this.registerClientSideBeanValidators(context, input);
            }

            ClientSideValidator ccsv = v[i].getClass().getAnnotation(
                    ClientSideValidator.class);

            if (ccsv != null) {
                this.registerClientSideValidator(context, component, v[i], ccsv);
            }
        }
        
        // The required check is registered last and unconditionally when the input is required. A
        // pattern or size constraint that accepts empty values therefore cannot override it.
        if (validateRequired) {
            // if the component is required, we always use the simple required validator.
            // this is true regardless of if a bean validation constraint exists... (or a validator for that matter)
            // otherwise things like 'minimum pattern' override 'required' logic.
            this.registerClientSideValidator(context, component, REQUIRED_VALIDATOR,
                    REQUIRED_CLIENT_SIDE_VALIDATOR);
        }        
    }

    protected void registerClientSideBeanValidators(FacesContext context,
            UIInput input) throws IOException {

        ValueExpression valueExpression = input.getValueExpression("value");
        if (valueExpression != null) {

            // Resolve the valueExpression to a ValueReference, which will point
            // you to the value bean, and the property on that bean.
            // Errors here skip this control's validation metadata.
            ValueReference vr = null;
            try {
                // Any failure here only skips bean metadata for this control. Rendering continues.
                vr = valueExpression.getValueReference(context.getELContext());
            } catch (Throwable t) {
                // the user may have valid bean validation annotations, but we
                // can't get to them, so just skip that control.
                LogUtils.log(LogUtils.LEVEL_DEBUG, 
                        String.format("Unable to inspect value bound to control (id: %s) to determine if has any validation constraints.", input.getClientId()));
                return;
            }
            
            if (vr == null) {
                // fall back to intercepting the resolver
                vr = this.getReference(context.getELContext(), valueExpression);
            }

            if (vr != null) {
                // access the validator factory from app memory. 
                Object cachedObject = context.getExternalContext()
                        .getApplicationMap().get(
                                "javax.faces.validator.beanValidator.ValidatorFactory");
                ValidatorFactory validatorFactory;
                if (cachedObject instanceof ValidatorFactory) {
                    validatorFactory = (ValidatorFactory) cachedObject;
                } else {
                    try {
                        validatorFactory = Validation
                                .buildDefaultValidatorFactory();
                    } catch (ValidationException e) {
                        throw new FacesException(
                                "Could not build a default Bean Validator factory",
                                e);
                    }
                    context.getExternalContext().getApplicationMap().put(
                            "javax.faces.validator.beanValidator.ValidatorFactory",
                            validatorFactory);
                }

                javax.validation.Validator validator = validatorFactory
                        .getValidator();

                // vr.getBase returns the bean, which you can resolve to a
                // metadata object BeanDescriptor (the property is not assumed
                // to be a String, so toString() is called on it).
                Object base = vr.getBase();
                Object property = vr.getProperty();
                
                if (base != null && property != null) {
                    BeanDescriptor beanDescriptor = validator
                            .getConstraintsForClass(base.getClass());
                    if (beanDescriptor != null) {
                        // vr.getProperty returns the property, which you can
                        // resolve to a
                        // metadata object PropertyDescriptor
                        javax.validation.metadata.PropertyDescriptor propertyDescriptor = beanDescriptor
                                .getConstraintsForProperty(property.toString());
                        if (propertyDescriptor != null) {
                            // propertyDescriptor.getConstraintDescriptors
                            // returns a set of ConstraintDescriptor, which is
                            // the metadata for
                            // constraint annotations.
                            Set<ConstraintDescriptor<?>> constraints = propertyDescriptor
                                    .getConstraintDescriptors();

                            if (constraints != null && !constraints.isEmpty()) {
                                // for each constraint descriptor, find the
                                // annotation type and generate the corresponding
                                // client-side validation functionality.
                                for (ConstraintDescriptor<?> constraintDescriptor : constraints) {
                                    Annotation annotation = constraintDescriptor
                                            .getAnnotation();

                                    Class<?> annotationType = constraintDescriptor
                                            .getAnnotation().annotationType();

                                    Class<? extends BaseConstraint> constraintClass = beanConstraintMap
                                            .get(annotationType);
                                    // Constraints with no mapped class are skipped and stay
                                    // server-side only.
                                    if (constraintClass != null) {
                                        BaseConstraint newInstance;
                                        try {
                                            // Constraint classes need a public no-argument
                                            // constructor. A failure is raised as IOException and
                                            // aborts rendering of this component.
                                            newInstance = constraintClass.newInstance();
                                        } catch (Exception e) {
                                            throw new IOException(e);
                                        }
                                        Map<String, Object> propMap = newInstance.getMetadata(context,
                                            validatorFactory, constraintDescriptor, input);
                                        // The bean annotation is passed as the validator object.
                                        // Because propMap is given, its properties are never
                                        // introspected.
                                        registerClientSideValidator(context, input, annotation,
                                            constraintClass.getAnnotation(ClientSideValidator.class), propMap);
                                        
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    private void registerClientSideModel(FacesContext context,
            UIComponent component, ClientSideModel model) throws IOException {

        // Every renderer has the opportunity to add supporting libraries and
        // such
        String base, path, url;
        String label;

        // A null scripts array means the renderer exports no scripts.
        if (model.scripts() == null) {
            return; // some don't export any scripts
        }

        Set<String> resources = this.getResourcesAlreadyIncluded(context);

        ResponseWriter writer = context.getResponseWriter();
        for (ClientSideScript script : model.scripts()) {
            path = script.resource();
            label = script.library();
            // Same once-per-request rule as for validators, using the same set. A resource is
            // shared across models and validators.
            if (!resources.contains(path)) {
                resources.add(path);
                base = model.base();
                url = URLUtils.createSharedResourceURL(context, base, path);

                // <script type="text/javascript">CAF.inlineScript('/dyn/j/ui/js/converters/core/date.js','ComponentProperties['CAF.Converter.Date']');
                startScriptTagIfNotStarted(component, writer);
                writer.writeText("CAF.inlineScript('", null);
                writer.writeText(url, null);
                writer.writeText("','", null);
                writer.writeText(label, null);
                writer.writeText("');", null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Set<String> getResourcesAlreadyIncluded(FacesContext context) {
        Map<String, Object> requestAttrs = context.getExternalContext()
                .getRequestMap();
        Set<String> resources = (Set<String>) requestAttrs
                .get(FLAG_WRITTEN_SHARED_SCRIPT_RESOURCES);

        // The set is created once per request. It is seeded with paths listed in the system
        // property, separated by whitespace or commas, so those resources are treated as already
        // on the page.
        if (resources == null) {
            // this object doesn't exist, we'll create it and prefill it with
            // any resources listed in the system property
            // wm_cafshared.base.scripts
            resources = new HashSet<String>(64);
            requestAttrs
                    .put(FLAG_WRITTEN_SHARED_SCRIPT_RESOURCES, resources);

            String baseScripts = System
                    .getProperty("wm_cafshared.base.scripts");
            if (baseScripts != null) {
                StringTokenizer tokenizer = new StringTokenizer(baseScripts,
                        " \t\r\n,");
                while (tokenizer.hasMoreTokens()) {
                    resources.add(tokenizer.nextToken());
                }
            }
        }

        return resources;
    }

    /**
     * Returns the component's ID attribute. If no ID attribute is set, it
     * returns the last section of the client ID.
     */
    protected String calculateLocalId(FacesContext context, UIComponent component) {
        String id = component.getId();
        if (! ConvertUtils.isEmpty(id)) {
            // this is easy
            return id;
        }
        // else we need to figure it out.
        id = component.getClientId(context);
        // The local id is the last client-id segment, e.g. "form:tbl:0:name" gives "name".
        Matcher matcher = RE_LOCAL_ID.matcher(id);
        if (!matcher.find()) {
            return id;
        }
        return matcher.group();
    }

    static {
        // configure conversion from BV annotation to JSF annotation
        beanConstraintMap = new HashMap<Class<? extends Annotation>, Class<? extends BaseConstraint>>();
        beanConstraintMap.put(AssertFalse.class, AssertFalseConstraint.class);
        beanConstraintMap.put(AssertTrue.class, AssertTrueConstraint.class);
        beanConstraintMap.put(DecimalMax.class, DecimalMaxConstraint.class);
        beanConstraintMap.put(DecimalMin.class, DecimalMinConstraint.class);
        beanConstraintMap.put(Digits.class, DigitsConstraint.class);
        beanConstraintMap.put(Future.class, FutureConstraint.class);
        beanConstraintMap.put(Max.class, MaxConstraint.class);
        beanConstraintMap.put(Min.class, MinConstraint.class);
        beanConstraintMap.put(Past.class, PastConstraint.class);
        beanConstraintMap.put(javax.validation.constraints.Pattern.class, PatternConstraint.class);
        beanConstraintMap.put(Size.class, SizeConstraint.class);
        
        // This validator never fails on the server. It only stands for the required check on the
        // client.
        REQUIRED_VALIDATOR = new Validator() {
            public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
            }
            public String getMessage() {
                FacesContext context = ContextUtils.getFacesContext();
                String bundleName = context.getApplication()
                        .getMessageBundle();

                // If there is no message bundle or localization fails, the message is the empty
                // string.
                if (! ConvertUtils.isEmpty(bundleName)) {
                    try {
                        return (ContextUtils.localizeMessage(context, bundleName,
                                "javax.faces.component.UIInput.REQUIRED", null, false));
                    } catch (Exception e) {
                        // use default
                    }
                }
                return "";
            }
        };
        
        // Read from the nested marker class, so the required validator is configured like any
        // annotated validator.
        REQUIRED_CLIENT_SIDE_VALIDATOR = RequiredClientSideValidator.class.getAnnotation(ClientSideValidator.class);
        
    }
    
    /**
     * Inspects the value expression used with a particular component so we
     * can remember the base bean and property. This gives us everything we
     * need to locate the bean validation annotations for that particular
     * property.
     */
    private static class InterceptingELResolver extends ELResolver
    {
        private ELResolver delegate;
        private ValueReference valueReference;

        public InterceptingELResolver(ELResolver delegate)
        {
            this.delegate = delegate;
        }

        public ValueReference getValueReference()
        {
            return valueReference;
        }

        /**
         * The write is captured, not performed. Marking the property resolved stops any other
         * resolver from handling it, and the delegate never receives the value. The reference is
         * recorded only when both base and property are non-null.
         */
        public void setValue(ELContext context, Object base, Object property, Object value)
        {
            if (base != null && property != null) {
                context.setPropertyResolved(true);
                valueReference = new ValueReference(base, property.toString());
            }
        }

        public Object getValue(ELContext context, Object base, Object property)
        {
            return delegate.getValue(context, base, property);
        }

        public Class<?> getType(ELContext context, Object base, Object property)
        {
            return delegate.getType(context, base, property);
        }

        public boolean isReadOnly(ELContext context, Object base, Object property)
        {
            return delegate.isReadOnly(context, base, property);
        }

        public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
        {
            return delegate.getFeatureDescriptors(context, base);
        }

        public Class<?> getCommonPropertyType(ELContext context, Object base)
        {
            return delegate.getCommonPropertyType(context, base);
        }
    }

    public ValueReference getReference(ELContext elContext,
            ValueExpression expression) {
        InterceptingELResolver resolver = new InterceptingELResolver(
                elContext.getELResolver());
        try {
            // A null value is "set" through the intercepting resolver only to find the target base
            // and property. Reads still go to the real resolver.
            expression.setValue(new ELContextWrapper(elContext) {
                @Override
                public ELResolver getELResolver() {
                    return resolver;
                }
            }, null);
        } catch (ELException ele) {
            // the expression could not be resolved
            return null;
        }
        ValueReference reference = resolver.getValueReference();
        if (reference != null) {
            Object base = reference.getBase();

            // if the base is a composite component expression holder, then we need
            // to resolve the property to find new child.
            if (base instanceof CompositeComponentExpressionHolder) {
                ValueExpression ve = ((CompositeComponentExpressionHolder) base)
                        .getExpression((String) reference.getProperty());
                if (ve != null) {
                    reference = getReference(elContext, ve);
                }
            }
        }
        return reference;
    }
    
}
