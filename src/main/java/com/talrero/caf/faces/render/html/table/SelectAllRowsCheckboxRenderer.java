package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectAllRowsCheckbox;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a SelectRowCheckbox control that displays a either a Select All or
 * Select None link depending on whether the checkboxes are all selected or
 * not.
 */
@ClientSideModel(
    function = "CAF.SelectAllRows.Checkbox.Model",
    base = "wm_cafshared",
    scripts = {
        @ClientSideScript(
            resource = "/dyn/j/ui/js/controls/standard/row-tools.js",
            library = "controls/standard/row-tools"
        ),
        @ClientSideScript(
            resource = "/dyn/controls/tooltip.js",
            library = "controls/tooltip"
        )
    }
)
public class SelectAllRowsCheckboxRenderer extends BaseSelectRowRenderer {

    /**
     * The request-scope written attributes of this Renderer.
     */
    public static final String[] PASSTHRU_ATTRIBUTES = {"accesskey", "tabindex"};

    /**
     * The boolean request-scope written attributes of this Renderer.
     */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {};

    /**
     * The URI of the Select All image.
     */
    protected static final String IMG_SELECT_ALL =
        "/ui/img/controls/SelectRowCheckbox/select-all.gif";

    /**
     * The URI of the Select None image.
     */
    protected static final String IMG_SELECT_NONE =
        "/ui/img/controls/SelectRowCheckbox/select-none.gif";

    /**
     * Name of skin representation of the SelectAll icon.
     */
    protected static final String SKIN_SELECT_ALL = "Icon_SelectAll.gif";

    /**
     * Name of skin representation of the Select None icon.
     */
    protected static final String SKIN_SELECT_NONE = "Icon_DeselectAll.gif";

    /**
     * Skin image path of SKIN_SELECT_ALL.
     */
    protected static final String IMG_SKIN_SELECT_ALL = "/skin/images/Icon_SelectAll.gif";

    /**
     * Skin image path of SKIN_SELECT_NONE.
     */
    protected static final String IMG_SKIN_SELECT_NONE = "/skin/images/Icon_DeselectAll.gif";

    /**
     * First half of the script for the click-all link.
     */
    protected static final String SCRIPT_CLICK_ALL_HANDLER_1 = "CAF.model('";

    /**
     * Second half of the script for the click-all link.
     */
    protected static final String SCRIPT_CLICK_ALL_HANDLER_2 = "').selectAll();";

    /**
     * First half of the script for the click-all-visible link.
     */
    protected static final String SCRIPT_CLICK_ALL_VISIBLE_HANDLER_1 = "CAF.model('";

    /**
     * Second half of the script for the click-all-visible link.
     */
    protected static final String SCRIPT_CLICK_ALL_VISIBLE_HANDLER_2 = "').selectAllVisible();";

    /**
     * First half of the script for the click-none link.
     */
    protected static final String SCRIPT_CLICK_NONE_HANDLER_1 = "CAF.model('";

    /**
     * Second half of the script for the click-none link.
     */
    protected static final String SCRIPT_CLICK_NONE_HANDLER_2 = "').selectNone();";

    /**
     * First half of the script for the click-none-visible link.
     */
    protected static final String SCRIPT_CLICK_NONE_VISIBLE_HANDLER_1 = "CAF.model('";

    /**
     * Second half of the script for the click-none-visible link.
     */
    protected static final String SCRIPT_CLICK_NONE_VISIBLE_HANDLER_2 = "').selectNoneVisible();";

    /**
     * Renders the Select All Rows Checkbox control.
     * @param context The faces context.
     * @param component The component.
     * @throws IOException Thrown if the component could not be rendered
     * because of an underlying error.
     */
    @Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Anything other than a rendered SelectAllRowsCheckbox produces no output, and the
        // superclass is not called either.
        if (!(component instanceof SelectAllRowsCheckbox) ||
            !component.isRendered()) {
            return;
        }

        super.encodeBegin(context, component);

