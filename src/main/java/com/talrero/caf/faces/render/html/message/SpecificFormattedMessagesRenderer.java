package com.talrero.caf.faces.render.html.message;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.message.SpecificFormattedMessages;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessages;
import javax.faces.context.FacesContext;

/**
 * Renderer for <code>SpecificFormattedMessages</code> components. This renderer allows limiting
 * the messages to a subset for user interface components that have been specified.
 */
@ClientSideModel(function= "CAF.Messages.Formatted.Model",base="wm_cafshared",scripts={
		@ClientSideScript(
			resource="/dyn/j/ui/js/controls/standard/standard.js",library="controls/standard/standard")})
public class SpecificFormattedMessagesRenderer extends FormattedMessagesRenderer
{
	// Falls back to the parent selection when the component is not a SpecificFormattedMessages.
	@Override
	protected Iterator<FacesMessage> getMessages(FacesContext context, UIMessages component)
	{
		if(!(component instanceof SpecificFormattedMessages))
			return super.getMessages(context, component);
    	
		SpecificFormattedMessages sm = (SpecificFormattedMessages)component;

		List<UIComponent> components = sm.getForComponents();

		List<FacesMessage> messages = new ArrayList<FacesMessage>(32);

        // Global messages have a null id; the effect of decoding it is left to HTMLUtils.
        for(Iterator<String> i = context.getClientIdsWithMessages(); i.hasNext(); )
        {
        	String id = i.next();

        	// absolute reference to the component from its decoded client identifier
        	String ref = ':' + HTMLUtils.decodeClientId(id);
        	
        	UIComponent c = ComponentUtils.findComponent(context, null, ref); 
        	
        	// keep the messages if the component or one of its ancestors was specified
        	while(c != null)
        	{
        		// The search climbs from the message's component to the root, so a message on any
        		// descendant of a listed component is included once.
        		if(components.contains(c))
        		{
        			for(Iterator<FacesMessage> j = context.getMessages(id); j.hasNext(); )
        				messages.add(j.next());           			
        			break;
        		}
        		c = c.getParent();
        	}
        }

		// Order follows getClientIdsWithMessages, then queue order within each id.
		return messages.iterator();
	}
}
