package com.talrero.caf.faces.render.html.script;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.component.script.ScriptBase;
import com.talrero.caf.faces.component.script.ScriptParameter;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Provides basic functionality for a component of type ScriptBase.
 * 
 */
public class BaseScriptRenderer extends BaseHtmlRenderer {
	/**
	 * A set of HTML event names used as the target event when setting up event
	 * listeners via Prototype
	 */
	protected static Set<String> HTML_EVENT_NAMES = new HashSet<String>(32);

	static {
		// Every name keeps its two-letter "on" prefix; writeScriptListenerRegistration strips the
		// first two characters to get the DOM event name, so an entry added without "on" would
		// lose real letters.
		HTML_EVENT_NAMES.add("onblur");
		HTML_EVENT_NAMES.add("onchange");
		HTML_EVENT_NAMES.add("onclick"); // note: onclick is being handled like
		// other HTML events, for now
		HTML_EVENT_NAMES.add("ondblclick");
		HTML_EVENT_NAMES.add("onfocus");
		HTML_EVENT_NAMES.add("onkeydown");
		HTML_EVENT_NAMES.add("onkeypress");
		HTML_EVENT_NAMES.add("onkeyup");
		HTML_EVENT_NAMES.add("onmousedown");
		HTML_EVENT_NAMES.add("onmousemove");
		HTML_EVENT_NAMES.add("onmouseout");
		HTML_EVENT_NAMES.add("onmouseover");
		HTML_EVENT_NAMES.add("onmouseup");
		HTML_EVENT_NAMES.add("onselect");
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.render.html.BaseHtmlRenderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		if (!component.isRendered()) {
			return;
		}
		// The base renderer's end-tag work is finished first, so the script element is written
		// after it rather than inside it.
		super.encodeEnd(context, component);

		ScriptBase sb = (ScriptBase) component;
		ResponseWriter writer = context.getResponseWriter();
		UIComponent parent = sb.getParent();
		UIComponent forComponent = sb.getForComponent();
		String event = sb.getEvent();

		writer.startElement("script", sb);
		writer.writeAttribute("type", "text/javascript", null);

		String scriptName = sb.getName();
		writer.write("\r\n ");
		writer.write(scriptName);
		writer.write("=function");
		// Only a row-change script bound to a DataTable gets the three-argument signature and the
		// table and row locals; any other event gets a no-argument function, and the body must not
		// rely on those names.
		if ("onRowChange".equals(event) && (forComponent instanceof DataTable)) {
			writer.write("(tableID, rowID, event)");
			writer.write(" {\r\n");

			writer.write("    var table = CAF.model(tableID);\r\n");
			writer.write("    var row = CAF.model(rowID);\r\n");
		} else {
			writer.write("()");
			writer.write(" {\r\n");
		}

		// render the script content
		writeScriptContent(context, component);

		writer.write("};\r\n");

		// Scripts nested in another script or in a parameter are only referenced by name from
		// their parent, so they get no listener of their own.
		if (!(parent instanceof ScriptBase) && !(parent instanceof ScriptParameter)) {
			writeScriptListenerRegistration(context, component);
		}

		writer.endElement("script");
	}

	/**
	 * Writes a JavaScript variable declaration for the specified parameter,
	 * using the appropriate entity reference instead of the
	 * parameterComponent's name if specified.
	 * 
	 * @param context
	 *            FacesContext of the current request.
	 * @param parameterComponent
	 *            ScriptParameter to write
	 * @param defaultName
	 *            an entity reference to use as the parameter name instead of
	 *            the parameterComponent's name attribute. The parameterComponent
	 *            name attribute takes precence over the defaultName.
	 * @throws IOException
	 *             if we can't write to the response.
	 */
	protected void writeParameter(FacesContext context, ScriptParameter parameterComponent, String defaultName)
			throws IOException {
		// handle the case where there is a value binding for the
		// name or valuetype which didn't get a value at rendering
		String name = parameterComponent.getName();
		// A name left null after binding falls back to the caller's default; if both are null the
		// identifier written below is built from null.
		if (name == null) {
			name = defaultName;
		}

		String valueType = parameterComponent.getValueType();
		Object paramValue = parameterComponent.getValue();

		writeParameter(context, parameterComponent, name, paramValue, valueType);
	}

