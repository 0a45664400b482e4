package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectRow;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;

/**
 * Base Renderer for select row components in tables and tree tables.
 * 
 * 
 */
public class BaseSelectRowRenderer extends BaseHtmlRenderer {
    /**
     * Suffix used on Id to identify request attribute that determines if the
     * SelectRow control has been encoded for the specified table or tree table
     * component.
     */
    public static final String FLAG_LOADED_SELECT_ROW = ".SelectRow.loaded";

    /**
     * Suffix used on Id to identify request attribute that determines if the
     * hidden input field has been encoded for the specified table or tree table
     * component.
     */
    public static final String FLAG_ENCODED_SELECT_ROW = ".SelectRow.encoded";

    /**
     * Suffix used on Id to identify request attribute that determines if the
     * hidden input field has been decoded for the specified table or tree table
     * component.
     */
    public static final String FLAG_DECODED_SELECT_ROW = ".SelectRow.decoded";

    /**
     * Suffix used on Id to locate value from post.
     */
    public static final String SELECTION = "__selection";

    /* (non-Javadoc)
     * @see javax.faces.render.Renderer#decode(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    @Override
    public void decode(FacesContext context, UIComponent component) {
        super.decode(context, component);
        if (!(component instanceof SelectRow))
            return;
        if (!component.isRendered())
            return;
        SelectRow selectRow = (SelectRow) component;
        UIData data = selectRow.getData();
        // The row-level client id carries a row index; stripping it gives one table id shared by
        // every row's SelectRow.
        String rowId = data.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);
        String flag = tableId + FLAG_DECODED_SELECT_ROW;
        Map<String, Object> requestAttrs = context.getExternalContext()
                .getRequestMap();
        // Decode runs once per table per request, no matter how many SelectRow instances the table
        // renders, because all of them post the same hidden field.
        if (requestAttrs.containsKey(flag))
            return;
        requestAttrs.put(flag, Boolean.TRUE);
        // find submitted value
        Object value = context.getExternalContext().getRequestParameterValuesMap()
                .get(tableId + SELECTION);
        // save it off for the later UpdateModelValues phase
        setSubmittedValue(context, component, value);
    }

    /**
     * Store the submitted value in the component.
     * 
     * @param context
     *            CAF context
     * @param component
     *            a component that is an instance of SelectRow
     * @param value
     *            the submitted value
     */
    protected void setSubmittedValue(FacesContext context,
            UIComponent component, Object value) {
        if (!(component instanceof SelectRow))
            return;
        // A multi-valued parameter keeps only its first entry.
        if ((value instanceof String[]) && (((String[]) value).length > 0))
            value = ((String[]) value)[0];
        String v = ConvertUtils.toString(value);
        if (ConvertUtils.isEmpty(v))
            return;
        // The posted value has the form "selected:ids" or "unselected:ids"; a value without a
        // colon is ignored and nothing is stored or queued.
        int colon = v.indexOf(':');
        if (colon == -1)
            return;
        // Any prefix other than "unselected" is treated as the selected model.
        boolean useUnselected = "unselected".equals(v.substring(0, colon));
        List<String> ids = ListTools.stringToList(v.substring(colon + 1));
        SelectRow selectRow = (SelectRow) component;
        selectRow.setSubmittedUseUnselected(useUnselected);
        selectRow.setSubmittedSelectedIds(ids);
        // The event is queued for the Update Model Values phase so the stored ids reach the model
        // only after validation has passed.
        ActionEvent ae = new ActionEvent(component);
        ae.setPhaseId(PhaseId.UPDATE_MODEL_VALUES);
        component.queueEvent(ae);
    }