        writeSelectAll(context, component);
    }

    /**
     * Render the Select All link only if {@link IExtendedTable} specified
     * with it.
     *
     * @param context The faces context.
     * @param component SelectAllRowsCheckbox component.
     * @throws IOException Thrown if there is an error writing.
     */
    protected void writeSelectAll(FacesContext context, UIComponent component)
            throws IOException {

        SelectAllRowsCheckbox selectRow = (SelectAllRowsCheckbox)component;

        // The select-all and select-none controls only make sense in multiple-selection mode, so a
        // single-selection row writes nothing here.
        if (!selectRow.isMultiple()) {
            return;
        }

        UIData data = selectRow.getData();

        // Each of these early returns leaves nothing written, not even the span, the hidden inputs
        // or the scripts. That happens when the data is not an extended table or its provider
        // cannot track selection.
        if (!(data instanceof IExtendedTable)) {
            return;
        }

        IExtendedTable table = (IExtendedTable)data;
        ITableContentProvider provider = table.getContentProvider();

        if (!(provider instanceof ISelectableTableContentProvider)) {
            return;
        }

        ISelectableTableContentProvider content =
            (ISelectableTableContentProvider)provider;
        // In the unselected model, the select-none link shows first and the select-all link starts
        // hidden. Otherwise it is the reverse. The client model switches between them.
        boolean useUnselected = content.getUseUnselectedModel();

        // set the data into no row selected state to clear cached client id
        data.setRowIndex(-1);

        // This is read after the row index is reset, so it is the table's plain id and not one
        // that carries a row index.
        String tableId = data.getClientId(context);
        String controlId = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("span", component);
        writer.writeAttribute("id", controlId, null);
        // The caf:for attribute ties this control to its table so the client model can find it.
        writer.writeAttribute("caf:for", tableId, null);
        writeModelAttribute(context, component);

        writer.startElement("a", component);

        writer.writeAttribute("id", controlId + "__selectAll", null);

        // When the popup menu is shown, the image links get no href. Clicking them opens the menu,
        // and the menu items carry the actions.
        if (!selectRow.isShowMenu()) {
            StringBuilder href = new StringBuilder(64)
                .append("javascript:")
                .append(SCRIPT_CLICK_ALL_HANDLER_1)
                .append(tableId)
                .append(SCRIPT_CLICK_ALL_HANDLER_2);
            writer.writeAttribute("href", href.toString(), null);
        }

        // Only one of the two links is visible at a time. Which one depends on useUnselected.
        if (useUnselected) {
            writer.writeAttribute("style", "display:none;", null);
        }

        // Pass-through attributes are written onto each link, so accesskey and tabindex appear on
        // both anchors.
        writeAttributes(context, component, PASSTHRU_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
        writer.startElement("img", component);
        // The skin's icon is used when the skin provides one. Otherwise the shared default image
        // is used.
        String url = URLUtils.isImageSkinned(context, SKIN_SELECT_ALL)
            ? URLUtils.encodeImageURL(context, IMG_SKIN_SELECT_ALL)
            : URLUtils.createSharedResourceURL(context, IMG_SELECT_ALL);
        writer.writeURIAttribute("src", url, null);
        String alt = ContextUtils.localizeMessage(
            "render.html.table.SelectRowCheckboxRenderer.selectAll");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;vertical-align:middle;", null);
        writer.endElement("img");

        writer.endElement("a");

        writer.startElement("a", component);

        writer.writeAttribute("id", controlId + "__selectNone", null);

        if (!selectRow.isShowMenu()) {
            StringBuilder href = new StringBuilder(64)
                .append("javascript:")
                .append(SCRIPT_CLICK_NONE_HANDLER_1)
                .append(tableId)
                .append(SCRIPT_CLICK_NONE_HANDLER_2);
            writer.writeAttribute("href", href.toString(), null);
        }

        if (!useUnselected) {
            writer.writeAttribute("style", "display:none;", null);
        }

        writeAttributes(context, component, PASSTHRU_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
        writer.startElement("img", component);
        url = URLUtils.isImageSkinned(context, SKIN_SELECT_NONE)
            ? URLUtils.encodeImageURL(context, IMG_SKIN_SELECT_NONE)
            : URLUtils.createSharedResourceURL(context, IMG_SELECT_NONE);
        writer.writeURIAttribute("src", url, null);
        alt = ContextUtils.localizeMessage(
            "render.html.table.SelectRowCheckboxRenderer.selectNone");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;vertical-align:middle;", null);
        writer.endElement("img");

        writer.endElement("a");

        // The menu offers four actions. All and None go to the table's model via tableId. The
        // visible-only items go to this control's own model via controlId.
        if (selectRow.isShowMenu()) {
            writer.startElement("ul", component);
            writer.writeAttribute("id", controlId + "__selectMenu", null);
            writer.writeAttribute("class", "caf-popup-menu", null);
            writer.writeAttribute("style", "display:none;", null);

            writer.startElement("li", component);
            writer.writeAttribute("id", controlId + "__selectAllItem", null);
            writer.writeAttribute("class", "caf-popup-menu-item", null);
            writer.startElement("a", component);
            StringBuilder href = new StringBuilder(64)
                .append("javascript:")
                .append(SCRIPT_CLICK_ALL_HANDLER_1)
                .append(tableId)
                .append(SCRIPT_CLICK_ALL_HANDLER_2);
            writer.writeAttribute("href", href.toString(), null);
            writer.writeText(
                ContextUtils.localizeMessage(
                    "render.html.table.SelectRowCheckboxRenderer.selectAll"),
                null);
            writer.endElement("a");
            writer.endElement("li");

            writer.startElement("li", component);
            writer.writeAttribute("id", controlId + "__selectNoneItem", null);
            writer.writeAttribute("class", "caf-popup-menu-item", null);
            writer.startElement("a", component);
            href = new StringBuilder(64)
                .append("javascript:")
                .append(SCRIPT_CLICK_NONE_HANDLER_1)
                .append(tableId)
                .append(SCRIPT_CLICK_NONE_HANDLER_2);
            writer.writeAttribute("href", href.toString(), null);
            writer.writeText(
                ContextUtils.localizeMessage(
                    "render.html.table.SelectRowCheckboxRenderer.selectNone"),
                null);
            writer.endElement("a");
            writer.endElement("li");

            writer.startElement("li", component);
            writer.writeAttribute("id", controlId + "__selectAllVisibleItem", null);
            writer.writeAttribute("class", "caf-popup-menu-item", null);
            writer.startElement("a", component);
            // Uses controlId rather than tableId. selectAllVisible and selectNoneVisible are
            // called on this control's model.
            href = new StringBuilder(64)
                .append("javascript:")
                .append(SCRIPT_CLICK_ALL_VISIBLE_HANDLER_1)
                .append(controlId)
                .append(SCRIPT_CLICK_ALL_VISIBLE_HANDLER_2);
            writer.writeAttribute("href", href.toString(), null);
            writer.writeText(
                ContextUtils.localizeMessage(
                    "render.html.table.SelectRowCheckboxRenderer.selectAllVisible"),
                null);
            writer.endElement("a");
            writer.endElement("li");

            writer.startElement("li", component);
            writer.writeAttribute("id", controlId + "__selectNoneVisibleItem", null);
            writer.writeAttribute("class", "caf-popup-menu-item", null);
            writer.startElement("a", component);
            href = new StringBuilder(64)
                .append("javascript:")
                .append(SCRIPT_CLICK_NONE_VISIBLE_HANDLER_1)
                .append(controlId)
                .append(SCRIPT_CLICK_NONE_VISIBLE_HANDLER_2);
            writer.writeAttribute("href", href.toString(), null);
            writer.writeText(
                ContextUtils.localizeMessage(
                    "render.html.table.SelectRowCheckboxRenderer.selectNoneVisible"),
                null);
            writer.endElement("a");
            writer.endElement("li");

            writer.endElement("ul");
        }

        writer.endElement("span");

        // we have to write the following hidden fields and call to common
        // model init script only when client id of table will be changed from
        // row-indexed to regular for render phase
        writeInput(context, component, data);
        // The hidden inputs and the init script are written after the span closes, using the same
        // data whose row index was reset.
        writeScripts(context, component, data);
    }
}
