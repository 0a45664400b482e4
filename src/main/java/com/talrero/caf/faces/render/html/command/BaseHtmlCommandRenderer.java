package com.talrero.caf.faces.render.html.command;

import com.sun.faces.renderkit.RenderKitUtils;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.command.html.CommandUtils;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.ActionSource;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;

/**
 * This is a base class for all command renderers.
 *
 * <br>It also supports decoding of client behaviors.
 *
 */
public class BaseHtmlCommandRenderer extends BaseHtmlRenderer {
	/**
	 * Suffix for the request-map key recording that a form already has its hidden command input.
	 */
	public static final String FLAG_WRITTEN_FACES_COMMAND_INPUT = ".wm_fc.included";

	public static final String FACES_COMMAND = "__fc";

	public static final String SCRIPT_CLEAR_COMMAND_1 = "Event.observe(window,\"load\",function(){CAF.Command.clear(\"";

	public static final String SCRIPT_CLEAR_COMMAND_2 = "\");});";

	public static final String SCRIPT_KEYPRESS_HANDLER_1 = "Event.observe(window,\"load\",function(){CAF.Command.setDefaultCommand(\"";

	public static final String SCRIPT_KEYPRESS_HANDLER_2 = "\",\"";

	public static final String SCRIPT_KEYPRESS_HANDLER_3 = "\");});";

	@Override
	public void decode(FacesContext facesContext, UIComponent uiComponent) {
		super.decode(facesContext, uiComponent);

		if (!(uiComponent instanceof ActionSource)) {
			return;
		}

		if (!uiComponent.isRendered()) {
			return;
		}

		// Did any behavior handled this event?
		String clientId = decodeBehaviors(facesContext, uiComponent);

		// The behavior-resolved client id is passed on; when null, the component's own id is used.
		boolean activated = wasClicked(facesContext, uiComponent, clientId);
		// Reset buttons never queue an action event, even when activated.
		if (activated && !isReset(uiComponent)) {
			uiComponent.queueEvent(new ActionEvent(uiComponent));
		}
	}

	private static boolean wasClicked(FacesContext facesContext,
			UIComponent uiComponent, String clientId) {
		if (clientId == null) {
			clientId = uiComponent.getClientId(facesContext);
		}

		Map<String, String> requestParameterMap = facesContext
				.getExternalContext().getRequestParameterMap();

		// The hidden command input carries the id of the activated command
		String command = requestParameterMap.get(FACES_COMMAND);
		// The hidden __fc field names the command that was activated, so a match means this one.
		if (clientId.equals(command)) {
			return true;
		}

		// A parameter named by the client id means this button itself was submitted.
		if (requestParameterMap.get(clientId) == null) {
			if (RenderKitUtils.isPartialOrBehaviorAction(facesContext, clientId)) {
				return true;
			}

			// Image buttons submit their click coordinates as id.x and id.y
			StringBuilder builder = new StringBuilder(clientId);
			String xValue = builder.append(".x").toString();
			// Truncates back to the bare id so ".y" replaces ".x" instead of being appended after
			// it.
			builder.setLength(clientId.length());
			String yValue = builder.append(".y").toString();
			// Both coordinates must be present; one alone does not count as a click.
			return requestParameterMap.get(xValue) != null
					&& requestParameterMap.get(yValue) != null;
		}
		return true;
	}

	private static boolean isReset(UIComponent uiComponent) {
		return "reset".equals(uiComponent.getAttributes().get("type"));
	}

	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		super.encodeBegin(context, component);

