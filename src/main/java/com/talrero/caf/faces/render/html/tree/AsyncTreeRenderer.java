/*
 * Renders an asynchronous tree table, with encodeChildren writing a tbody of rows that starts from
 * the content provider's root ids or, on a refill request, from one refill root id. writeSubtree
 * then walks those ids recursively down to a bounded depth. writeTableData emits the client-side
 * model options as comma-separated name:value text, and readTableInputs stores a requested root
 * name in the session. The content provider's current row is shared state: setRowById must
 * position it before a row is written or its child ids are read.
 */
package com.talrero.caf.faces.render.html.tree;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.tree.AsyncTree;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * This is the renderer for asynchronous <code>Tree</code> component.
 *
 */
@ClientSideModel(function="CAF.Tree.Model", base="wm_cafshared", scripts={
        @ClientSideScript(library = "controls/standard/row-tools", resource="/dyn/j/ui/js/controls/standard/row-tools.js"),
        @ClientSideScript(library = "controls/standard/tree", resource="/dyn/j/ui/js/controls/standard/tree.js")
} )

public class AsyncTreeRenderer extends TreeRenderer {

    /* (non-Javadoc)
     * @see javax.faces.render.Renderer#encodeChildren(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {

        // Nothing is written unless the component is an extended table and is rendered, and the
        // casts below rely on this check.
        if ( ! (component instanceof IExtendedTable) || ! component.isRendered() ) {
            return;
        }

        UIData table = (UIData) component;
        IExtendedTable ext = (IExtendedTable) component;
        ITreeContentProvider tree = (ITreeContentProvider) ext.getContentProvider();
        Iterator<String> ids = null;

        boolean refill = TreeUtils.isRefill( context, component );
        Map<String, Object> attrs = table.getAttributes();
        
        // Both depths fall back to 0, the default passed to ConvertUtils.intValue.
        int refillDepth = ConvertUtils.intValue( attrs.get("refillDepth"), 0 );
        int initialDepth = ConvertUtils.intValue( attrs.get("initialDepth"), 0 );

        // A refill re-renders only the subtree under a single root, so the iterator holds just
        // that one id.
        if ( refill ) {
            String id = TreeUtils.getRefillRoot( context, table );
            String[] array = new String[] { id };
            ids = Arrays.asList(array).iterator();
        } else {
            ids = tree.getRootIds();
        }

        String rowCss = ConvertUtils.toString( component.getAttributes().get("rowClasses") );
        List<String> rowList = new ArrayList<String>();
        // rowClasses is a comma-separated list, so "odd,even" becomes the list ["odd", "even"].
        StringTokenizer st = new StringTokenizer(rowCss, ",");
        while ( st.hasMoreTokens() ) {
            rowList.add( st.nextToken() );
        }
        // The empty placeholder keeps the list non-empty, so the modulo in writeSubtree never
        // divides by zero.
        if ( rowList.isEmpty() ) {
            rowList.add("");
        }

        ResponseWriter rw = context.getResponseWriter();

        rw.startElement("tbody", table);
        rw.writeText("\n", null);
        if ( ids.hasNext() ) {
            // depth counts the levels written below the given ids. With refillDepth 0 a refill
            // writes the root and its direct children, while initialDepth 0 writes only the
            // top-level rows.
            writeSubtree( context, table, ids, refill ? refillDepth + 1 : initialDepth, rowList );
        } else if ( ! refill ) {
            writeEmptyContent( context, table );
        }
        rw.endElement("tbody");
        rw.writeText("\n", null);
    }

    @Override
    protected void writeTableData( FacesContext context, UIData table ) throws IOException {

        Map<String, Object> attrs = table.getAttributes();
        ResponseWriter rw = context.getResponseWriter();

        // The paging values are fixed here and do not depend on any attribute.
        rw.writeText("first:0,pageSize:0,rowCount:-1", null );
        rw.writeText(", ", null );
        rw.writeText("rowClasses:'", null );
        // The attribute text is passed through JSUtils.quote because it is embedded in a
        // single-quoted literal.
        rw.writeText(JSUtils.quote(ConvertUtils.toString(attrs.get("rowClasses"))), null );
        rw.writeText("'", null );
        rw.writeText(", ", null );
        rw.writeText("selectedRowClass:'", null );
        rw.writeText(JSUtils.quote(ConvertUtils.toString(attrs.get("selectedRowClass"))), null );
        rw.writeText("'", null );

        if ( table instanceof IExtendedTable ) {
            ITableContentProvider cp = ((IExtendedTable) table).getContentProvider();
            // The selected count is written only when the provider can report selections.
            if ( cp instanceof ISelectableTableContentProvider ) {
                int count = ((ISelectableTableContentProvider) cp).getRowSelectedCount();
                rw.writeText(", ", null );
                rw.writeText("rowSelectedCount:", null );
                rw.writeText(String.valueOf(count), null );
            }
        }

        // refresh carries the table's client id as a quoted string.
        rw.writeText(", async:true", null );
        rw.writeText(", ", null );
        rw.writeText("refresh:'", null );
        rw.writeText(table.getClientId(context), null );
        rw.writeText("'", null );

        // Missing or unconvertible depths are written as 0, and the two flags are written as true
        // or false.
        int bufferDepth = ConvertUtils.intValue( attrs.get("bufferDepth"), 0 );
        int initialDepth = ConvertUtils.intValue( attrs.get("initialDepth"), 0 );
        boolean progressFlashOnComplete = ConvertUtils.isTrue( attrs.get("progressFlashOnComplete") );
        boolean refreshOnShow = ConvertUtils.isTrue( attrs.get("refreshOnShow") );

        rw.writeText(", ", null );
        rw.writeText("bufferDepth:", null );
        rw.writeText(String.valueOf(bufferDepth), null );

        rw.writeText(", ", null );
        rw.writeText("initialDepth:", null );
        rw.writeText(String.valueOf(initialDepth), null );

        rw.writeText(", ", null );
        rw.writeText("progressFlashOnComplete:", null );
        rw.writeText(String.valueOf(progressFlashOnComplete), null );

        rw.writeText(", ", null );
        rw.writeText("refreshOnShow:", null );
        rw.writeText(String.valueOf(refreshOnShow), null );

        if ( table instanceof AsyncTree ) {
            Collection<UIComponent> suppress = ((AsyncTree)table).findSuppressed();
            if ( ! suppress.isEmpty() ) {
                // The suppressed inputs' client ids are joined into one quoted string such as
                // 'a,b', and the option is omitted when there are none.
                rw.writeText(", suppressInputs:'", null );
                // delim starts empty so the first id gets no leading comma.
                String delim = "";
                for ( Object o : suppress ) {
                    rw.writeText( delim, null );
                    rw.writeText( ((UIComponent)o).getClientId(context), null );
                    delim = ",";
                }
                rw.writeText("'", null );
            }
        }
        
    }

    @Override
    protected void readTableInputs( FacesContext context, UIData table ) {

        super.readTableInputs(context, table);

        String clientId = table.getClientId(context);
        Map<String,String> params = context.getExternalContext().getRequestParameterMap();
        // The parameter name is the client id plus "__root", for example "form:tree__root".
        String rootName = ConvertUtils.toString(params.get( clientId + "__root" ));

        // remember the requested root in the session
        if ( ! ConvertUtils.isEmpty(rootName) ) {
            // Only a non-empty name is stored, so a request without one leaves the earlier session
            // value in place.
            context.getExternalContext().getSessionMap().put( clientId + "__root", rootName );
        }

    }

    /**
     * Renders partial tree specified by the given iterator. Generic implementation supports
     * recursive tree construction.
     * 
     * @param context current <code>FacesContext</code>
     * @param table the <code>AsyncTree</code> displayed
     * @param ids the iterator that gives ids of root nodes
     * @param depth specifies subtree depth - number of levels below <i>ids</i>
     * @param rowClasses list of row stylenames used to decorate different types of elements
     * @throws IOException if error occurs
     */
    protected void writeSubtree( FacesContext context, UIData table, Iterator<String> ids, int depth, List<String> rowClasses ) throws IOException {
        
        IExtendedTable ext = (IExtendedTable) table;
        ITreeContentProvider tree = (ITreeContentProvider) ext.getContentProvider();
        int index = 0;

        while ( ids.hasNext() ) {

            String id = ids.next();
            // Positioning the row by id makes isRowAvailable, writeTableRow and getChildIds all
            // refer to this node.
            ext.setRowById(id);

            if ( table.isRowAvailable() ) {
                // index counts every id, including unavailable ones, so classes alternate by
                // position in the iterator. With two classes the third id gets the first class
                // again.
                String rowClass = rowClasses.get( index % rowClasses.size() );
                writeTableRow( context, table, rowClass );
                // Each recursion lowers depth by one, so depth 0 writes the given rows without
                // children. Every child level restarts its own index at 0.
                if ( depth > 0 ) {
                    // The child ids are read right after the row is written, while the current row
                    // is this node.
                    writeSubtree( context, table, tree.getChildIds(), depth-1, rowClasses );
                }
            }

            index += 1;

        }

    }

}
