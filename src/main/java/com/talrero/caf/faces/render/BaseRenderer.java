package com.talrero.caf.faces.render;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIParameter;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.render.Renderer;

/**
 * Base class for renderers.
 * Converts submitted values to objects and values to their String representation.
 */
public class BaseRenderer extends Renderer {

    /**
     * Triggers rendering of all children of this component. If there are no
     * children simply nothing will get rendered.
     *
     * @param context
     * @param component
     * @throws IOException
     */
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        // The child list is read by index with its size taken once, so children added while
        // rendering are not visited.
        List<UIComponent> children = component.getChildren();
        for (int i = 0, childrenSize = children.size(); i < childrenSize; i++) {
            renderComponent(context, children.get(i));
        }
    }

    /**
     * Converts string values to objects. Now when we receive data from the web,
     * it is in the form of a String. This method will convert that string to an
     * Object that can be returned to the model.
     *
     * @param context
     * @param component
     * @param submittedValue
     * @return
     * @throws ConverterException
     */
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue)
             throws ConverterException {

        if (context == null) {
            throw new NullPointerException("null context");
        }
        if (component == null) {
            throw new NullPointerException("null component");
        }

        // A null submitted value passes through unconverted, so no converter ever sees null.
        if (submittedValue == null) {
            return null;
        }
        else if (submittedValue instanceof String[]) {
            return getConvertedStringArrayValue(context, component, (String[]) submittedValue);
        }
        else if (submittedValue instanceof String) {
            String value = (String) submittedValue;
            Converter converter = null;
            if (component instanceof ValueHolder) {
                converter = ((ValueHolder) component).getConverter();
            }
            // With no explicit converter, one is looked up by the bound type; unbound, Object and
            // String targets keep the raw string.
            if (converter == null) {
                ValueExpression valueBinding = component.getValueExpression("value");
                if (valueBinding == null) {
                    return value;
                }

                Class<?> converterType = valueBinding.getType(context.getELContext());
                
                if (converterType == null || converterType == Object.class || converterType == String.class) {
                    return value;
                }
                converter = context.getApplication().createConverter(converterType);
                if (converter == null) {
                    // A bound type with no registered converter fails here rather than handing the
                    // model a String of the wrong type.
                    throw new ConverterException(converterType.getName());
                }
            }
            return converter.getAsObject(context, component, value);
        }
        else {
            // Only String and String[] are accepted as submitted values; any other type is
            // rejected with its class name.
            throw new ClassCastException(submittedValue.getClass().getName());
        }
    }

    /**
     * Gets the value to be converted to a String by the converter or by
     * toString().
     *
     * @param context
     * @param component
     * @return
     */
    protected Object getValue(FacesContext context, UIComponent component) {
        if (component instanceof ValueHolder) {
            return ((ValueHolder) component).getValue();
        }
        return null;
    }

    /**
     * Returns the string value of the given value.
     *
     * @param context
     * @param component
     * @param value
     * @return
     * @throws ConverterException
     */
    protected String getStringValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
        return ConvertUtils.toString(context, component, value);
    }

    /**
     * @param context
     * @param component
     * @param value
     * @return
     * @throws ConverterException
     */
    protected Object getConvertedStringArrayValue(FacesContext context, UIComponent component, String[] value)
            throws ConverterException {
        ValueExpression valueBinding = component.getValueExpression("value");
        // Without a value binding the target is treated as Object[], so the raw array can be
        // returned unchanged.
        Class convertedClass = Object[].class;
        if (valueBinding != null) {
            //value binding is allowed to return a null object for new rows
            //therefore, rows will be assumed of type Object[] in that case
            convertedClass = valueBinding.getType(context.getELContext());
        }
        // The target must be an array or a type that a List can be assigned to (List, Collection,
        // Object); anything else cannot hold several values and is rejected.
        if (convertedClass != null && !convertedClass.isArray() && !convertedClass.isAssignableFrom(List.class)) {
            throw new ConverterException(convertedClass.getName());
        }

        Converter converter = null;
        if (component instanceof ValueHolder) {
            converter = ((ValueHolder) component).getConverter();
        }

        if (convertedClass == null || convertedClass.isArray()) {
            if (converter == null) {
                if (valueBinding == null) {
                    return value;
                }
                // The converter is looked up by the element type of the bound array;
                // Object[] and String[] keep the submitted strings as they are.
                Class converterType = valueBinding.getType(context.getELContext());
                if (converterType == null || converterType == Object[].class
                        || converterType == String[].class) {
                    return value;
                }
                converterType = converterType.getComponentType();
                converter = context.getApplication().createConverter(converterType);
                if (converter == null) {
                    throw new ConverterException(converterType.getName());
                }
            }

            // A null bound type gives an Object[] result; otherwise the array matches the bound
            // element type, so each converted value must fit it or Array.set throws.
            Class componentType = convertedClass != null ? convertedClass.getComponentType() : Object.class;
            // For example, a bound int[] and input {"1","2"} give a new int[2], filled by the
            // converter.
            Object result = Array.newInstance(componentType, value.length);
            for (int i = 0; i < value.length; i++) {
                Object obj = converter.getAsObject(context, component, value[i]);
                Array.set(result, i, obj);
            }
            return result;
        }
        else {
            if (converter == null) {
                // Arrays.asList returns a fixed-size list backed by the submitted array, so
                // callers cannot add or remove elements.
                return Arrays.asList(value);
            }
            // List targets never look up a converter by type; without an explicit one the strings
            // are kept.
            List<Object> result = new ArrayList<Object>(value.length);
            for (int i = 0; i < value.length; i++) {
                Object obj = converter.getAsObject(context, component, value[i]);
                result.add(obj);
            }
            return result;
        }
    }

    /**
     * Helper method. Writes the common/same name attributes.
     *
     * @param context
     * @param component
     * @param componentAttributes
     * @throws IOException
     */
    protected void writeAttributes(FacesContext context, UIComponent component, String[] componentAttributes) throws IOException {
        writeAttributes(context, component, componentAttributes, null);
    }

    /**
     * Helper method. Writes the attributes.
     *
     * @param context
     * @param component
     * @param componentAttributes
     * @param elementAttributes
     * @throws IOException
     */
    protected void writeAttributes(FacesContext context, UIComponent component, String[] componentAttributes, String[] elementAttributes)
            throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = component.getAttributes();

        // With one name list, attribute and element names are the same; otherwise both arrays are
        // paired by index and elementAttributes must be at least as long.
        if (elementAttributes == null) {
            elementAttributes = componentAttributes;
        }

        for (int i = 0; i < componentAttributes.length; i++) {
            Object value = attributes.get(componentAttributes[i]);

            // Null attributes are skipped so no empty attribute is written.
            if (value != null) {
                writer.writeAttribute(elementAttributes[i], value, null);
            }
        }
    }

    /**
     * Helper method. Writes the common/same name attributes, if they are
     * present in a true value.
     *
     * @param context
     * @param component
     * @param componentAttributes
     * @throws IOException
     */
    protected void writeBooleanAttributes(FacesContext context, UIComponent component, String[] componentAttributes)
            throws IOException {
        writeBooleanAttributes(context, component, componentAttributes, null);
    }

    /**
     * Helper method. Writes the attributes.
     *
     * @param context
     * @param component
     * @param componentAttributes
     * @param elementAttributes
     * @throws IOException
     */
    protected void writeBooleanAttributes(FacesContext context, UIComponent component,
            String[] componentAttributes, String[] elementAttributes)
            throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = component.getAttributes();

        if (elementAttributes == null) {
            elementAttributes = componentAttributes;
        }

        for (int i = 0; i < componentAttributes.length; i++) {
            Object value = attributes.get(componentAttributes[i]);
            // Only true values are written, as Boolean.TRUE; false or missing attributes are left
            // out entirely.
            if (ConvertUtils.isTrue(value)) {
                writer.writeAttribute(elementAttributes[i], Boolean.TRUE, null);
            }
        }
    }

    /**
     * Returns the form in which a component resides.
     *
     * @param context
     * @param component
     * @return
     */
    protected UIForm findForm(FacesContext context, UIComponent component) {
        // Walks up the parent chain; returns null when no ancestor is a UIForm, including for a
        // null start.
        if (component == null) {
            return null;
        }
        if (component instanceof UIForm) {
            return (UIForm) component;
        }
        return findForm(context, component.getParent());
    }

    /**
     * Returns a list of UIParameter objects that have been added as children to
     * a component. Returns an empty list if no UIParameter objects have been
     * added.
     *
     * @param context
     * @param component
     * @return
     */
    protected List<UIParameter> getParameters(FacesContext context, UIComponent component) {
        List<UIParameter> params = null;
        List<UIComponent> children = component.getChildren();
        Object o;
        for (int i = 0, size = children.size(); i < size; i++) {
            o = children.get(i);
            if (o instanceof UIParameter) {
                // The list is created only when the first UIParameter is found; with none, the
                // shared immutable empty list is returned.
                if (params == null) {
                    params = new ArrayList<UIParameter>(children.size());
                }
                params.add((UIParameter) o);
            }
        }
        // Callers must not add to the result, since it may be the immutable empty list.
        return (params != null ? params : Collections.<UIParameter>emptyList());
    }

    /**
     * Renders a component using the rendering context.
     *
     * @param ctx The current context.
     * @param component The Component to render.
     * @throws IOException
     * @throws FacesException
     */
    protected void renderComponent(FacesContext ctx, UIComponent component)
            throws IOException, FacesException {
        ComponentUtils.renderComponent(ctx, component);
    }
}