		// The hidden command input is not written for ajax requests.
		PartialViewContext pvc = context.getPartialViewContext();
		// During ajax requests the page already holds the hidden input, so writing it again would
		// duplicate it.
		if (!pvc.isAjaxRequest())
			writeCommandInput(context, component);
	}

	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		super.encodeEnd(context, component);

		writeScripts(context, component);
	}

	/**
	 * Get the value of the component.
	 * We return the value of the UICommand.
	 */
	@Override
	protected Object getValue(FacesContext context, UIComponent component) {
		return (component instanceof UICommand) ? ((UICommand) component)
				.getValue() : null;
	}

	/**
	 * If there is a form, renders a hidden field named by FACES_COMMAND,
	 * once per form and request.
	 * 
	 * @param context
	 *            the environment
	 * @param component
	 *            component being rendered.
	 */
	protected void writeCommandInput(FacesContext context, UIComponent component)
			throws IOException {
		UIForm parent = ComponentUtils.getForm(context, component);
		// Commands outside a form write no hidden input.
		if (parent != null) {
			String parentClientId = convertClientId(context,
					parent.getClientId(context));
			String id = parentClientId + FLAG_WRITTEN_FACES_COMMAND_INPUT;

			// Did we write before? If so, we don't have to do anything.
			Map<String, Object> requestMap = context.getExternalContext()
					.getRequestMap();
			// The flag lives in the request map, so each form gets one hidden input per request,
			// however many commands it contains.
			if (requestMap.containsKey(id))
				return;

			requestMap.put(id, Boolean.TRUE); // Mark as written.

			// Start hidden input
			ResponseWriter writer = context.getResponseWriter();
			writer.startElement("input", component);
			writer.writeAttribute("type", "hidden", null);
			writer.writeAttribute("name", FACES_COMMAND, null);
			writer.endElement("input");
		}
	}

	/**
	 * Hook for subclasses to write scripts; does nothing by default.
	 * 
	 * @param context
	 *            the environment
	 * @param component
	 *            component being rendered
	 * @throws java.io.IOException
	 *             if we are unable to write the scripts
	 */
	protected void writeScripts(FacesContext context, UIComponent component)
			throws IOException {
	}

	protected void writeCommandAttributes(FacesContext context, UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		// model=''
		writeModelAttribute(context, component);

		// caf:immediate
		if (component instanceof UICommand
				&& ((UICommand) component).isImmediate()) {
			writer.writeAttribute("caf:immediate", "true", null);
		}

		// caf:target
		// value is a single element
		String target = ConvertUtils.toString(component.getAttributes().get(
				"target"));
		if (!ConvertUtils.isEmpty(target)) {
			String ref = ComponentUtils.createClientId(context, component,
					target);
			// If the target cannot be resolved to a client id, the raw attribute value is written
			// unchanged.
			if (ref != null)
				target = ref;
			writer.writeAttribute("caf:target", target, null);
		}

		// caf:forms
		String forms = CommandUtils.getFormsClientIds(context, component);
		if (!ConvertUtils.isEmpty(forms)) {
			writer.writeAttribute("caf:forms", forms, null);
		}
	}

	protected void writeAsyncCommandAttributes(FacesContext context,
			UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		// Mark the link as async
		writer.writeAttribute("caf:async", "true", null);

		// caf:refresh
		String refresh = getRefreshClientIds(context, component);
		if (!ConvertUtils.isEmpty(refresh)) {
			writer.writeAttribute("caf:refresh", refresh, null);
		}

		// caf:toggle
		String toggle = getToggleClientIds(context, component);
		if (!ConvertUtils.isEmpty(toggle)) {
			writer.writeAttribute("caf:toggle", toggle, null);
		}
	}

	protected void addParametersToOnclick(FacesContext context,
			UIComponent component, StringBuffer onclick) throws IOException {
		List<?> parameters = getParameters(context, component);

		// With no parameters nothing is appended, so go() is called with no argument.
		if (!parameters.isEmpty()) {
			onclick.append("{");
			for (int i = 0; i < parameters.size(); i++) {
				// Every entry from getParameters is cast to UIParameter; any other type throws
				// ClassCastException.
				UIParameter parameter = (UIParameter) parameters.get(i);
				String name = parameter.getName();
				Object value = parameter.getValue();
				String stringValue = getStringValue(context, parameter, value);
				if (i > 0) {
					onclick.append(",");
				}
				// Names and values are quoted for JavaScript, for example {'a':'1','b':'2'}.
				onclick.append("'").append(JSUtils.quote(name)).append("':'")
						.append(JSUtils.quote(stringValue)).append("'");
			}
			onclick.append("}");
		}
	}

	protected String getRefreshClientIds(FacesContext context,
			UIComponent component) {
		Object _refresh = component.getAttributes().get("refresh");
		String refresh = ConvertUtils.toString(_refresh);

		// If "_none" return immediately
		if ("_none".equals(refresh))
			return refresh;

		List<String> elements = ComponentUtils.createClientIdsList(context,
				component, refresh);

		return ListTools.listToString(elements);
	}

	protected String getToggleClientIds(FacesContext context,
			UIComponent component) {
		Object _toggle = component.getAttributes().get("toggle");
		String toggle = ConvertUtils.toString(_toggle);

		List<String> elements = ComponentUtils.createClientIdsList(context,
				component, toggle);

		return ListTools.listToString(elements);
	}
}
