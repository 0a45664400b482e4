/*
 * Reverses the header wrapping done by HtmlTableColumn.populateInitialComponents before the nested
 * Facelets tags are applied again. When the "header" facet is a generated sort link with at least
 * one child, its first child becomes the header facet again.
 */
package com.talrero.caf.faces.component.table.html;

import com.talrero.caf.faces.component.DynamicControlHandler;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.FaceletContext;

public class HtmlTableColumnHandler extends  DynamicControlHandler
{
    public HtmlTableColumnHandler(ComponentConfig config)
    {
        super(config);
    }

    public void applyNextHandler(FaceletContext ctx, UIComponent c) throws IOException, FacesException, ELException
    {
        UIComponent facet = c.getFacet("header");
        // A generated sort link with no children was created for a column that had no header, so
        // it stays as the header.
        if ((facet != null) && Boolean.TRUE.equals(facet.getAttributes().get(HtmlTableColumn.IMPLICIT_SORT)) &&
                 facet.getChildCount()>0) {
            UIComponent originalHeader = facet.getChildren().get(0);
            FacesContext facesContext = ctx.getFacesContext();
            boolean processingEvents = facesContext.isProcessingEvents();
            // Event processing is turned off while the facet is swapped, so replacing it fires no
            // view events; the earlier flag is restored in finally.
            facesContext.setProcessingEvents(false);
            try {
                c.getFacets().put("header", originalHeader);
            } finally {
                facesContext.setProcessingEvents(processingEvents);
            }
        }
        super.applyNextHandler(ctx, c);
    }


}
