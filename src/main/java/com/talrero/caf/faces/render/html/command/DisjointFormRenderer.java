/*
 * Renders a form as a div with class caf-disjoint-form and its action in a caf:action attribute,
 * with no method, name or target. It keeps the parent's decode, token input and default focus and
 * command handling. View state is written only when no enclosing UIForm, other than a
 * DisjointForm, exists, so inside an ordinary form it relies on that form's state.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.command.html.DisjointForm;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a {@link  DisjointForm} component.
 *
 */
@ClientSideModel(function = "CAF.Output.Model")
public class DisjointFormRenderer extends CommandFormRenderer
{
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
        { "dir","lang", "style","title" };

    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {};

    @Override
    protected void writeCSSClasses(final FacesContext context, final UIComponent component) throws IOException
    {
        // The class always starts with caf-disjoint-form; styleClass "wide" gives
        // "caf-disjoint-form wide", and an empty styleClass adds nothing.
        StringBuilder b = new StringBuilder(64).append("caf-disjoint-form");
        final String styleClass = ConvertUtils.toString(component.getAttributes().get("styleClass"));

        if (!ConvertUtils.isEmpty(styleClass))
            b.append(" ").append(styleClass);

        context.getResponseWriter().writeAttribute("class", b.toString(), null);
    }

    protected boolean isInRealForm(final FacesContext context, UIComponent component)
    {
        UIForm form = null;

        // Walks from the component itself up to the root; DisjointForm instances are skipped, so
        // only an ordinary form ancestor makes the result true.
        while (component != null)
        {
            if (component instanceof UIForm &&
                !(component instanceof DisjointForm))
                form = (UIForm) component;

            component = component.getParent();
        }

        return form != null;
    }

    @Override
    protected String getTagName(final FacesContext context, final UIComponent component)
    {
        return "div";
    }

    @Override
    protected void writeState(final FacesContext context, final UIComponent component) throws IOException
    {
        // Skipping state inside an ordinary form keeps a second copy of the view state from being
        // written within it.
        if (!isInRealForm(context, component))
            super.writeState(context, component);
    }

    @Override
    protected void writeFormAttributes(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();

        // id

        String id = component.getClientId(context);

        writer.writeAttribute("id", id, null);

        String action = getActionValue(context);

        // A div has no action attribute, so the URL is stored under caf:action for client script.
        writer.writeAttribute("caf:action", action, null);

        writeCSSClasses(context, component);
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }
}
