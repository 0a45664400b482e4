/*
 * Renders a per-row selection checkbox for a tree table as a link around an image, and applies a
 * subtree toggle when the client posts one. decode copies the posted toggle value and root row id
 * into the session, under keys built from the renderer class name. The next encodeBegin removes
 * them, and if both are present it calls doToggle and writes only its update script. Otherwise
 * writeSelectRow asks getSelectionState for the row's state, writes the link and image, and adds
 * the client setup script through writeScripts.
 */
package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectRow;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ISelectableTreeContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.render.html.table.BaseSelectRowRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function="CAF.Select.Row.Checkbox.TriState.Model")
public class SelectRowTriStateCheckboxRenderer extends BaseSelectRowRenderer {
    /**
     * Array of passthru attributes. These are component attributes that must be rendered
     * on every request. They are primarily HTML 4 pass-thru attributes.
     */
    public static final String [] PASSTHRU_ATTRIBUTES = {
        "accesskey", "tabindex",
        "style", "title"
    };

    /**
     * Array of passthru boolean attributes. These are component boolean attributes that
     * must be rendered on every request. They are primarily HTML 4 pass-thru attributes.
     */
    public static final String [] PASSTHRU_BOOLEAN_ATTRIBUTES = {
    };

    /**
     * States returned by getSelectionState. writeSelectRow picks the image and alt text from them,
     * and the two mixed states also register the row as mixed on the client.
     */
    protected static final String STATE_ON = "on";
    protected static final String STATE_OFF = "off";
    protected static final String STATE_MIXED_OFF = "mixed-on";
    protected static final String STATE_MIXED_ON = "mixed-off";

    /**
     * Shared-resource paths for the checkbox images. Both mixed states use the same image path,
     * and IMG_CALC is used only in the client setup script.
     */
    protected static final String IMG_ON = "/ui/img/controls/SelectRowCheckbox/checkbox-on.gif";
    protected static final String IMG_OFF = "/ui/img/controls/SelectRowCheckbox/checkbox-off.gif";
    protected static final String IMG_MIXED_OFF = "/ui/img/controls/SelectRowCheckbox/checkbox-mixed.gif";
    protected static final String IMG_MIXED_ON = "/ui/img/controls/SelectRowCheckbox/checkbox-mixed.gif";
    protected static final String IMG_CALC = "/ui/img/controls/SelectRowCheckbox/checkbox-calc.gif";

    /**
     * @see javax.faces.render.Renderer#decode(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    public void decode(FacesContext context, UIComponent component) {
        // Allow the superclass to process any inner controls
        super.decode(context, component);

        // Components other than SelectRow get only the superclass decoding.
        if (!(component instanceof SelectRow))
            return;

        if (!component.isRendered())
            return;

        SelectRow selectRow = (SelectRow) component;

        // The client id carries the current row index. The posted parameters are looked up under
        // this row-independent id plus a suffix.
        String selectRowId = TableUtils.stripLastRowIndexFromId(selectRow.getClientId(context));

        String toggle = ConvertUtils.toString(context.getExternalContext().getRequestParameterMap().get(selectRowId+"__toggle"));
        String root = ConvertUtils.toString(context.getExternalContext().getRequestParameterMap().get(selectRowId+"__root"));

        // Decoding only records the two values, so the tree is changed while the response is
        // written, where doToggle can emit its script. The session keys depend only on the
        // renderer class, so a second toggle recorded before rendering replaces the first.
        if (!ConvertUtils.isEmpty(toggle) && !ConvertUtils.isEmpty(root)) {
            // Defer the toggle to the render phase
            context.getExternalContext().getSessionMap().put(getClass().getName()+"__toggle",toggle);
            context.getExternalContext().getSessionMap().put(getClass().getName()+"__root",root);

        }
    }

    /**
     * @see javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (!(component instanceof SelectRow) || !component.isRendered())
            return;

        // remove both reads and clears the deferred values, so a recorded toggle is applied at
        // most once.
        String toggle = ConvertUtils.toString(context.getExternalContext().getSessionMap().remove(getClass().getName()+"__toggle"));
        String root = ConvertUtils.toString(context.getExternalContext().getSessionMap().remove(getClass().getName()+"__root"));

        // A toggle response writes only doToggle's update script, and neither the superclass
        // output nor the checkbox markup.
        if (!ConvertUtils.isEmpty(toggle) && !ConvertUtils.isEmpty(root)) {
            doToggle(context, (SelectRow) component, toggle, root);
            return;
        }

        super.encodeBegin(context, component);

        writeSelectRow(context, component);
    }

    /**
     * Writes styleClass, with "disabled" appended when the disabled attribute is true. E.g.
     * styleClass "row" with disabled true gives "row disabled", and disabled alone gives
     * "disabled". Nothing is written when there is no styleClass and disabled is not true.
     */
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        Map<String, Object> attributes = getComponentAttributes(context, component);

