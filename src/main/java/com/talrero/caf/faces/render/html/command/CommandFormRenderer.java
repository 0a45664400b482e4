/*
 * Renders a form component as an HTML element, a form by default, and decides on each request
 * whether that form was submitted. encodeBegin opens the element, writes its attributes and then a
 * hidden input named after the form's client id. That input carries a token from the
 * AXSRFTVendingMachineFactory unit. decode reads the same parameter back and, unless
 * requireSessionToken is switched off, asks the unit to accept it before marking the form
 * submitted. encodeEnd writes the view state before closing the element. Subclasses change the
 * tag, the attributes, the state handling and the action URL through the protected hooks.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.command.html.CommandUtils;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a {@link UIForm} component.
 *
 */
@ClientSideModel(function = "CAF.Output.Model")
public class CommandFormRenderer extends BaseHtmlRenderer
{
    protected static final String SESSION_TOKEN = CommandFormRenderer.class.getName() + "#SESSION_TOKEN";

    /**
     * Attributes copied straight from the component by writeAttributes; id, name, method, action,
     * target, class and accept-charset are written by writeFormAttributes itself, so they are not
     * listed here.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
        { "dir","lang",
          "accept","enctype",
          "onclick", "ondblclick",
          "onkeydown","onkeypress","onkeyup",
          "onmousedown","onmousemove", "onmouseout", "onmouseover", "onmouseup",
          "onsubmit","onreset",
          "style", "title" };

    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {};

    @Override
    public void decode(final FacesContext context, final UIComponent component)
    {
        // The base decode runs for every component, but only a UIForm gets its submitted flag set
        // below.
        super.decode(context, component);

        if (!(component instanceof UIForm))
            return;

        final UIForm form = (UIForm) component;
        final String clientId = component.getClientId(context);
        final Map<String, String> parameters = context.getExternalContext().getRequestParameterMap();
        // The token check stays on unless ConvertUtils.isFalse recognises the attribute value as
        // false.
        final boolean requireSessionToken = !ConvertUtils.isFalse(component.getAttributes().get("requireSessionToken"));

        // make sure form has been submitted
        final String param = parameters.get(clientId);

        // The && short-circuits, so acceptToken is only consulted when the parameter is non-empty;
        // a request without this form's hidden field leaves the form unsubmitted either way.
        if (requireSessionToken)
            form.setSubmitted(!ConvertUtils.isEmpty(param) &&
                              AXSRFTVendingMachineFactory.getUnit().acceptToken(context, param));
        else
            form.setSubmitted(!ConvertUtils.isEmpty(param));
    }

    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!component.isRendered())
            return;

        super.encodeBegin(context, component);
        final ResponseWriter writer = context.getResponseWriter();

        writer.writeText("\n",null);

        // getTagName gives "form" here and "div" in DisjointFormRenderer, and encodeEnd closes the
        // same name.
        writer.startElement(getTagName(context, component), component);
        writeFormAttributes(context, component);
        writeExtendedAttributes(context, component);

        writer.writeText("\n", null);

        // session token
        final String clientId = component.getClientId(context);

        // Written right after the opening tag, so the field named by the client id is posted with
        // the form and read back by decode under the same key; the value is a fresh token from
        // getSessionToken on every render.
        writer.startElement("input", component);
        writer.writeAttribute("type", "hidden", null);
        writer.writeAttribute("name", clientId, null);
        writer.writeAttribute("value", getSessionToken(context,component), null);
        writer.endElement("input");
    }

    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!component.isRendered())
            return;

        super.encodeEnd(context, component);
        // State is written before the end tag so it lands inside the element and travels with the
        // submission.
        writeState(context,component);

        final ResponseWriter writer = context.getResponseWriter();
        writer.writeText("\n",null);
        writer.endElement(getTagName(context,component));
        writer.writeText("\n", null);
    }

    protected void writeState(final FacesContext context, final UIComponent component) throws IOException
    {
        context.getApplication().getViewHandler().writeState(context);
    }

    protected String getTagName(final FacesContext context, final UIComponent component)
    {
        return "form";
    }

    protected void writeFormAttributes(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();

        // id -- We need something, the client Id works well as the form name

        String id = component.getClientId(context);
        // The client id serves as both id and name, and decode looks the request parameter up by
        // the same client id.
        writer.writeAttribute("id", id, null);
        writer.writeAttribute("name", id, null);
        writer.writeAttribute("method","POST", null);

        // action

        String action = getActionValue(context);
        writer.writeAttribute("action", action, null);

        // target

        String target = ConvertUtils.toString(component.getAttributes().get("target"));

        if (!ConvertUtils.isEmpty(target))
        {
            // When ComponentUtils.createClientId returns a reference for the target, that
            // reference is written instead of the raw target text; otherwise the raw text is kept.
            String ref = ComponentUtils.createClientId(context, component, target);

            if (ref != null)
                target = ref;

            writer.writeAttribute("target", target, null);
        }

        writeCSSClasses(context, component);

        Object acceptcharset = component.getAttributes().get("acceptcharset");

        // The component attribute is named acceptcharset, while the HTML attribute is
        // accept-charset; nothing is written when it is absent.
        if (acceptcharset != null)
            writer.writeAttribute("accept-charset", acceptcharset, null);

        // the renderer already emits the id parameter,
        // skip that one prevent it from being output twice

        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }

    protected void writeExtendedAttributes(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();

        // Only written when ConvertUtils.isTrue accepts the attribute, so a missing value means no
        // blur validation marker.
        if (ConvertUtils.isTrue(component.getAttributes().get("validateOnBlur")))
            writer.writeAttribute("caf:validateonblur", "true", null);

        String forms = CommandUtils.getFormsClientIds(context, component);

        if (!ConvertUtils.isEmpty(forms))
            writer.writeAttribute("caf:forms", forms, null);

        // default command

        UICommand command = ComponentUtils.findDefaultCommand(context, component);

        // The client id of the default command lets client script find the command to fire;
        // nothing is written when none is found.
        if (command != null)
            writer.writeAttribute("data-defaultcommand", command.getClientId(context), null);

        String defaultFocus = ConvertUtils.toString(component.getAttributes().get("defaultFocus"));

        // "_none" writes nothing and "_first" writes the literal. Any other value is looked up as
        // a component, and its client id is written only when that component is a UIInput, so an
        // unknown id or a non-input writes no focus attribute.
        if ("_none".equals(defaultFocus))
            ;
        else if ("_first".equals(defaultFocus))
            writer.writeAttribute("data-defaultfocus", "_first", null);
        else
        {
            UIComponent focus = ComponentUtils.findComponent(context, component, defaultFocus);

            if (focus instanceof UIInput)
                writer.writeAttribute("data-defaultfocus", focus.getClientId(context), null);
        }
    }

    protected String getActionValue(final FacesContext context)
    {
        // The view handler turns the current view id into an action URL, which the external
        // context then encodes for the response.
        String viewId = context.getViewRoot().getViewId();
        String action = context.getApplication().getViewHandler().getActionURL(context, viewId);
        action = context.getExternalContext().encodeActionURL(action);

        return action;
    }

    /**
     * Emits script text of the form CAF.Command.setDefaultCommand('formId', 'commandId'), and
     * emits nothing when the form has no default command.
     */
    protected void writeDefaultCommandScript(final FacesContext context, final UIComponent component) throws IOException
    {
        UICommand command = ComponentUtils.findDefaultCommand(context, component);

        if (command == null)
            return;

        final ResponseWriter writer = context.getResponseWriter();

        writer.writeText("CAF.Command.setDefaultCommand('",null);
        writer.writeText(component.getClientId(context), null);
        writer.writeText("', '", null);
        writer.writeText(command.getClientId(context), null);
        writer.writeText("');",null);
    }

    protected String getSessionToken(final FacesContext context, final UIComponent component)
    {
        // Each call asks the factory's unit for a token; decode later hands the posted value to
        // acceptToken on the unit from the same factory.
        return AXSRFTVendingMachineFactory.getUnit().produceToken(context);
    }
}
