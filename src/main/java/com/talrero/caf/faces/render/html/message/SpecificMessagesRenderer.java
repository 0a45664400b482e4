package com.talrero.caf.faces.render.html.message;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.message.SpecificMessages;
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
 * Renderer for <code>SpecificMessages</code> components. This renderer allows limiting
 * the messages to a subset for user interface components that have been specified.
 */

@ClientSideModel(function= "CAF.Messages.Model")
public class SpecificMessagesRenderer extends MessagesRenderer
{
	/**
	 * Falls back to the parent selection when the component is not a SpecificMessages.
	 */
	@Override
	protected Iterator<FacesMessage> getMessages(FacesContext context, UIMessages component)
	{
		if(!(component instanceof SpecificMessages))
			return super.getMessages(context, component);
    	
		SpecificMessages sm = (SpecificMessages)component;

		List<UIComponent> components = sm.getForComponents();

		List<FacesMessage> messages = new ArrayList<FacesMessage>(32);

        // Each client id is visited once, so a message is added once even when several listed
        // components are its ancestors.
        for(Iterator<String> i = context.getClientIdsWithMessages(); i.hasNext(); )
        {
        	String id = i.next();

        	// absolute reference to the component from its decoded client identifier
        	String ref = ':' + HTMLUtils.decodeClientId(id);
        	
        	// A client id that resolves to no component contributes no messages.
        	UIComponent c = ComponentUtils.findComponent(context, null, ref); 
        	
        	// keep the messages if the component or one of its ancestors was specified
        	while(c != null)
        	{
        		// The break stops at the nearest listed ancestor, so no messages are added twice.
        		if(components.contains(c))
        		{
        			for(Iterator<FacesMessage> j = context.getMessages(id); j.hasNext(); )
        				messages.add(j.next());           			
        			break;
        		}
        		c = c.getParent();
        	}
        }

		return messages.iterator();
	}
}
