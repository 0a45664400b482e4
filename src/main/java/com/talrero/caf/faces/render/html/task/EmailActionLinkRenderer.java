/*
 * Renders an email action as a link whose href is the mailto URL from
 * EmailAction.encodeEmailAction. The URL is built from the link's recipient, subject, body and
 * action expression. This class only overrides how the href attribute is written.
 */
package com.talrero.caf.faces.render.html.task;

import com.talrero.caf.faces.component.task.EmailActionLink;
import com.talrero.caf.faces.render.html.output.OutputLinkRenderer;

import java.io.IOException;
import java.text.MessageFormat;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class EmailActionLinkRenderer extends OutputLinkRenderer 
{
	/**
	 * These hold the same values as EmailAction.MAGIC_PREFIX and MAGIC_SUFFIX, which wrap the
	 * serialized action data added to the end of the body.
	 */
	public static final String MAGIC_PREFIX = "\r\n\r\n[[[-- ";
	public static final String MAGIC_SUFFIX = " --]]]";

	public static final MessageFormat HREF_TEMPLATE = new MessageFormat("mailto:{0}?subject={1}&body={2}");
	
	@Override
    protected void writeHref(FacesContext context, UIComponent component) throws IOException 
    {
		EmailActionLink emailActionLink = (EmailActionLink)component;
		
		MethodExpression action = emailActionLink.getActionExpression();
		String body = emailActionLink.getBody();
		String email = emailActionLink.getEmail();
		String subject = emailActionLink.getSubject();
		
		String href = EmailAction.encodeEmailAction(context, action, email, subject, body);
		
		ResponseWriter writer = context.getResponseWriter();
		// The recipient, subject and body inside href are already percent-encoded by
		// encodeEmailAction.
		writer.writeURIAttribute("href", href, null);
    }
}
