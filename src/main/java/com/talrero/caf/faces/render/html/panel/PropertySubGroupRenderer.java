package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * SubGroupRenderer renderer component. Extends PropertyGroupRenderer.
 */
@ClientSideModel(function = "CAF.Output.Model")
public class PropertySubGroupRenderer extends PropertyGroupRenderer {

    /**
     * Writes the properly named tag and its text as specified by the 'label'
     * facet or attribute.
     * 
     * @param context
     *        the faces context
     * @param component
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    @Override
    protected void writeLabel(FacesContext context, UIComponent component)
        throws IOException {
        UIComponent label = component.getFacet("label");
        String labelAttr = ConvertUtils.toString(component.getAttributes()
                .get("label"));

        if (label == null && ConvertUtils.isEmpty(labelAttr)) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("legend", component);
        writeLabelText(context, component);
        writer.endElement("legend");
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
    @Override
    protected void writeContainerAttributes(FacesContext context,
        UIComponent component) throws IOException {
        // Unlike the base class, no "caf-property-group" class is added; only the user's
        // styleClass, if any, is written.
        ResponseWriter writer = context.getResponseWriter();

        // write the id
        String id = component.getId();

        if (!ConvertUtils.isEmpty(id)) {
            writer.writeAttribute("id", component.getClientId(context), null);
        }

        // write styleClass as "class"
        String styleClass = ConvertUtils.toString(component.getAttributes()
                .get("styleClass"));

        if (!ConvertUtils.isEmpty(styleClass)) {
            writer.writeAttribute("class", styleClass, null);
        }

        if (this.getIsOverflow(context, component)) {
            writer.writeAttribute("caf:attr", "CAF.PG.OverFlow", null);
        }

        // write inline style
        String style = ConvertUtils.toString(component.getAttributes().get(
            "style"));

        if (!ConvertUtils.isEmpty(style)) {
            writer.writeAttribute("style", style, null);
        }
    }

    /**
     * With no outer div, the label, description and inner div sit directly inside the fieldset.
     */
    @Override
    protected void startOuterContainer(FacesContext context,
        UIComponent component) throws IOException {
    }

    /**
     * Must stay empty to match the empty startOuterContainer, or encodeEnd would close an element
     * never opened.
     */
    @Override
    protected void endOuterContainer(FacesContext context, UIComponent component)
        throws IOException {
    }

}
