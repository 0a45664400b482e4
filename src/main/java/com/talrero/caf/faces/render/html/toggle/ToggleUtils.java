package com.talrero.caf.faces.render.html.toggle;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.IHideablePanel;
import com.talrero.caf.faces.component.toggle.OneWayToggle;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.HTMLUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.rtl.encode.JSEncoder;

import java.io.IOException;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * Utilities for toggle component converters. Configures the onchange event
 * handlers, gets/sets correct values, resolves client IDs, etc.
 **/
public class ToggleUtils {
    // ---------------------------------------------------------- Manifest Constants

    public static final String SCRIPT_VALUE_CHANGE_LISTENER_1 = "Event.waitUntilLoaded(function(){CAF.Select.addToggleHandler('";

    /**
     * Closes the first JS string argument and opens the second one.
     */
    public static final String SCRIPT_VALUE_CHANGE_LISTENER_2 = "','";

    /**
     * Closes the second argument, the addToggleHandler call and the waitUntilLoaded callback.
     */
    public static final String SCRIPT_VALUE_CHANGE_LISTENER_3 = "');});";

    // -------------------------------------------- Public Conversion Operations

    /**
     * Given a client id or a component id, returns the component id.
     **/
    public static Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
        if (context == null) {
            throw new NullPointerException("null context");
        }

        if (component == null) {
            throw new NullPointerException("null component");
        }

        // Interceptor: null control
        if (submittedValue == null) {
            // A null submission stays null and is not looked up.
            return null;
        }

        // Interceptor: sanity check
        if (!(submittedValue instanceof String)) {
            // Only String submissions are accepted; any other type fails with the class name as
            // its message.
            throw new ClassCastException(submittedValue.getClass().getName());
        }

        // Decode the client id
        String stringValue = (String) submittedValue;
        stringValue = HTMLUtils.decodeClientId(stringValue);

        // Find the component
        UIComponent target = ComponentUtils.findComponent(context, context.getViewRoot(), stringValue);
        if (target != null) {
            // When no component matches, the decoded string itself is returned unchanged.
            stringValue = target.getId();
        }

        return stringValue;
    }

    /**
     * Given a client id or a component id, returns the client id.
     **/
    public static String getStringValue(FacesContext context, UIComponent component, String stringValue) throws ConverterException {
        // Resolve the client id
        String clientId = ComponentUtils.createClientId(context, component, stringValue);

        if (clientId != null) {
            // If no client id can be resolved, the input string is returned as it came in.
            stringValue = clientId;
        }

        return stringValue;
    }

    // ------------------------------------------------- Public Encoding Operations

    /**
     * Writes the single onchange event handler script for the toggle component.
     * @param context The current faces context
     * @param component The toggle component to add onchange handlers for.
     * @throws IOException if an error occurs while writing HTML.
     **/
    public static void writeValueChangeListener(FacesContext context, UIComponent component) throws IOException {
        String id = component.getClientId(context);

        // Casts without checking, so the component must be a UIInput or this throws
        // ClassCastException.
        Object value = ((UIInput) component).getValue();
        Converter converter = ((UIInput) component).getConverter();
        String stringValue = (converter != null) ? converter.getAsString(context, component, value) : ConvertUtils.toString(value);
        stringValue = getStringValue(context, component, stringValue);

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);

        writer.writeText(SCRIPT_VALUE_CHANGE_LISTENER_1, null);
        // Both values are JS-encoded because they sit inside single-quoted JavaScript string
        // literals.
        writer.writeText(JSEncoder.encoder().encode(id), null);
        writer.writeText(SCRIPT_VALUE_CHANGE_LISTENER_2, null);
        writer.writeText(JSEncoder.encoder().encode(stringValue), null);
        writer.writeText(SCRIPT_VALUE_CHANGE_LISTENER_3, null);

        writer.endElement("script");
    }

    /**
     * Writes the one-way attributes (data-for, data-way and, where the target
     * is hideable or not found, data-hideable). These attributes indicate the
     * id of the toggled panel and the way the toggle should work.
     * @param context The faces context.
     * @param component The component to write the attributes for.
     * @throws IOException if rendering encounters an error.
     **/
    public static void writeOneWayAttributes(FacesContext context, UIComponent component) throws IOException {
        if (!(component instanceof OneWayToggle)) {
            return;
        }

        OneWayToggle toggle = (OneWayToggle) component;
        String forId = toggle.getFor();
        // A null target here is still allowed; only an empty resolved client id stops the method.
        UIComponent target = ComponentUtils.findComponent(context, component, forId);
        String targetId = ComponentUtils.createClientId(context, component, forId);

        // Check to see if the target still isn't found.
        if (StringTools.isEmpty(targetId)) {
            // Log the error and add a localized message to the page.
            String msg = ContextUtils.localizeMessage("POP.016.0043", new Object[]{forId});
            // On failure, the error is logged and added as a faces message, and no data attributes
            // are written.
            String msgDetail = ContextUtils.localizeMessage("POP.016.0043.details", new Object[]{component.getId()});

            LogUtils.log(LogUtils.LEVEL_ERROR, context.getExternalContext().getRequestContextPath() + context.getViewRoot().getViewId() + ": " + msg + "  " + msgDetail);
            ContextUtils.error(FacesMessage.SEVERITY_ERROR, msg, msgDetail);

            return;
        }

        ResponseWriter writer = context.getResponseWriter();

        // An unresolved target is marked hideable as well, so the client side treats it as a panel
        // it can hide.
        if ((target == null) || (target instanceof IHideablePanel)) {
            writer.writeAttribute("data-hideable", "true", null);
        }

        writer.writeAttribute("data-for", targetId, null);
        writer.writeAttribute("data-way", toggle.getWay(), null);
    }
}
