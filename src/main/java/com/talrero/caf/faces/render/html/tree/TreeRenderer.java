/*
 * Renders a tree as a table. It adds the ids of the tree's root rows to the superclass's table
 * data, and hides rows the tree reports as not visible. Both additions apply only when the table
 * is an IExtendedTable whose content provider is an ITreeContentProvider; other tables render
 * unchanged. The annotation binds the client model and its two scripts.
 */
package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.render.html.table.TableRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(
    base="wm_cafshared",
    function="CAF.Tree.Model",
    scripts={
        @ClientSideScript(library="controls/standard/row-tools",resource="/dyn/j/ui/js/controls/standard/row-tools.js"),
        @ClientSideScript(library="controls/standard/tree",resource="/dyn/j/ui/js/controls/standard/tree.js")
    }
)
public class TreeRenderer extends TableRenderer {
    /**
     * @see com.talrero.caf.faces.render.html.table.TableRenderer#writeTableData(javax.faces.context.FacesContext, javax.faces.component.UIData)
     */
    protected void writeTableData(FacesContext context, UIData table) throws IOException {
        // The extra text is written as a further property named childIds directly after the
        // superclass output, so it has to come after super.writeTableData. E.g. root ids a and b
        // give ", childIds:['a','b']", and a tree without roots gives an empty list.
        super.writeTableData(context, table);

        ResponseWriter writer = context.getResponseWriter();

        if (table instanceof IExtendedTable) {
            ITableContentProvider provider = ((IExtendedTable) table).getContentProvider();

            if (provider instanceof ITreeContentProvider) {
                ITreeContentProvider tp = (ITreeContentProvider) provider;

                writer.writeText(", ",null);
                writer.writeText("childIds:[",null);

                // Write the root node row ids
                for (Iterator<String> i=tp.getRootIds(); i.hasNext(); ) {
                    writer.writeText("'",null);
                    writer.writeText(JSUtils.quote(i.next()),null);
                    writer.writeText("'",null);
                    // The comma goes only between ids, so no trailing comma is written.
                    if (i.hasNext())
                        writer.writeText(",",null);
                }

                writer.writeText("]",null);
            }
        }
    }

    protected void writeRowStyle(FacesContext context, UIData table) throws IOException {
        if (!(table instanceof IExtendedTable))
            return;

        ITableContentProvider provider = ((IExtendedTable) table).getContentProvider();

        if (!(provider instanceof ITreeContentProvider))
            return;

        ITreeContentProvider tree = (ITreeContentProvider) provider;

        // Rows the tree hides get an inline display:none. Visible rows get no style from this
        // method.
        if (!tree.isVisible()) {
            ResponseWriter writer = context.getResponseWriter();

            writer.writeAttribute("style","display:none;",null);
        }
    }
}
