/*
 * Undoes the implicit column that DataList.populateInitialComponents adds before the nested
 * Facelets tags are applied again. If the first child carries the IMPLICIT_COLUMN marker, the
 * handler removes it and puts the wrapper's children back directly under the list. The nested
 * handlers then find the component tree shaped as the page declared it.
 */
package com.talrero.caf.faces.component.table.html;

import com.talrero.caf.faces.component.DynamicControlHandler;

import java.io.IOException;
import java.util.List;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.FaceletContext;

public class DataListHandler extends  DynamicControlHandler
{
    public DataListHandler(ComponentConfig config)
    {
        super(config);
    }

    public void applyNextHandler(FaceletContext ctx, UIComponent c) throws IOException, FacesException, ELException
    {
        UIComponent wrapperComponent = null;
        FacesContext facesContext = ctx.getFacesContext();
        List<UIComponent> children = c.getChildren();
        if (children.size() > 0) {
            UIComponent uiComponent = children.get(0);
            if (Boolean.TRUE.equals(uiComponent.getAttributes().get(DataList.IMPLICIT_COLUMN))) {
                // Event processing is switched off while children are moved, so the removals and
                // additions fire no add-to-view or remove-from-view events; the earlier flag is
                // restored in finally.
                boolean processingEvents = facesContext.isProcessingEvents();
                facesContext.setProcessingEvents(false);
                try {
                wrapperComponent = children.remove(0);
                // The children are added after the wrapper is removed, so they end up in the
                // wrapper's old position and in their original order.
                children.addAll(wrapperComponent.getChildren());
                } finally {
                    facesContext.setProcessingEvents(processingEvents);
                }
            }
        }
        super.applyNextHandler(ctx, c);
    }

}
