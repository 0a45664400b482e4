/*
 * Renders the selection input for one table row, a checkbox when the control allows multiple
 * selection and a radio button otherwise. It is checked when the table's selectable content
 * provider reports the current row as available and selected. The input points at its table
 * through caf:for and calls the client model on click. The inherited client-side scripts are
 * written last. Nothing past the inherited output is written when the table or its provider lacks
 * the needed type.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectRow;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a SelectRowCheckbox control
 */
@ClientSideModel(
    function = "CAF.Select.Row.Checkbox.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(
        resource = "/dyn/j/ui/js/controls/standard/row-tools.js",
        library = "controls/standard/row-tools"
    )
)
public class SelectRowIndividualCheckboxRenderer extends BaseSelectRowRenderer {

    /**
     * The request-scope written attributes of this Renderer.
     */
    public static final String[] PASSTHRU_ATTRIBUTES = {"accesskey",
                                                        "tabindex",
                                                        "style",
                                                        "title"};

    /**
     * The boolean request-scope written attributes of this Renderer.
     */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {"disabled"};

    /**
     * Renders the Select Row Checkbox control.
     * @param context The faces context.
     * @param component The component.
     * @throws IOException Thrown if the component could not be rendered
     * because of an underlying error.
     */
    @Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // The type and rendered check runs before super.encodeBegin, so for such components
        // nothing at all is written.
        if (!(component instanceof SelectRow) ||
            !component.isRendered()) {
            return;
        }

        super.encodeBegin(context, component);

        writeSelectRow(context, component);
    }

    /**
     * Render the checkbox
     *
     * @param context The faces context.
     * @param component SelectRowCheckbox component.
     * @throws IOException Thrown if there is an error writing.
     */
    protected void writeSelectRow(FacesContext context, UIComponent component)
            throws IOException {

        SelectRow selectRow = (SelectRow)component;
        UIData data = selectRow.getData();

        // super.encodeBegin has already written its output; these returns only skip the input and
        // scripts.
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

        String id = component.getClientId(context);
        // The row index is not reset here, so the data's client id is taken for the current row,
        // and stripTrailingRowIndexFromId turns it into the table id used by caf:for.
        String rowId = data.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);

        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("input", component);
        writer.writeAttribute("type", selectRow.isMultiple() ? "checkbox" : "radio", null);
        writer.writeAttribute("id", id, null);
        String title = ContextUtils.localizeMessage(
                "render.html.table.SelectRowIndividualCheckboxRenderer.selectRow");
        // The title is written only when localization returns non-empty text, so no empty title
        // attribute appears.
        if (title != null && !title.isEmpty()) {
            writer.writeAttribute("title", title, null);
        }
        // isRowAvailable is tested first, so isRowSelected is only asked about a row that exists.
        if (content.isRowAvailable() && content.isRowSelected()) {
            writer.writeAttribute("checked", Boolean.TRUE, null);
        }

        // The handler finds the client model by this input's own id and passes the clicked
        // element.
        StringBuffer onclick = new StringBuffer(64)
            .append("javascript:")
            .append("CAF.model('")
            .append(id)
            .append("').onclick(this);");
        writer.writeAttribute("onclick", onclick.toString(), null);
        writer.writeAttribute("style", "margin:0;", null);
        writeAttributes(context, component, PASSTHRU_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        // These go on the input before it is closed, so the client model can find its table and
        // model function.
        writer.writeAttribute("caf:for", tableId, null);
        writeModelAttribute(context, component);

        writer.endElement("input");

        // Scripts follow the closed input rather than sitting inside it.
        writeScripts(context, component, data);
    }
}
