package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer component. Extends base HTML renderer.
 */
@ClientSideModel(function = "CAF.Output.Model")
public class PropertyGroupRenderer extends BaseHtmlRenderer {

    /* (non-Javadoc)
     * @see javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        super.encodeBegin(context, component);

        ResponseWriter writer = context.getResponseWriter();

        // The fieldset opened here stays open until encodeEnd, so children rendered between the
        // two calls land inside it; its attributes must be written before any child element
        // starts.
        writer.startElement("fieldset", component);
        writeContainerAttributes(context, component);

        // Nesting order is fieldset, outer div, label, description, inner div; encodeEnd closes
        // the two divs in reverse, so any override of a start method needs a matching end
        // override.
        startOuterContainer(context, component);

        writeLabel(context, component);
        writeDescription(context, component);

        // The inner div is left open so child components render inside the content area.
        startInnerContainer(context, component);
    }

    /* (non-Javadoc)
     * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        // Unlike encodeBegin, the base class runs first here while the inner div and fieldset are
        // still open.
        super.encodeEnd(context, component);

        ResponseWriter writer = context.getResponseWriter();

        endInnerContainer(context, component);

        endOuterContainer(context, component);

        writer.endElement("fieldset");

        // The script is written after the fieldset closes, so it sits outside the group's markup
        // but still uses the group's client id.
        writeScript(context, component);
    }

    /**
     * Writes the outer div wrapping div.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void startOuterContainer(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", component);
        // Closed by endOuterContainer; the two must stay paired or the fieldset closes inside an
        // open div.
        writer.writeAttribute("class", "caf-property-group-inner-border", null);
    }

    protected void endOuterContainer(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.endElement("div");
    }

    /**
     * Writes the inner div wrapping div.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void startInnerContainer(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", component);
        // Closed by endInnerContainer as the first step of encodeEnd.
        writer.writeAttribute("class", "caf-content", null);
    }

    protected void endInnerContainer(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.endElement("div");
    }

    /**
     * Writes the label div and its text as specified by the 'label' facet or
     * attribute.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeLabel(FacesContext context, UIComponent component) throws IOException {
        UIComponent label = component.getFacet("label");
        String labelAttr = ConvertUtils.toString(component.getAttributes().get("label"));

        // Either a label facet or a non-empty label attribute is enough to write the label div;
        // with neither, nothing is written, not even an empty div.
        if (label == null && ConvertUtils.isEmpty(labelAttr)) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", component);
        writer.writeAttribute("class", "portlet-form-label", null);
        writeLabelText(context, component);
        writer.endElement("div");
    }

    /**
     * Writes the label and labelSeparator as specified by the label facet
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeLabelText(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        // The separator is written even when writeLegendText writes nothing, so callers must check
        // for a label first, as writeLabel does.
        writeLegendText(context, component);
        writer.startElement("span", component);
        writer.writeAttribute("class", "caf-label-separator", null);
        // This reuses the PropertyLineRenderer separator message key, so group and line labels
        // show the same separator.
        writer.writeText(ContextUtils.localizeMessage("render.html.panel.PropertyLineRenderer.labelSeparator"), null);
        writer.endElement("span");
    }

    /**
     * Writes the labelText and facet as specified by the label facet
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeLegendText(FacesContext context, UIComponent component) throws IOException {
        UIComponent label = component.getFacet("label");
        String labelAttr = ConvertUtils.toString(component.getAttributes().get("label"));

        if (label == null && ConvertUtils.isEmpty(labelAttr)) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();

        // The attribute text is written first and the facet after it, so with both present the two
        // show side by side; with only a facet, labelAttr is empty here.
        writer.writeText(labelAttr, null);
        if (label != null) {
            renderComponent(context, label);
        }
    }

    /**
     * Writes the property group description.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeDescription(FacesContext context, UIComponent component) throws IOException {
        String description = ConvertUtils.toString(component.getAttributes().get("description"));

        // if there is no description, we are done
        if (ConvertUtils.isEmpty(description)) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", component);
        writer.writeAttribute("class", "portlet-section-text caf-description", null);
        writer.writeText(description, null);
        writer.endElement("div");
    }

    /**
     * Writes the attributes for the container element.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        // write the id
        String id = component.getId();

        // An id is written only for an explicitly set component id; the value written is the full
        // client id, which writeScript also uses to find the element.
        if (!ConvertUtils.isEmpty(id)) {
            writer.writeAttribute("id", component.getClientId(context), null);
        }

        // write styleClass as "class"
        String styleClass = ConvertUtils.toString(component.getAttributes().get("styleClass"));

        if (!ConvertUtils.isEmpty(styleClass)) {
            // The base class name always comes first, so the user's styleClass can add to it but
            // never replaces it.
            writer
                .writeAttribute("class", new StringBuffer(64).append("caf-property-group ").append(styleClass).toString(), null);
        } else {
            writer.writeAttribute("class", "caf-property-group", null);
        }

        if (this.getIsOverflow(context, component)) {
            // This marker goes on the fieldset; PropertyLineRenderer checks the same
            // propertyGroupOverflow attribute so lines inside can tie to this group.
            writer.writeAttribute("caf:attr", "CAF.PG.OverFlow", null);
        }

        // write inline style
        String style = ConvertUtils.toString(component.getAttributes().get("style"));

        if (!ConvertUtils.isEmpty(style)) {
            writer.writeAttribute("style", style, null);
        }
    }

    /**
     * Writes a script block that disables the client model or starts the
     * overflow model.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeScript(FacesContext context, UIComponent component) throws IOException {
        boolean disabled = ConvertUtils.isTrue(component.getAttributes().get("disabled"));
        boolean isOverflow = this.getIsOverflow(context, component);

        if (!disabled && !isOverflow) {
            // we are done
            return;
        }

        String id = component.getClientId(context);

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);

        // Disabled wins: a disabled group that is also overflow only gets setDisabled and never
        // starts the overflow model.
        if (disabled) {
            writer.writeText("CAF.model('", null);
            writer.writeText(id, null);
            writer.writeText("').setDisabled(true);", null);
        } else if (isOverflow) {
            // The overflow model starts after DOM content has loaded, so the lines inside it exist
            // before it runs.
            writer.writeText("Event.waitUntilDOMContentLoaded(function() { new CAF.PropertyGroup.Model('" + id
                    + "').go(); });", null);
        }

        writer.endElement("script");
    }

    // gets the is true or false of the propertyGroupOverflow
    protected boolean getIsOverflow(FacesContext context, UIComponent pl) {
        // A missing attribute reads as false, so overflow is off unless set.
        return ConvertUtils.isTrue(pl.getAttributes().get("propertyGroupOverflow"));
    }

}
