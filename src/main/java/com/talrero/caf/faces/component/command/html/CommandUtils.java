/*
 * Static helpers that resolve the forms and command named in the request parameters and cache the
 * resolved components in the request map, so each lookup runs once per request. A further helper
 * turns a component's forms attribute into one joined string of client ids.
 */
package com.talrero.caf.faces.component.command.html;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandUtils {

	public static final String FACES_COMMAND = "__fc";

	public static final String FORMS = "__forms";

	static Logger logger = LoggerFactory.getLogger(CommandUtils.class);

	@SuppressWarnings("unchecked")
	public static List<UIComponent> getSubmittedForms(FacesContext context) {
		// Locks on the context so two threads sharing it cannot both build and store the list.
		synchronized(context) {
			List<UIComponent> forms = (List<UIComponent>) context.getExternalContext().getRequestMap().get(FORMS);
			if (forms == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("cache miss getsubmittedForms: "+context.getViewRoot().getClientId()+" "+Thread.currentThread().getName());
				}
				// Ids come from the request parameter that has the same name as the cache key; ids
				// matching no component are dropped, so the list can be shorter than the
				// parameter.
				List<String> formIds = ListTools.stringToList(ConvertUtils.toString(context.getExternalContext().getRequestParameterMap().get(FORMS)));
				forms = new ArrayList<UIComponent>(formIds.size());
				for (String id : formIds) {
					UIComponent component = ComponentUtils.findComponent(context, null, id);
					if (component != null) { 			  
						forms.add(component);
					}
				}
				context.getExternalContext().getRequestMap().put(FORMS, forms);
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("cache hit getsubmittedForms: "+context.getViewRoot().getClientId()+" "+Thread.currentThread().getName());
				}
			}
			return forms;
		}
	}

	public static UIComponent getSubmittedCommand(FacesContext context) {
		Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
		UIComponent command = (UIComponent) requestMap.get(FACES_COMMAND);
		// A stored null means the lookup already ran and found nothing; containsKey keeps that
		// case from searching again on each call.
		if (command == null && !requestMap.containsKey(FACES_COMMAND)) {
			String id = context.getExternalContext().getRequestParameterMap().get(FACES_COMMAND);
			command = ComponentUtils.findComponent(context, null, id);
			requestMap.put(FACES_COMMAND, command);
		}
		return command;
	}

	public static String getFormsClientIds(FacesContext context, UIComponent component) {
		// Reads the raw forms attribute, resolves its entries to client ids relative to the
		// component, and joins them back into one string.
		String forms = ConvertUtils.toString(component.getAttributes().get("forms"));
		List<String> clientIds = ComponentUtils.createClientIdsList(context, component, forms);
		return ListTools.listToString(clientIds);
	}

}
