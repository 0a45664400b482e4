/*
 * Image component that adds a label, a main url, alternate urls for mouse-down and mouse-over, and
 * an optional converter, all kept in the state helper. Every value-expression and value-binding
 * accessor redirects the name "url" to the key "urlbinding". As a result, a url binding set
 * through either API is stored and read back under the same name, and getUrl's eval finds it
 * through the same redirect.
 */
package com.talrero.caf.faces.component.output;

import javax.el.ValueExpression;
import javax.faces.component.ValueHolder;
import javax.faces.component.html.HtmlGraphicImage;
import javax.faces.convert.Converter;
import javax.faces.el.ValueBinding;

/**
 * The Icon component allows for multiple images to be specified.
 */
public class Icon extends HtmlGraphicImage implements ValueHolder {

    public static final String TYPE = "com.talrero.caf.faces.output.Icon";

    /**
     * Each constant is a state key and also the attribute name eval checks for a value expression.
     */
    static enum PropertyKeys {
        label,
        url,
        urlMousedown,
        urlMouseover,
        converter,
    }

    public Icon() {
        super();
        setRendererType(TYPE);
    }

    /**
     * Returns null when no converter is set, and callers must handle that.
     */
    public Converter getConverter() {
        return (Converter) getStateHelper().eval(PropertyKeys.converter, null);
    }

    /**
     * Returns getValue, which also evaluates a bound value expression, so the result is not
     * limited to a locally set value.
     */
    public Object getLocalValue() {
        return getValue();
    }

    public void setConverter(final Converter converter) {
        getStateHelper().put(PropertyKeys.converter, converter);
    }

    /**
     * The deprecated binding API uses the same "url" to "urlbinding" mapping as the expression
     * methods, so old and new callers agree.
     */
    @Deprecated
    @Override
    public ValueBinding getValueBinding(String name) {
        if ("url".equals(name)) {
            return super.getValueBinding("urlbinding");
        }
        return super.getValueBinding(name);
    }

    @Deprecated
    @Override
    public void setValueBinding(String name, ValueBinding binding) {
        if ("url".equals(name)) {
            super.setValueBinding("urlbinding", binding);
        } else {
            super.setValueBinding(name, binding);
        }
    }

    /**
     * When getUrl evaluates the url key, the lookup of an expression named "url" lands here and
     * resolves to the one stored under "urlbinding".
     */
    @Override
    public ValueExpression getValueExpression(String name) {
        if ("url".equals(name)) {
            return super.getValueExpression("urlbinding");
        }
        return super.getValueExpression(name);
    }

    /**
     * Storing under "urlbinding" keeps a url expression separate from the name "url" used by the
     * base class.
     */
    @Override
    public void setValueExpression(String name, ValueExpression binding) {
        if ("url".equals(name)) {
            super.setValueExpression("urlbinding", binding);
        } else {
            super.setValueExpression(name, binding);
        }
    }

    /**
     * Defaults to null rather than "", unlike the chart columns.
     */
    public String getLabel() {
        return (String) getStateHelper().eval(PropertyKeys.label, null);
    }

    public void setLabel(String label) {
        getStateHelper().put(PropertyKeys.label, label);
    }

    /**
     * Reads this component's own url key and ignores the inherited image value, so a url set here
     * and the value are independent.
     */
    public String getUrl() {
        return (String) getStateHelper().eval(PropertyKeys.url, null);
    }

    public void setUrl(String url) {
        getStateHelper().put(PropertyKeys.url, url);
    }

    public String getUrlMousedown() {
        return (String) getStateHelper().eval(PropertyKeys.urlMousedown, null);
    }

    public void setUrlMousedown(String urlMousedown) {
        getStateHelper().put(PropertyKeys.urlMousedown, urlMousedown);
    }

    public String getUrlMouseover() {
        return (String) getStateHelper().eval(PropertyKeys.urlMouseover, null);
    }

    public void setUrlMouseover(String urlMouseover) {
        getStateHelper().put(PropertyKeys.urlMouseover, urlMouseover);
    }

}
