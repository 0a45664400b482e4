/*
 * A table column that makes its "header" facet a generated ColumnSortLink. If the header facet is
 * missing, an empty sort link becomes the header. If the header is anything other than a
 * DataPager, it is moved inside a new sort link. The link carries the IMPLICIT_SORT marker, and
 * HtmlTableColumnHandler uses it to put the declared header back before the tags are applied
 * again.
 */
package com.talrero.caf.faces.component.table.html;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.table.BaseExtendedColumn;
import com.talrero.caf.faces.component.table.DataPager;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class HtmlTableColumn extends BaseExtendedColumn implements  IDynamicComponent
{

    private static final long serialVersionUID = 5348946849215957818L;
    /**
     * Attribute that marks a sort link this column generated; HtmlTableColumnHandler reads it to
     * find the header to unwrap.
     */
    static String IMPLICIT_SORT = "c.w.c.f.IMPLICIT_SORT";


    public HtmlTableColumn()
    {
    }

    /**
     * Makes this column the current EL component while the state is restored; the finally block
     * pops it even when the restore throws.
     */
    public void restoreState(FacesContext context, Object state)
    {
        try {
            pushComponentToEL(context, this);
            super.restoreState(context, state);
        } finally {
            popComponentFromEL(context);
        }
    }

    public void populateInitialComponents()
    {
        FacesContext facesContext = getFacesContext();
        StateContext stateCtx = StateContext.getStateContext(facesContext);
        boolean originalTrackViewModifications = stateCtx.trackViewModifications();
        try {
            // View-modification tracking is off while the header is replaced, so the generated
            // sort link is not saved as a dynamic view change; the original setting is restored in
            // finally.
            stateCtx.setTrackViewModifications(false);
            UIComponent facet = getFacet("header");

             // When there is no header, the sort link itself is the header and has no children.
             if (facet == null) {
                 UIComponent sortLink = facesContext.getApplication().
                     createComponent(facesContext, "com.talrero.caf.faces.table.ColumnSortLink",
                         "com.talrero.caf.faces.table.ColumnSortLink");

                Map<String, Object> attributes = sortLink.getAttributes();
                attributes.put(IMPLICIT_SORT, Boolean.TRUE);
                Map<String, UIComponent> facets = getFacets();
                facets.put("header", sortLink);
            } else  if (!(facet instanceof DataPager)) {
                UIComponent sortLink = facesContext.getApplication().
                        createComponent(facesContext, "com.talrero.caf.faces.table.ColumnSortLink",
                            "com.talrero.caf.faces.table.ColumnSortLink");

                 Map<String, Object> attributes = sortLink.getAttributes();
                 attributes.put(IMPLICIT_SORT, Boolean.TRUE);
                 Map<String, UIComponent> facets = getFacets();
                 facets.put("header", sortLink);
                 // The old header is made the link's only child after the link replaces it in the
                 // facet map.
                 sortLink.getChildren().add(facet);
             }
        }finally {
            stateCtx.setTrackViewModifications(originalTrackViewModifications);
        }
    }

}
