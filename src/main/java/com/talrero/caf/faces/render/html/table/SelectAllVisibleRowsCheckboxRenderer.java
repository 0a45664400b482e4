package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectRow;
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
 * Renders a SelectAllVisibleRowsCheckbox control that displays a Select All link 
 * depending on whether the checkboxes are all selected or not. It will only select/unselect the rows that are visible 
 * on the current page.
 */
@ClientSideModel(
    function = "CAF.SelectAllVisibleRows.Checkbox.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(
        resource = "/dyn/j/ui/js/controls/standard/row-tools.js",
        library = "controls/standard/row-tools"
    )
)
public class SelectAllVisibleRowsCheckboxRenderer extends BaseSelectRowRenderer {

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
     * First half of the script for the click-none link.
     */
    protected static final String SCRIPT_CLICK_NONE_HANDLER_1 = "CAF.model('";

    /**
     * Second half of the script for the click-none link.
     */
    protected static final String SCRIPT_CLICK_NONE_HANDLER_2 = "').selectNone();";

    /**
     * Renders the Select All Visible Rows Checkbox control.
     * @param context The faces context.
     * @param component The component.
     * @throws IOException Thrown if the component could not be rendered
     * because of an underlying error.
     */
    @Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Any rendered SelectRow is accepted, not only a SelectAllRowsCheckbox.
        if (!(component instanceof SelectRow) ||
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
     * @param component SelectRow component.
     * @throws IOException Thrown if there is an error writing.
     */
    protected void writeSelectAll(FacesContext context, UIComponent component)
            throws IOException {

        SelectRow selectRow = (SelectRow)component;

        // Outside multiple-selection mode nothing is written, including the inputs and scripts at
        // the end.
        if (!selectRow.isMultiple()) {
            return;
        }

        UIData data = selectRow.getData();

        // With no extended table or no selectable provider, the method returns before writing
        // anything.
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
        // The unselected model decides which of the two links starts visible. The client model
        // toggles them afterwards.
        boolean useUnselected = content.getUseUnselectedModel();

        // set the data into no row selected state to clear cached client id
        data.setRowIndex(-1);

        // This is read after setRowIndex(-1), so the id carries no row index.
        String tableId = data.getClientId(context);
        String controlId = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("span", component);
        writer.writeAttribute("id", controlId, null);
        writer.writeAttribute("caf:for", tableId, null);
        writeModelAttribute(context, component);

        writer.startElement("a", component);

        writer.writeAttribute("id", controlId + "__selectAll", null);

        // Unlike the select-all-rows renderer, both hrefs target this control's own model
        // (controlId). That keeps the action limited to the rows on the current page.
        StringBuffer href = new StringBuffer(64)
            .append("javascript:")
            .append(SCRIPT_CLICK_ALL_HANDLER_1)
            .append(controlId)
            .append(SCRIPT_CLICK_ALL_HANDLER_2);
        writer.writeAttribute("href", href.toString(), null);

        // Exactly one link is visible at start. Select-all is hidden here when the unselected
        // model is in use, and select-none is hidden in the opposite case.
        if (useUnselected) {
            writer.writeAttribute("style", "display:none;", null);
        }

        writeAttributes(context, component, PASSTHRU_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
        writer.startElement("img", component);
        String url = URLUtils.isImageSkinned(context, SKIN_SELECT_ALL)
            ? URLUtils.encodeImageURL(context, IMG_SKIN_SELECT_ALL)
            : URLUtils.createSharedResourceURL(context, IMG_SELECT_ALL);
        writer.writeURIAttribute("src", url, null);
        // The alt and title text use the visible-rows messages, although the images are the same
        // as the all-rows ones.
        String alt = ContextUtils.localizeMessage(
            "render.html.table.SelectRowCheckboxRenderer.selectAllVisible");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;vertical-align:middle;", null);
        writer.endElement("img");

        writer.endElement("a");

        writer.startElement("a", component);

        writer.writeAttribute("id", controlId + "__selectNone", null);

        href = new StringBuffer(64)
            .append("javascript:")
            .append(SCRIPT_CLICK_NONE_HANDLER_1)
            .append(controlId)
            .append(SCRIPT_CLICK_NONE_HANDLER_2);
        writer.writeAttribute("href", href.toString(), null);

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
            "render.html.table.SelectRowCheckboxRenderer.selectNoneVisible");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;vertical-align:middle;", null);
        writer.endElement("img");

        writer.endElement("a");

        writer.endElement("span");

        // we have to write the following hidden fields and call to common
        // model init script only when client id of table will be changed from
        // row-indexed to regular for render phase
        writeInput(context, component, data);
        // The hidden inputs and the init script are written after the span closes and share the
        // reset data component.
        writeScripts(context, component, data);
    }
}