        Object styleClass = attributes.get("styleClass");
        Object disabled = attributes.get("disabled");

        if (ConvertUtils.isTrue(disabled))
            styleClass = styleClass != null ? styleClass + " disabled" : "disabled";

        // Write the component CSS class(es)
        if (styleClass != null)
            writer.writeAttribute("class", styleClass, null);
    }

    /**
     * Once the page has loaded, the script extends the table's client element with the URL and
     * localized alt text for each checkbox image, then lets the superclass add its own scripts.
     * The setup is skipped when the request map already holds the flag key built from the column
     * id.
     */
    protected void writeScripts(FacesContext context, UIComponent component, UIData table) throws IOException {
        String id = component.getClientId(context);
        String controlId = TableUtils.stripLastRowIndexFromId(id);

        // The table's client id also carries a row index. Stripping the trailing one gives the id
        // of the table element that the script extends.
        String rowId = table.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);

        String loadedFlag = controlId + ".SelectRow.loaded";

        Map<String, Object> requestAttrs = context.getExternalContext().getRequestMap();
        if (!requestAttrs.containsKey(loadedFlag)) {
            ResponseWriter writer = context.getResponseWriter();

            writer.startElement("script",component);
            writer.writeAttribute("type","text/javascript",null);
            writer.writeText("Event.waitUntilLoaded(function(){",null);
            writer.writeText("Object.extend($('",null);
            writer.writeText(tableId,null);
            writer.writeText("'),{",null);
            writer.writeText("checkboxMixedOnGif:'",null);writer.writeText(URLUtils.createSharedResourceURL(context, IMG_MIXED_ON),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxMixedOnAlt:'",null);writer.writeText(ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.mixed-on"),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxMixedGif:'",null);writer.writeText(URLUtils.createSharedResourceURL(context, IMG_MIXED_OFF),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxMixedAlt:'",null);writer.writeText(ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.mixed-off"),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxOnGif:'",null);writer.writeText(URLUtils.createSharedResourceURL(context, IMG_ON),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxOnAlt:'",null);writer.writeText(ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.on"),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxOffGif:'",null);writer.writeText(URLUtils.createSharedResourceURL(context, IMG_OFF),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxOffAlt:'",null);writer.writeText(ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.off"),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxCalcGif:'",null);writer.writeText(URLUtils.createSharedResourceURL(context, IMG_CALC),null);writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("checkboxCalcAlt:'",null);writer.writeText(ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.calc"),null);writer.writeText("'",null);
            writer.writeText("});",null);
            writer.writeText("});",null);
            writer.endElement("script");
        }

        super.writeScripts(context, component, table);
    }

    /**
     * Writes one checkbox for the current row. Nothing is written unless the table is an
     * IExtendedTable whose content provider supports selection.
     */
    protected void writeSelectRow(FacesContext context, UIComponent component) throws IOException {
        SelectRow selectRow = (SelectRow) component;

        UIData data = selectRow.getData();

        if (!(data instanceof IExtendedTable))
            return;

        IExtendedTable table = (IExtendedTable) data;

        ITableContentProvider provider = table.getContentProvider();

        if (!(provider instanceof ISelectableTableContentProvider))
            return;

        ISelectableTableContentProvider content = (ISelectableTableContentProvider) provider;

        String selectionState = getSelectionState(context, component, content);

        String id = component.getClientId(context);

        String rowId = data.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);

        ResponseWriter writer = context.getResponseWriter();

        // The link's href calls toggle on the client model registered under this control's id, so
        // clicks are handled in the browser. The caf:for attribute ties the link to its table.
        writer.startElement("a",component);

        writeCSSClasses(context, component);

        writer.writeAttribute("id", id, null);

        StringBuffer href = new StringBuffer(64);
        href.append("javascript:CAF.model('")
            .append(id).append("').toggle();");

        writer.writeAttribute("href", href.toString(), null);

        // Write the pass-thru attributes
        writeAttributes(context, component, PASSTHRU_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        writer.writeAttribute("caf:for", tableId, null);

        writeModelAttribute(context, component);

        writer.startElement("img",component);

        String src = "???";
        String alt = "???";
        // Any state not matched by the first three, including STATE_OFF, falls through to the off
        // image.
        if (STATE_MIXED_ON.equals(selectionState)) {
            src = URLUtils.createSharedResourceURL(context, IMG_MIXED_OFF);
            alt = ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.mixed-on");
        } else
        if (STATE_MIXED_OFF.equals(selectionState)) {
            src = URLUtils.createSharedResourceURL(context, IMG_MIXED_ON);
            alt = ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.mixed-off");
        } else
        if (STATE_ON.equals(selectionState)) {
            src = URLUtils.createSharedResourceURL(context, IMG_ON);
            alt = ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.on");
        } else {
            src = URLUtils.createSharedResourceURL(context, IMG_OFF);
            alt = ContextUtils.localizeMessage("render.html.table.SelectRowTriStateCheckboxRenderer.off");
        }

        writer.writeAttribute("src", src, null);
        writer.writeAttribute("alt", alt, null);
        // The title repeats alt, so the state also shows as a tooltip.
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute("style", "border:0;vertical-align:middle;", null);

        writer.endElement("img");

        writer.endElement("a");

        // Mixed rows are reported to the client tree by table and row id, so the client knows
        // which rows start as mixed.
        if (STATE_MIXED_OFF.equals(selectionState) || STATE_MIXED_ON.equals(selectionState)) {
            writer.startElement("script",component);
            writer.writeAttribute("type","text/javascript",null);
            writer.writeText("CAF.Tree.addToMixed('",null);
            writer.writeText(tableId,null);
            writer.writeText("','",null);
            writer.writeText(rowId,null);
            writer.writeText("');",null);
            writer.endElement("script");
        }

        writeScripts(context, component, data);
    }

    /**
     * Sets the selection of the root row and of its subtree to the posted value. It then writes a
     * script that tells the client which rows are mixed and what the selection input now holds.
     * Only the exact value "selected" selects; any other toggle value clears. Nothing happens
     * unless the provider is a tree that is also selectable.
     */
    protected void doToggle(FacesContext context, SelectRow selectRow, String toggle, String root) throws IOException {
        boolean selected = "selected".equals(toggle);

        UIComponent data = selectRow.getData();

        if (!(data instanceof IExtendedTable))
            return;

        IExtendedTable table = (IExtendedTable) data;

        ITableContentProvider provider = table.getContentProvider();

        if (
            !(provider instanceof ITreeContentProvider) ||
            !(provider instanceof ISelectableTableContentProvider)
        )
            return;


        ITreeContentProvider tree = (ITreeContentProvider) provider;
        ISelectableTableContentProvider content = (ISelectableTableContentProvider) provider;

        // setRowById and the walks below move the current row, so it is saved here and restored in
        // finally.
        int oldRowIndex = provider.getRowIndex();
        try {
            List<String> mixed = new ArrayList<String>(64);
            List<String> unmixed = new ArrayList<String>(64);

            table.setRowById(root);

            String rowId = data.getClientId(context);
            String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);

            // When disabled has no value expression, every row of the subtree is set the same way
            // in index order. E.g. a root at index 2, depth 0, with rows 3 and 4 at depth 1 and
            // row 5 at depth 0, sets rows 2 to 4. The rowIndex == rootIndex test admits the root,
            // whose depth is not greater than its own. Every id goes to the unmixed list.
            if (selectRow.getValueExpression("disabled") == null) {
                int rootDepth = tree.getDepth();

                int rootIndex = tree.getRowIndex();
                int rowIndex = rootIndex;

                while (tree.isRowAvailable() && ((tree.getDepth() > rootDepth) || rowIndex == rootIndex)) {
                    content.setRowSelected(selected);
                    unmixed.add(tree.getRowId());

                    tree.setRowIndex(++rowIndex);
                }
            } else {
                // With a disabled expression, each row may differ. The recursive _toggle checks
                // every row and sorts the parents into mixed and unmixed.
                _toggle(context, table, selectRow, tree, content, selected, mixed, unmixed);
            }

            ResponseWriter writer = context.getResponseWriter();
            writer.startElement("script",selectRow);
            writer.writeAttribute("type","text/javascript",null);
            writer.writeText("CAF.Tree.updateMixed('",null);
                writer.writeText(tableId,null);
            writer.writeText("','",null);
                writer.writeText(JSUtils.quote(ListTools.listToString(mixed)),null);
            writer.writeText("','",null);
                writer.writeText(JSUtils.quote(ListTools.listToString(unmixed)),null);
            writer.writeText("');",null);

            // The selection input gets either the selected or the unselected ids, as the
            // provider's model dictates. A prefix tells the client which one it got.
            boolean useUnselected = content.getUseUnselectedModel();
            String selectedIds = ListTools.collectionToString(useUnselected ? content.getRowUnselectedIds() : content.getRowSelectedIds());
            writer.writeText("CAF.Table.writeSelectInput('",null);
                writer.writeText(tableId,null);
            writer.writeText("','",null);
                writer.writeText(useUnselected ? "unselected:" : "selected:",null);
                writer.writeText(JSUtils.quote(selectedIds),null);
            writer.writeText("');",null);
            writer.endElement("script");
        } finally {
            provider.setRowIndex(oldRowIndex);
        }
    }

    /**
     * Applies the toggle to the current row's subtree depth first. It returns true when every row
     * there now has the target selection. Children come before their parent, so the parent can
     * react to a child that did not follow. A disabled row keeps its selection and counts as not
     * matched when that differs from the target. E.g. selecting a parent with one enabled child
     * and one disabled, unselected child gives matched and notmatched, so the parent goes into
     * mixedIds and false is returned.
     */
    protected boolean _toggle(FacesContext context, IExtendedTable table, SelectRow selectRow, ITreeContentProvider tree, ISelectableTableContentProvider selectable, boolean selected, List<String> mixedIds, List<String> unmixedIds) {
        boolean matched = false;
        boolean notmatched = false;
        boolean haschildren = false;

        String id = tree.getRowId();

        Iterator<String> i = tree.getChildIds();
        while (i.hasNext()) {
            String childId = i.next();

            // Recursion leaves the current row somewhere in the child's subtree. So each child is
            // positioned by id first, and the parent is positioned again by id afterwards.
            table.setRowById(childId);
            if (_toggle(context, table, selectRow, tree, selectable, selected, mixedIds, unmixedIds))
                matched = true;
            else
                notmatched = true;
            haschildren = true;
        }

        table.setRowById(id);

        if (selectRow.isDisabled()) {
            if (selectable.isRowSelected() != selected)
                notmatched = true;
        } else {
            // In tri-state mode a parent with a non-matching child is never selected; it is only
            // cleared when the target is cleared. In quad-state mode it takes the target value
            // regardless.
            if (notmatched && !isQuadState()) {
                if (!selected)
                    selectable.setRowSelected(false);
            } else
                selectable.setRowSelected(selected);
        }

        // Only rows with children are listed, so a leaf never appears in either list.
        if (haschildren) {
            if (matched && notmatched)
                mixedIds.add(id);
            else
                unmixedIds.add(id);
        }

        // A non-matching child makes its parent return false as well, so the mismatch reaches
        // every ancestor.
        return !notmatched;
    }

    /**
     * Tri-state by default. Subclasses return true so that _toggle selects a parent even when one
     * of its children did not match.
     */
    protected boolean isQuadState() {
        return false;
    }

    /**
     * Derives the current row's state. Without a mixed flag, a selected row is on without a scan.
     * An unselected row is mixed when any following row deeper than it is selected. Only
     * STATE_MIXED_OFF serves as the mixed state here. E.g. an unselected row at depth 0, followed
     * by an unselected row and then a selected row at depth 1, gives STATE_MIXED_OFF.
     */
    protected String getSelectionState(FacesContext context, UIComponent component, ISelectableTableContentProvider provider) {
        // With no current row, the checkbox shows as off.
        if (!provider.isRowAvailable())
            return STATE_OFF;

        if (provider instanceof ISelectableTreeContentProvider) {
            ISelectableTreeContentProvider tree = (ISelectableTreeContentProvider) provider;

            if (tree.isRowMixed())
                return STATE_MIXED_OFF;

            return tree.isRowSelected() ? STATE_ON : STATE_OFF;
        }

        if (provider instanceof ITreeContentProvider) {
            if (provider.isRowSelected())
                return STATE_ON;

            boolean mixed = false;
            ITreeContentProvider tree = (ITreeContentProvider) provider;

            int originalRowIndex = tree.getRowIndex();
            try {
                int originalDepth = tree.getDepth();

                int rowIndex = originalRowIndex;

                tree.setRowIndex(++rowIndex);

                while (tree.isRowAvailable() && (tree.getDepth() > originalDepth)) {
                    if (provider.isRowSelected()) {
                        mixed = true;
                        break;
                    }

                    tree.setRowIndex(++rowIndex);
                }
            } finally {
                // Restores the current row so rendering continues on the same row, even if the
                // scan throws.
                tree.setRowIndex(originalRowIndex);
            }

            return mixed ? STATE_MIXED_OFF : STATE_OFF;
        }

        return provider.isRowSelected() ? STATE_ON : STATE_OFF;
    }
}
