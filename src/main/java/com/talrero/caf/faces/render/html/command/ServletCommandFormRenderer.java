/*
 * Builds the form action from the request context path plus the view id, keeping only the query
 * string from the view handler's action URL before encoding it.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;

import javax.faces.context.FacesContext;

/**
 * Renders a form component within the context of the servlet container.
 *
 */
@ClientSideModel(function = "CAF.Output.Model")
public class ServletCommandFormRenderer extends CommandFormRenderer
{
    @Override
    protected String getActionValue(final FacesContext context)
    {
        String viewId = context.getViewRoot().getViewId();
        StringBuffer actionBuffer = new StringBuffer();
        // Context path "/app" and view id "/page.xhtml" give "/app/page.xhtml", so the path part
        // of the view handler's URL is not used.
        actionBuffer.append(context.getExternalContext().getRequestContextPath());
        actionBuffer.append(context.getViewRoot().getViewId());

        String originalAction = context.getApplication().getViewHandler().getActionURL(context, viewId);

        // For a handler URL "/app/page.jsf?x=1", "?x=1" is appended; without a '?' no query is
        // added.
        if (originalAction.indexOf('?') != -1)
            actionBuffer.append(originalAction.substring(originalAction.indexOf('?')));

        return context.getExternalContext().encodeActionURL(actionBuffer.toString());
    }
}