	/**
	 * Writes a JavaScript variable declaration that serves as the parameter to
	 * the generated script. The result will look like this:
	 * 
	 * <pre>
	 * var &lt;name&gt; = &lt;value&gt;;
	 * </pre>
	 * 
	 * where <b>name</b> is the value specified in the name attribute of the tag
	 * and &lt;value&gt; is the value provided for the value attribute.
	 * 
	 * @param context
	 *            FacesContext for the current request.
	 * @param searchRoot
	 *            UIComponent root used to look up components referenced by id
	 * @param paramName
	 *            The name of the parameter variable.
	 * @param paramValue
	 *            The value to be set in the parameter.
	 * @param paramValueType
	 *            The data type of the value stored in parameter.
	 * @exception IOException
	 *                thrown if unable to write to the response.
	 */
	protected void writeParameter(FacesContext context, UIComponent searchRoot, String paramName, Object paramValue,
			String paramValueType) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		// A null value writes no declaration at all, only a client-side warning, so script code
		// that reads this variable will see it as undefined.
		if (paramValue == null) {
			// can't deal with a parameter without a value
			log(context, ContextUtils.localizeMessage("POP.016.0017", new Object[] { paramName }), "warn");
			return;
		}

		try {
			if ("unknown".equals(paramValueType)) {
				// just write it out on the page
				paramValue = ObjectUtil.convertToType(paramValue, String.class);
			} else if ("boolean".equals(paramValueType)) {
				paramValue = (ConvertUtils.isTrue(paramValue)) ? "true" : "false";
			} else if ("number".equals(paramValueType)) {
				String tmp = ObjectUtil.convertToType(paramValue, String.class).toString();
				// The decimal point alone picks the parse: "42" becomes a long and "4.20" becomes
				// "4.2"; text such as "1e5" or "abc" throws NumberFormatException here, which the
				// CommonException handler does not catch.
				if (tmp.indexOf('.') == -1) {
					// we don't have the decimal point - so make this a long
					paramValue = String.valueOf(Long.parseLong(tmp));
				} else {
					paramValue = String.valueOf(Double.parseDouble(tmp));
				}
			} else if ("function value".equals(paramValueType)) {
				String tmp = paramValue.toString();
				// A trailing "()" is stripped before the identifier is built, so "doIt" and
				// "doIt()" both produce "doIt()" and never "doIt()()".
				if (tmp.endsWith("()")) {
					tmp = tmp.substring(0, tmp.length() - 2);
				}
				paramValue = JSUtils.identifier(tmp) + "()";
			} else if ("function reference".equals(paramValueType)) {
				String tmp = paramValue.toString();
				if (tmp.endsWith("()")) {
					tmp = tmp.substring(0, tmp.length() - 2);
				}
				paramValue = JSUtils.identifier(tmp);
			} else if ("control reference".equals(paramValueType) || "control value".equals(paramValueType)) {
				// Add support for a named reference w/o a binding
				if (paramValue instanceof String) {
					// A string value is tried as a component id first; if no component is found it
					// stays a string and falls through to the warning branch.
					UIComponent comp = ComponentUtils.findComponent(context, searchRoot, (String) paramValue);

					// point reference at correct component
					if (comp != null) {
						paramValue = comp;
					}
				}

				if (paramValue instanceof UIComponent) {
					// get the clientId of the component in use
					paramValue = "CAF.model('" + ((UIComponent) paramValue).getClientId(context) + "')";

					// Control value evaluates the model's value when the declaration runs, while
					// control reference keeps the model object itself.
					if ("control value".equals(paramValueType)) {
						// if the valuetype is control value then append the
						// ".getValue()" onto the
						// identifier statement
						paramValue = ((String) paramValue) + ".getValue()";
					}
				} else {
					// bail out
					paramValue = "Logger.warn('" + JSUtils.quote(ContextUtils.localizeMessage("POP.016.0018", new Object[] {
							paramName, paramValue })) + "', 'controls')";
				}
			} else if ("array".equals(paramValueType)) {
				String[] arr = null;
				// A string is split as a comma-separated list; every element is written as a
				// quoted JavaScript string, so numbers become strings, and an empty array gives
				// "[]".
				if (paramValue instanceof String) {
					// handle this as a comma separated string
					arr = ListTools.stringToList((String) paramValue).toArray(new String[0]);
				} else {
					arr = (String[]) ObjectUtil.convertToType(paramValue, String[].class);
				}

				String tmp = "[";
				for (int i = 0; i < arr.length; ++i) {
					if (i > 0) {
						tmp += ",";
					}
					tmp += "'" + JSUtils.quote(arr[i]) + "'";
				}
				tmp += "]";
				paramValue = tmp;
			} else {
				// write it out as a string
				paramValue = "'" + JSUtils.quote(paramValue.toString()) + "'";
			}
		} catch (CommonException ce) {
			// Conversion failures are logged on the server and then rethrown as IOException, which
			// aborts rendering of the rest of the script.
			context.getExternalContext().log(ce.getMessage(), ce);
			throw new IOException(ce.getMessage());
		}

