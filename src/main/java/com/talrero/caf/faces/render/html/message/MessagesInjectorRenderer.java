/*
 * Renders faces messages only as client-side script that hands them to CAF.Messages.add, with no
 * markup container. writeScripts makes two passes over every client id that has messages. The
 * first pass only counts the messages that would be sent, so nothing at all is written when none
 * remain. The second pass writes one object per kept message and may replace its text from a JVM
 * system property named for its severity. The output goes into the partial response as an eval
 * block on Ajax requests, or into a script element otherwise.
 */
package com.talrero.caf.faces.render.html.message;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIMessages;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class MessagesInjectorRenderer extends MessagesRenderer
{
    /**
     * Names of JVM system properties, one for each severity, read with System.getProperty for
     * every message. If a property is unset, messages of that severity are unchanged. If it is set
     * to an empty string, they are dropped. Any other value replaces both their summary and their
     * detail.
     */
    protected static final String CUSTOM_RENDERER_INFO_MESSAGE_PROPERTY = "customRendererInfoMessage";
    protected static final String CUSTOM_RENDERER_WARN_MESSAGE_PROPERTY = "customRendererWarnMessage";
    protected static final String CUSTOM_RENDERER_ERROR_MESSAGE_PROPERTY = "customRendererErrorMessage";
    protected static final String CUSTOM_RENDERER_FATAL_MESSAGE_PROPERTY = "customRendererFatalMessage";

    @Override
    protected void writeContainer(FacesContext context, UIMessages component) throws IOException  {

    }
    
    @Override
    protected void writeScripts(FacesContext context, UIMessages component) throws IOException  {
        UIViewRoot root = context.getViewRoot();
        // The script ends with the view root's client id, not this component's, as the second
        // argument to CAF.Messages.add.
        String rootId = root.getClientId(context);

        //consume by using context.getMessages(ID)
        int toRenderMessagesCount = 0;
        // Counting pass: it writes and changes nothing. It walks context.getClientIdsWithMessages
        // directly rather than getMessages, so globalOnly and any getMessages override in a
        // subclass have no effect on which messages are considered.
        for(Iterator<String> forIds = context.getClientIdsWithMessages(); forIds.hasNext(); ) {
            String forId = forIds.next();

            for(Iterator<FacesMessage> messages = context.getMessages(forId); messages.hasNext(); ) {
                FacesMessage message = messages.next();

                boolean ignoreMessage = false;
                
                // when (rendered && is !redisplay) continue
                if(message.isRendered() && !component.isRedisplay())
                    continue;
                // an empty custom message property suppresses messages of that severity
                if (message.getSeverity() == FacesMessage.SEVERITY_INFO) {

                    String infoMessage = System.getProperty(CUSTOM_RENDERER_INFO_MESSAGE_PROPERTY);
                    // Only an empty value, not a missing one, suppresses a message. This is the
                    // same rule the writing pass uses, so a nonzero count means at least one
                    // object is written below.
                    if (infoMessage != null && infoMessage.length() == 0) {
                        ignoreMessage = true;
                    }
                }
                else if (message.getSeverity() == FacesMessage.SEVERITY_WARN) {
                    String warnMessage = System.getProperty(CUSTOM_RENDERER_WARN_MESSAGE_PROPERTY);
                    
                    if (warnMessage != null && warnMessage.length() == 0) {
                        ignoreMessage = true;
                    }
                }
                else if (message.getSeverity() == FacesMessage.SEVERITY_ERROR) {
                    String errorMessage = System.getProperty(CUSTOM_RENDERER_ERROR_MESSAGE_PROPERTY);
                    if (errorMessage != null &&  errorMessage.length() == 0) {
                        ignoreMessage = true;
                    }
                }
                else if (message.getSeverity() == FacesMessage.SEVERITY_FATAL) {
                    String fatalMessage = System.getProperty(CUSTOM_RENDERER_FATAL_MESSAGE_PROPERTY);
                    if (fatalMessage != null && fatalMessage.length() == 0) {
                        ignoreMessage = true;
                    }
                }
                if (!ignoreMessage) {
                    toRenderMessagesCount++;
                }
            }
        }

        // Returning here means no empty eval block or script element is written when every message
        // was already rendered or suppressed.
        if (toRenderMessagesCount == 0) {
            return;
        }
        
        ResponseWriter writer = context.getResponseWriter();

        // On an Ajax request the following text goes into the partial response's eval section.
        // Otherwise it goes into a script element tied to this component.
        if(context.getPartialViewContext().isAjaxRequest())
            context.getPartialViewContext().getPartialResponseWriter().startEval();
        else {
            writer.startElement("script", component);
            writer.writeAttribute("type", "text/javascript", null);
        }
        // With two kept messages the full output reads
        // if(typeof(CAF)!='undefined')Event.waitUntilLoaded(function(){CAF.Messages.add([{...},{...}],'rootId');},
        // 0); and nothing runs when CAF is undefined on the page.
        writer.writeText("if(typeof(CAF)!='undefined')Event.waitUntilLoaded(function(){", null);

        int renderedMessagesCount = 0;

        writer.writeText("CAF.Messages.add([", null);
        //consume by using context.getMessages(ID)
        for(Iterator<String> renderIds = context.getClientIdsWithMessages(); renderIds.hasNext(); ) {
            String forId = renderIds.next();

            for(Iterator<FacesMessage> messages = context.getMessages(forId); messages.hasNext(); ) {
                FacesMessage message = messages.next();

                boolean ignoreMessage = false;

                // when (rendered && is !redisplay) continue
                if(message.isRendered() && !component.isRedisplay())
                    continue;
             
                if (message.getSeverity() == FacesMessage.SEVERITY_INFO) {

                    String infoMessage = System.getProperty(CUSTOM_RENDERER_INFO_MESSAGE_PROPERTY);

                    if (infoMessage != null)
                    {
                        if (infoMessage.length() > 0) {
                            // This sets the text on the FacesMessage itself, so the replacement
                            // stays in the FacesContext for the rest of the request, and summary
                            // and detail become equal.
                            message.setSummary(infoMessage);
                            message.setDetail(infoMessage);
                        }
                        else {
                            ignoreMessage = true;
                        }
                    }
                }
                else if (message.getSeverity() == FacesMessage.SEVERITY_WARN) {
                    String warnMessage = System.getProperty(CUSTOM_RENDERER_WARN_MESSAGE_PROPERTY);

                    if (warnMessage != null) {

                        if (warnMessage.length() > 0) {
                            message.setSummary(warnMessage);
                            message.setDetail(warnMessage);
                        }
                        else {
                            ignoreMessage = true;
                        }
                    }
                }
                else if (message.getSeverity() == FacesMessage.SEVERITY_ERROR) {
                    String errorMessage = System.getProperty(CUSTOM_RENDERER_ERROR_MESSAGE_PROPERTY);

                    if (errorMessage != null) {
                        if (errorMessage.length() > 0) {
                            message.setSummary(errorMessage);
                            message.setDetail(errorMessage);
                        }
                        else {
                            ignoreMessage = true;
                        }
                    }
                }
                else if (message.getSeverity() == FacesMessage.SEVERITY_FATAL) {
                    String fatalMessage = System.getProperty(CUSTOM_RENDERER_FATAL_MESSAGE_PROPERTY);
                    if (fatalMessage != null) {
                        if (fatalMessage.length() > 0) {
                            message.setSummary(fatalMessage);
                            message.setDetail(fatalMessage);
                        }
                        else {
                            ignoreMessage = true;
                        }
                    }
                }
                if (!ignoreMessage) {
                    
                    // A comma goes before every object except the first. Three kept messages give
                    // {..},{..},{..}.
                    if(renderedMessagesCount > 0)
                        writer.writeText(",", null);

                    writer.writeText("{", null);

                    writeMessageObjectProperties(context, component, forId, message);

                    writer.writeText("}", null);

                    // Marked only after it is written, so a later messages renderer without
                    // redisplay skips it. Suppressed messages stay unmarked.
                    message.rendered();
                    
                    renderedMessagesCount++;
                }
            }
        }
        // Closes the array and passes the quoted root id as the second argument to
        // CAF.Messages.add.
        writer.writeText("],'", null);
        writer.writeText(rootId, null);
        writer.writeText("');", null);

        // Closes the callback function and passes 0 as the second argument to
        // Event.waitUntilLoaded.
        writer.writeText("}, 0);", null);

        // The closing step has to match the branch taken when opening: endEval for Ajax, otherwise
        // the script end tag.
        if(context.getPartialViewContext().isAjaxRequest())
            context.getPartialViewContext().getPartialResponseWriter().endEval();
        else
            writer.endElement("script");
    }
}
