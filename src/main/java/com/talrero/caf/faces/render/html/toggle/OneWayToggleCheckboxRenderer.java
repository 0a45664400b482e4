package com.talrero.caf.faces.render.html.toggle;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.toggle.html.HtmlOneWayToggleCheckbox;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.command.BaseHtmlCommandRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Converts a one way toggle checkbox into appropriate HTML and JavaScript.
 * <p>
 * Note: This checkbox will never be the default command.
 * <p>
 * Indicates the id that this toggle checkbox is associated with through a for
 * component reference.
 **/
@ClientSideModel(function = "CAF.OneWayToggle.Checkbox.Model", base = "wm_cafshared", scripts = {@ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/one-way-toggle.js", library = "controls/standard/one-way-toggle")})
public class OneWayToggleCheckboxRenderer extends BaseHtmlCommandRenderer {

    // ------------------------------------------------------ Manifest Constants

    /** The beginning of the onclick script block. **/
    public static final String SCRIPT_GO_1 = ";CAF.model(this).go(";

    /** The end of the onclick script block. **/
    public static final String SCRIPT_GO_2 = ");";

    /** Component attributes that are passed through as attributes. **/

    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {"accesskey", "dir", "lang", "onblur", "ondblclick", "onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup", "style", "tabindex", "title"};

    /** Component attributes that are passed through as booleans. **/
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {"disabled", "readonly"};

    // -------------------------------------------------------- FacesRenderer Methods

    /**
     * @param context The current faces context
     * @param component The component to decode.
     **/
    @Override
    public void decode(FacesContext context, UIComponent component) {
        // The superclass decode runs for every component, before the checks below.
        super.decode(context, component);
        if (!(component instanceof HtmlOneWayToggleCheckbox)) {
            return;
        }

        // Checked state is only taken from the request when the checkbox was rendered and is
        // neither disabled nor readonly; otherwise the previous state stays.
        if (!component.isRendered()) {
            return;
        }

        Object disabled = component.getAttributes().get("disabled");
        if (ConvertUtils.isTrue(disabled)) {
            return;
        }

        Object readonly = component.getAttributes().get("readonly");
        if (ConvertUtils.isTrue(readonly)) {
            return;
        }

        String clientId = component.getClientId(context);
        Map<String, String> parameters = context.getExternalContext().getRequestParameterMap();
        // Browsers omit unchecked checkboxes from the submission, so a missing or empty parameter
        // means unchecked.
        String value = parameters.get(clientId);
        HtmlOneWayToggleCheckbox toggle = (HtmlOneWayToggleCheckbox) component;
        toggle.setChecked(!ConvertUtils.isEmpty(value));
    }

    /**
     * @param context The current faces context
     * @param component The command component to be encoded.
     * @throws IOException if rendering encounters an error.
     **/
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        super.encodeBegin(context, component);
        String clientId = component.getClientId(context);

        ResponseWriter writer = context.getResponseWriter();
        // The label wraps the input and, through "for", points at the input's client id; the label
        // text is written in encodeEnd.
        writer.startElement("label", component);
        writer.writeAttribute("for", clientId, null);
        writer.startElement("input", component);
        writeButtonAttributes(context, component);
        // The input is closed straight away; only the label stays open until encodeEnd.
        writer.endElement("input");
    }

    /**
     * @param context The current faces context
     * @param component The command component to be encoded.
     * @throws IOException if rendering encounters an error.
     **/
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        super.encodeEnd(context, component);

        ResponseWriter writer = context.getResponseWriter();
        // The value is written as the label text after the input, then the label is closed.
        writeButtonValue(context, component);
        writer.endElement("label");
        // The sync script comes after the closing label, so the checkbox is already in the page
        // when the script runs.
        writeOneWayScript(context, component);
    }

    /**
     * @param context The current faces context.
     * @param component The component.
     * @throws IOException if rendering encounters an error.
     **/
    @Override
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = component.getAttributes();
        Object styleClass = attributes.get("styleClass");
        Object width = attributes.get("width");

        if (width != null) {
            // The width value is appended as another class name, e.g. styleClass "big" and width
            // "w50" give "big w50".
            styleClass = (styleClass != null) ? styleClass + " " + width : width;
        }

        if (styleClass != null) {
            writer.writeAttribute("class", styleClass, null);
        }
    }

    /**
     * Returns null because checkbox can never be the default command.
     **/
    protected UICommand getDefaultCommand(FacesContext context, UIForm form) {
        // Returning null keeps this checkbox from being picked as the form's default command.
        return null;
    }

    // ----------------------------------------------------- Protected Methods

    /**
     * Writes the <input>element.
     * <p>
     * Writes the following attributes:
     * <ul>
     * <li>id</li>
     * <li>name</li>
     * <li>type</li>
     * <li>onclick</li>
     * <li>values from PASSTHRU_COMPONENT_ATTRIBUTES</li>
     * <li>values from PASSTHRU_BOOLEAN_ATTRIBUTES</li>
     * <li>data-model</li>
     * <li>data-for</li>
     * <li>data-way</li>
     * </ul>
     * @param context The current faces context
     * @param component The component for which to render attributes.
     * @throws IOException if rendering encounters an error.
     **/
    protected void writeButtonAttributes(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = getComponentAttributes(context, component);

        // id, name, type
        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);
        // The name equals the client id because decode looks the parameter up by that id.
        writer.writeAttribute("name", id, null);
        writer.writeAttribute("type", "checkbox", null);

        // onclick
        StringBuffer b = new StringBuffer(256);
        // Any user onclick runs first; the model's go() call is appended after it, separated by
        // the leading semicolon of SCRIPT_GO_1.
        b.append(ConvertUtils.toString(attributes.get("onclick")));
        b.append(SCRIPT_GO_1);

        // Add parameters
        addParametersToOnclick(context, component, b);

        // Finish
        b.append(SCRIPT_GO_2);

        // Write
        writer.writeAttribute("onclick", b.toString(), null);

        // Write other attributes
        writeCSSClasses(context, component);
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        writeModelAttribute(context, component);

        ToggleUtils.writeOneWayAttributes(context, component);

        if (!(component instanceof HtmlOneWayToggleCheckbox)) {
            return;
        }

        HtmlOneWayToggleCheckbox toggle = (HtmlOneWayToggleCheckbox) component;
        // The attribute is written only when the value is explicitly false; when unset, nothing is
        // written.
        if (ConvertUtils.isFalse(toggle.isCheckedWhenVisible())) {
            writer.writeAttribute("data-checkedwhenvisible", "false", null);
        }
    }

    /**
     * Writes the text value for the button
     * @param context The current faces context
     * @param component The component for which to render attributes.
     * @throws IOException if rendering encounters an error.
     **/
    protected void writeButtonValue(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        Object value = getValue(context, component);
        String stringValue = getStringValue(context, component, value);
        writer.writeText(stringValue, null);
    }

    /**
     * @param context The current faces context
     * @param component The component to render the onclick script for.
     * @throws IOException if rendering encounters an error.
     **/
    protected void writeOneWayScript(FacesContext context, UIComponent component) throws IOException {
        if (!(component instanceof HtmlOneWayToggleCheckbox)) {
            return;
        }

        String id = component.getClientId(context);
        HtmlOneWayToggleCheckbox toggle = (HtmlOneWayToggleCheckbox) component;

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);

        // Generate script for onload
        String forId = toggle.getFor();
        // The "for" reference is resolved relative to this component into the target's client id.
        String targetId = ComponentUtils.createClientId(context, component, forId);

        writer.writeText("CAF.OneWayToggle.Checkbox.syncSelected('", null);
        writer.writeText(id, null);
        writer.writeText("','", null);
        writer.writeText(targetId, null);
        writer.writeText("');", null);
        writer.endElement("script");
    }
}