    /**
     * Write out the client side scripts for the component.
     * 
     * @param context
     *            CAF context
     * @param component
     *            a component that is an instance of SelectRow
     * @param table
     *            the associated table component
     * @throws IOException
     */
    protected void writeScripts(FacesContext context, UIComponent component,
            UIData table) throws IOException {
        SelectRow selectRow = (SelectRow) component;
        String id = component.getClientId(context);
        String controlId = TableUtils.stripLastRowIndexFromId(id);
        String rowId = table.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);
        IExtendedTable exTable = (table instanceof IExtendedTable) ? (IExtendedTable) table
                : null;
        // This flag is keyed on the control id, not the table id, so each distinct SelectRow
        // column gets its script once per request rather than once per row.
        String flag = controlId + FLAG_LOADED_SELECT_ROW;
        Map<String, Object> requestAttrs = context.getExternalContext()
                .getRequestMap();
        if (requestAttrs.containsKey(flag))
            return;
        requestAttrs.put(flag, Boolean.TRUE);
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        // The table is assumed to be an IExtendedTable with a selectable content provider; any
        // other table fails with ClassCastException here.
        ITableContentProvider provider = ((IExtendedTable) table)
                .getContentProvider();
        ISelectableTableContentProvider content = (ISelectableTableContentProvider) provider;
        // Shares the encoded flag with writeInput, so the selection is initialised by whichever of
        // the two methods runs first for this table.
        flag = tableId + FLAG_ENCODED_SELECT_ROW;
        if (!requestAttrs.containsKey(flag)) {
            requestAttrs.put(flag, Boolean.TRUE);
            boolean useUnselected = content.getUseUnselectedModel();
            Collection<String> selected = useUnselected ? content
                    .getRowUnselectedIds() : content.getRowSelectedIds();
            // Ids are converted back to their original form before reaching the client, so the
            // page sees the same ids it will post back.
            if (exTable != null)
                selected = exTable.convertCreatedToOriginalRowIds(selected);
            writer.writeText("Event.waitUntilLoaded(function(){", null);
            writer.writeText("CAF.Table.initSelectInput('", null);
            writer.writeText(tableId, null);
            writer.writeText("','", null);
            writer.writeText(useUnselected ? "unselected:" : "selected:", null);
            writer.writeText(
                    JSUtils.quote(ListTools.collectionToString(selected)), null);
            writer.writeText("');", null);
            writer.writeText("});", null);
        }
        // The model's onload call is deferred 100 ms after page load, running after the
        // initSelectInput registration above.
        writer.writeText("Event.waitUntilLoaded(function(){setTimeout(function(){",
                null);
        writer.writeText("var m=CAF.model('", null);
        writer.writeText(id, null);
        writer.writeText("');if(m)m.onload(", null);
        writer.writeText(selectRow.isMultiple(), null);
        writer.writeText(");", null);
        writer.writeText("},100);});", null);
        writer.endElement("script");
    }

    /**
     * Write out the necessary client side input fields for the component.
     * 
     * @param context
     *            CAF context
     * @param component
     *            a component that is an instance of SelectRow
     * @param table
     *            the associated table component
     * @throws IOException
     */
    protected void writeInput(FacesContext context, UIComponent component,
            UIData table) throws IOException {
        String rowId = table.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);
        String flag = tableId + FLAG_ENCODED_SELECT_ROW;
        Map<String, Object> requestAttrs = context.getExternalContext()
                .getRequestMap();
        // Only the first SelectRow encoded for a table writes the hidden fields; later ones see
        // the flag and write nothing.
        if (requestAttrs.containsKey(flag))
            return;
        requestAttrs.put(flag, Boolean.TRUE);
        ITableContentProvider provider = ((IExtendedTable) table)
                .getContentProvider();
        ISelectableTableContentProvider content = (ISelectableTableContentProvider) provider;
        boolean useUnselected = content.getUseUnselectedModel();
        String selected = ListTools.collectionToString(((IExtendedTable) table)
                .convertCreatedToOriginalRowIds(useUnselected ? content
                .getRowUnselectedIds() : content.getRowSelectedIds()));
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("input", component);
        writer.writeAttribute("type", "hidden", null);
        // The name must match tableId + SELECTION because decode reads the posted value under that
        // key.
        writer.writeAttribute("id", tableId + SELECTION, null);
        writer.writeAttribute("name", tableId + SELECTION, null);
        // Same "selected:"/"unselected:" prefix format that setSubmittedValue parses on postback.
        writer.writeAttribute("value", (useUnselected ? "unselected:"
                : "selected:")
                + selected, null);
        writer.endElement("input");
        writer.startElement("input", component);
        writer.writeAttribute("type", "hidden", null);
        // This input has no name, so it is never posted; only client script reads it.
        writer.writeAttribute("id", tableId + "__mixed", null);
        writer.endElement("input");
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("Event.waitUntilLoaded(function(){", null);
        writer.writeText("CAF.Table.initSelectInput('", null);
        writer.writeText(tableId, null);
        writer.writeText("','", null);
        writer.writeText(JSUtils.quote((useUnselected ? "unselected:"
                : "selected:")
                + selected), null);
        writer.writeText("');", null);
        writer.writeText("});", null);
        writer.endElement("script");
    }
}
