/*
 * Writes the attributes of a link that moves a table row up or down. Subclasses pick the direction
 * through isMoveUp, which chooses between the up and down event handlers from TableUtils. The
 * handler goes first in onclick, before the link's click check and any onclick set by the user.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.output.OutputLinkRenderer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Base class that renders a link that moves a row up or down within a table.
 * <p>
 * This renderer is stateless and can be shared.
 */
public abstract class MoveRowLinkRenderer extends OutputLinkRenderer
{

    /**
     * Passthru component attributes of the link, without 'style', which is written separately.
     */
    final public static String PASSTHRU_COMPONENT_ATTRIBUTES[] =
            Arrays.stream(OutputLinkRenderer.PASSTHRU_COMPONENT_ATTRIBUTES)
                    .filter(attr -> !"style".equals(attr))
                    .toArray(String[]::new);
    /**
     * True selects the move-up handler, false the move-down handler.
     */
    abstract boolean isMoveUp();

    /**
     * Writes the attributes for the link element.
     *
     * @param context   The JSF context.
     * @param component The component.
     */
    protected void writeLinkAttributes(FacesContext context, UIComponent component)
            throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        Map<String, Object> attributes = getComponentAttributes(context, component);

        String id = component.getId();
        // An id attribute is written only when the component has an explicit id.
        if (!ConvertUtils.isEmpty(id)) {
            writer.writeAttribute("id", component.getClientId(context), null);
        }

        Object onclick = attributes.get("onclick");
        Object onkeypress = attributes.get("onkeypress");

        String moveRowEventHandler = isMoveUp() ?
                TableUtils.getMoveRowUpEventHandler(context, component) :
                TableUtils.getMoveRowDownEventHandler(context, component);
        // The move handler runs first, then CAF.Link.handleClick; if that returns false, the
        // user's onclick appended after it never runs.
        if (onclick != null) {
            onclick =
                    moveRowEventHandler + "if(!CAF.Link.handleClick(this,event))return false;" +
                            onclick;
        } else {
            onclick = moveRowEventHandler + "if(!CAF.Link.handleClick(this,event))return false;";
        }
        writer.writeAttribute("onclick", onclick, null);

        // The keypress check is likewise placed ahead of any user onkeypress code.
        if (onkeypress != null) {
            onkeypress = "if(!CAF.Link.handleKeypress(this,event))return false;" + onkeypress;
        } else {
            onkeypress = "if(!CAF.Link.handleKeypress(this,event))return false;";
        }
        writer.writeAttribute("onkeypress", onkeypress, null);

        writeCSSClasses(context, component);

        // The pointer cursor is put in front of any user style, for example "color:red" becomes
        // "cursor:pointer;color:red".
        Object style = attributes.get("style");
        if (style == null) {
            style = "cursor:pointer;";
        } else {
            style = "cursor:pointer;" + style;
        }
        writer.writeAttribute("style", style, null);

        // This passthru list has no "style", so the combined style written above is not written a
        // second time.
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        writeModelAttribute(context, component);
    }
}