		writer.write("  var ");
		writer.write(JSUtils.identifier(paramName));
		writer.write(" = ");
		writer.write(paramValue.toString());
		writer.write(";\r\n");
	}

	/**
	 * Setup the event listeners for the generated JavaScript function
	 * 
	 * @param context
	 *            FacesContext of the current request.
	 * @param component
	 *            component that owns the function
	 * @throws IOException
	 *             if we can't write to the response
	 */
	protected void writeScriptListenerRegistration(FacesContext context, UIComponent component) throws IOException {
		ScriptBase sb = (ScriptBase) component;
		ResponseWriter writer = context.getResponseWriter();
		UIComponent forComponent = sb.getForComponent();
		String event = sb.getEvent();
		String scriptName = sb.getName();

		// The generated handler checks the control's isDisabled() on every event, so a script
		// bound to a disabled control never runs.
		if (HTML_EVENT_NAMES.contains(event)) {
			String eventName = event.substring(2, event.length()); // drop the
			// 'on'
			writer.write("\r\nEvent.waitUntilLoaded(function(){ Event.observe($('");
			writer.write(forComponent.getClientId(context));
			writer.write("'),'");
			writer.write(eventName);
			writer.write("',");
			// todo add nonblocking?
			writer.write("function(){if (!CAF.model('");
			writer.write(forComponent.getClientId(context));
			writer.write("').isDisabled())");
			writer.write(scriptName);
			writer.write("();");
			writer.write("}); });\r\n");
		} else if ("onRowChange".equals(event)) {
			// is the component a data table?
			if (forComponent instanceof DataTable) {
				writer.write("\r\nEvent.waitUntilLoaded(function(){ CAF.model('");
				writer.write(forComponent.getClientId(context));
				writer.write("').addRowChangeListener(");
				writer.write(scriptName);
				writer.write("); });\r\n");
			}
		} else if ("onValueChange".equals(event)) {
			// map the client side listener to this uicomponent with a client
			// key
			// so it can be removed if needed

			String cKey = scriptName + "#" + forComponent.getClientId(context);
			writer.write("\r\nEvent.waitUntilLoaded(function(){ CAF.model('");
			writer.write(forComponent.getClientId(context));
			writer.write("').addValueChangeListener(");
			writer.write(scriptName);
			writer.write(",null,'" + cKey + "'");
			writer.write("); });\r\n");
		} else if ("onDrag".equals(event)) {
			// todo expose the draggable object's interface in some way?
			writer.write("\r\nLibrary.load('scriptaculous/effects',function(){ new CAF.Draggable($('");
			writer.write(forComponent.getClientId(context));
			writer.write("'), { allowDrag:function(){ ");
			writer.write(scriptName);
			writer.write("(); return true; }, cursor:'move' })});\r\n");
		} else if ("onDrop".equals(event)) {
			// todo expose the drag object being dropped
			writer.write("\r\nLibrary.load('scriptaculous/effects',function(){ new CAF.Droppable($('");
			writer.write(forComponent.getClientId(context));
			writer.write("'), { handleDrop:function(){ ");
			writer.write(scriptName);
			writer.write("(); return true; }})});\r\n");
		} else if ("none".equals(event)) {
			// With event "none" the function simply runs once the page has loaded.
			writer.write("\r\nEvent.waitUntilLoaded(");
			writer.write(scriptName);
			writer.write(");\r\n");
		} else {
			// Unrecognised or null events register nothing; the message is written as a
			// client-side log call inside the script element.
			log(context, "no event specified for script " + sb.getClientId(context));
		}
	}

	/**
	 * Writes the body of the function that is being defined. Override this
	 * method to write out the content in subclasses to add to the function
	 * 
	 * @param context
	 *            FacesContext of the current request.
	 * @param component
	 *            ScriptBase being rendered
	 * @throws IOException
	 *             if we can't write to the response
	 */
	protected void writeScriptContent(FacesContext context, UIComponent component) throws IOException {
	}

	/**
	 * Create a script log entry. Log message will be logged at info priority.
	 * 
	 * @param context
	 *            FacesContext for the current request.
	 * @param message
	 *            String message to log.
	 * @throws IOException
	 *             if any part of the log message cannot be written.
	 */
	protected void log(FacesContext context, String message) throws IOException {
		log(context, message, "info");
	}

	/**
	 * Create a log entry. Log message will be logged at priority provided
	 * 
	 * @param context
	 *            FacesContext for the current request.
	 * @param message
	 *            String message to log.
	 * @param priority
	 *            level to log, written upper-cased as a client-side Logger level
	 * @throws IOException
	 *             if any part of the log message cannot be written.
	 */
	protected void log(FacesContext context, String message, String priority) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		// The priority is upper-cased and used as a property name on Logger, so it must name an
		// existing level such as "warn" or "info".
		writer.write("Logger.log('");
		writer.write(JSUtils.quote(message));
		writer.write("',Logger.");
		writer.write(priority.toUpperCase());
		writer.write(",'controls');\r\n");
	}

}
