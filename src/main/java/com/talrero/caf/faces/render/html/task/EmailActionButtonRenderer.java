/*
 * Renders an email action as a button that, when clicked, sends the browser to a mailto URL built
 * by EmailAction.encodeEmailAction. The URL combines the component's recipient, subject, body and
 * action expression. This class only overrides how the onclick attribute is written.
 */
package com.talrero.caf.faces.render.html.task;

import com.talrero.caf.faces.component.task.EmailActionButton;
import com.talrero.caf.faces.render.html.output.OutputButtonRenderer;

import java.io.IOException;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class EmailActionButtonRenderer extends OutputButtonRenderer 
{
	@Override
    protected void writeOnclick(FacesContext context, UIComponent component) throws IOException
	{
		EmailActionButton emailActionButton = (EmailActionButton)component;
		
		MethodExpression action = emailActionButton.getActionExpression();
		String body = emailActionButton.getBody();
		String email = emailActionButton.getEmail();
		String subject = emailActionButton.getSubject();
		
		// Each call adds the action expression to the request's action list and reuses the
		// request-wide message ID, so every email action rendered in one response carries the same
		// ID.
		String href = EmailAction.encodeEmailAction(context, action, email, subject, body);
		// The href is placed in a single-quoted script string, so backslashes and single quotes
		// are escaped first.
		String onClick = "document.location.href='" + href.replace("\\", "\\\\").replace("'", "\\'") + "'";

		ResponseWriter writer = context.getResponseWriter();
		writer.writeAttribute("onclick", onClick, null);
	}
}
