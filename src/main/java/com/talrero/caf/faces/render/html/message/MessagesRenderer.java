/*
 * Renders a messages component as a markup container holding one element per message, followed by
 * a script. The script attaches each message as an object to the container element and sets ARIA
 * roles. encodeEnd first resolves the component's for ids and makes them available while it
 * writes. It then calls writeContainer and writeScripts in that order. Both walk getMessages in
 * the same order and count positions the same way, so each script line points to the element with
 * the matching __alert index. Subclasses narrow the set of messages by overriding getMessages.
 */
package com.talrero.caf.faces.render.html.message;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessages;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function="CAF.Messages.Model")
public class MessagesRenderer extends MessageRenderer
{
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        // Components that are not rendered, or are not UIMessages, produce no output.
        if(!component.isRendered() || !(component instanceof UIMessages))
            return;

        UIMessages messages = (UIMessages)component;

        List<String> ids = convertForIds(context, component, messages.getFor());
        forIdsList = ids;
        // The resolved ids are removed from currentForIdsList in the finally block, so they never
        // outlast this call, even when writing throws.
        currentForIdsList.set(ids);
        try
        {
            // The container must be written first. writeScripts marks each message rendered, and
            // writeContainer skips rendered messages when redisplay is off, so calling them in the
            // other order would leave the container empty.
            writeContainer(context, messages);

            writeScripts(context, messages);
        }
        finally
        {
            currentForIdsList.remove();
        }
    }
    
    protected void writeContainer(FacesContext context, UIMessages component) throws IOException
    {
        String id = component.getClientId(context);

        String layout = ConvertUtils.toString(component.getAttributes().get("layout"));

        // A layout of "table" gives table, tr and td elements. Any other value, or none, gives
        // nested div elements.
        boolean isTable = "table".equals(layout);
        boolean isList = false;

        ResponseWriter writer = context.getResponseWriter();

        if(isTable)
            writer.startElement("table", component);
        else if(isList)
            writer.startElement("ul", component);
        else
            writer.startElement("div", component);
        
        writer.writeAttribute("id", component.getClientId(context), null);

        writeModelAttribute(context, component);
        
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        
        Iterator<FacesMessage> messages = getMessages(context, component);
        
        // This checks only for no messages at all. If every message was already rendered, the
        // container stays visible but has no children.
        if(!messages.hasNext())
            writer.writeAttribute("style", "display:none;", null);
        
        // The index advances for skipped messages too, so the suffixes follow positions in
        // getMessages. A container "f:msgs" gives its third message the id "f:msgs__alert2" even
        // when the first is skipped. writeScripts counts the same way.
        int i=0;
        while(messages.hasNext())
        {
            FacesMessage message = messages.next();
            
            // when (rendered && is !redisplay) continue
            if(message.isRendered() && !component.isRedisplay())
            {
                i++;
                continue;
            }
            
            if(isTable)
            {
                writer.startElement("tr", component);
                writer.startElement("td", component);
            }
            else if(isList)
                writer.startElement("li", component);
            else
                writer.startElement("div", component);
            
            writer.writeAttribute("id", id + "__alert" + i, null);
            writeMessage(context, component, message);
            
            if(isTable)
            {
                writer.endElement("td");
                writer.endElement("tr");
            }
            else if(isList)
                writer.endElement("li");
            else
                writer.endElement("div");
            
            i++;
        }
        
        if(isTable)
            writer.endElement("table");
        else if(isList)
            writer.endElement("ul");
        else
            writer.endElement("div");
    }
    
    protected void writeScripts(FacesContext context, UIMessages component) throws IOException
    {
        String id = component.getClientId(context);
        
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        
        writeComponentScript(context, component);

        // getMessages returns the messages without their client ids, so this map recovers which id
        // each message was queued under.
        Map<FacesMessage, String> messageToId = new HashMap<FacesMessage, String>(32);

        //consume by using context.getMessages(ID)
        for(Iterator<String> forIds = context.getClientIdsWithMessages(); forIds.hasNext(); )
        {
            String forId = forIds.next();

            for(Iterator<FacesMessage> messages = context.getMessages(forId); messages.hasNext(); )
            {
                FacesMessage message = messages.next();

                messageToId.put(message, forId);
            }
        }

        Iterator<FacesMessage> messages = getMessages(context, component);
        int i=0;
        while(messages.hasNext())
        {
            FacesMessage message = messages.next();
            
            // when (rendered && is !redisplay) continue
            if(message.isRendered() && !component.isRedisplay())
            {
                i++;
                continue;
            }

            String forId = messageToId.get(message);
            
            // A message that is not found under any client id gets an empty forId.
            writeMessageScript(context, component, (forId != null ? forId : ""), message);

            writer.writeText("Element.setRole('", null);
            writer.writeText(id + "__alert" + i, null);
            writer.writeText("','alert');", null);
            
            // Marking here, after the container has already been written, lets the container show
            // the message while later renderers without redisplay skip it.
            message.rendered();
            
            i++;
        }

        // The container gets the log role and is registered in CAF.Messages.list under its client
        // id.
        writer.writeText("Element.setRole('", null);
        writer.writeText(id, null);
        writer.writeText("','log');", null);

        writer.writeText("CAF.Messages.list['", null);
        writer.writeText(id, null);
        writer.writeText("']=true;", null);

        writer.endElement("script");
    }
    
    @Override
    protected void writeMessageScript(FacesContext context, UIComponent component, String forId, FacesMessage message) throws IOException
    {
        String id = component.getClientId(context);
        
        ResponseWriter writer = context.getResponseWriter();

        // For a container "f:msgs" this writes (function(){var
        // e=$('f:msgs');if(!e.messages)e.messages=[];e.messages.push({...});})(); and creates the
        // array on first use.
        writer.writeText("(function(){var e=$('", null);
        writer.writeText(id, null);
        writer.writeText("');if(!e.messages)e.messages=[];e.messages.push({", null);

        writeMessageObjectProperties(context, component, forId, message);

        writer.writeText("});})();", null);
    }
    
    protected Iterator<FacesMessage> getMessages(FacesContext context, UIMessages component)
    {
        // Under standard JSF, getMessages(null) returns only messages not tied to any component,
        // while getMessages() returns every queued message.
        return component.isGlobalOnly() ? context.getMessages(null) : context.getMessages();
    }
}
