package com.talrero.caf.faces.render.html.script;

import com.talrero.caf.faces.component.script.ControlReference;
import com.talrero.caf.faces.component.script.InvokeClientScript;
import com.talrero.caf.faces.component.script.ScriptBase;
import com.talrero.caf.faces.component.script.ScriptParameter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the InvokeClientScript component.
 * 
 */
public class InvokeClientScriptRenderer extends BaseScriptRenderer {
	/**
	 * Each row pairs an action with the value type used for its parameter; an action that needs a
	 * value but has no row here gets no "value" declaration, leaving the invoke call to refer to
	 * an undefined variable.
	 */
	private static String[][] TYPE_MAP = new String[][] { { "setVisible", "boolean" },
			{ "setDisabled", "boolean" }, { "setValue", "string" }, { "growl", "string" },
			{ "updateContext", "string" } };

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.render.html.script.BaseScriptRenderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		// The value facet is rendered after the script element closes, so a script child in that
		// facet defines its function outside the invoking one.
		super.encodeEnd(context, component);

		// make sure the value binding components get rendered too
		UIComponent valueChild = component.getFacet("value");
		if (valueChild != null) {
			renderComponent(context, valueChild);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.render.html.script.BaseScriptRenderer#writeScriptContent(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	protected void writeScriptContent(FacesContext context, UIComponent component) throws IOException {
		InvokeClientScript ics = (InvokeClientScript) component;

		// get the action first since it is used on all branches
		String action = ics.getAction();
		boolean actionNeedsParams = ics.actionNeedsParam(action);

		// now determine the value - can be the child of the value facet w/ the
		// components
		// or on the javascript tag
		if (actionNeedsParams) {
			UIComponent valueComp = ics.getFacet("value");
			if (valueComp instanceof ScriptParameter) {
				// handle the situation where the scriptparameter component was
				// used to
				// define the value so we can use its name and valuetype
				writeParameter(context, (ScriptParameter) valueComp, "value");
			} else if (valueComp instanceof ScriptBase) {
				// A nested script is passed by name as a function value, so "value" holds the
				// result of calling that function.
				writeParameter(context, component, "value", ((ScriptBase) valueComp).getName(),
						"function value");
			} else {
				Object value = ics.getValue();
				if (value == null) {
					// handle this as blank string
					value = "";

					// lets trap this so there aren't mysterious actions in
					// browsers
					log(context, ics.getClientId(context) + " script needs value set for action " + action);
				}

				// write it using the appropriate type
				for (int i = 0; i < TYPE_MAP.length; ++i) {
					if (TYPE_MAP[i][0].equals(action)) {
						// write a parameter declaration
						writeParameter(context, component, "value", value, TYPE_MAP[i][1]);
						break;
					}
				}
			}
		}

		// now determine the reference of the control or controls
		List<Object> controls = null;
		Object control = ics.getControl();
		// @todo is control shorthand - not supported right now
		if (control instanceof String) {
			control = ComponentUtils.findComponent(context, component, (String) control);
		}
		// A single resolved control takes precedence; ControlReference children are used only when
		// the control is missing or cannot be resolved, and unresolved references are skipped
		// silently.
		if (control instanceof UIComponent) {
			controls = Collections.singletonList(control);
		} else {
			// no control was specified use the controlref children to do
			// multiple controls at once
			controls = new ArrayList<Object>();
			List<UIComponent> c = ics.getChildren();
			for (int i = 0; i < c.size(); ++i) {
				UIComponent child = c.get(i);
				if (child instanceof ControlReference) {
					Object o = ((ControlReference) child).getControl();
					if (o instanceof String) {
						o = ComponentUtils.findComponent(context, component, (String) o);
					}
					if (o instanceof UIComponent) {
						controls.add(o);
					}
				}
			}
		}

		// write out the script to invoke the action on each of the controls
		for (int i = 0; i < controls.size(); ++i) {
			writeInvokeAction(context, (UIComponent) controls.get(i), action, actionNeedsParams);
		}
	}

	/**
	 * Writes the actual statement which invokes the function.
	 * 
	 * @param context
	 *            FacesContext for the current request.
	 * @param componentToUpdate
	 *            the client component to invoke the client function on.
	 * @param action
	 *            the function to invoke.
	 * @param actionNeedsParams
	 *            set to true if the action needs parameter(s) (such as
	 *            <em>go to</em> needs a tab)
	 * @throws IOException
	 *             if we can't write to the response.
	 */
	protected void writeInvokeAction(FacesContext context, UIComponent componentToUpdate,
			String action, boolean actionNeedsParams) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		// Growl and updateContext reach per-client-id registries instead of CAF.model, so those
		// objects must already be registered when the script runs.
		if (action.equals("growl")) {
			// More custom code for growlers
			writer.write(" CAF.Growler.growlers['");
			writer.write(componentToUpdate.getClientId(context));
			writer.write("'].");
		} else if (action.equals("updateContext")) {
			// Custom code to call back to the server. Handled differently than a
			// normal call
			// to a model object.
			writer.write(" Noodle.Context.updaters['");
			writer.write(componentToUpdate.getClientId(context));
			writer.write("'].");
		} else {
			writer.write("  CAF.model('");
			writer.write(componentToUpdate.getClientId(context));
			writer.write("').");
		}

		writer.write(JSUtils.identifier(action));

		if (actionNeedsParams) {
			// The parameterised call depends on the "value" variable declared earlier by
			// writeScriptContent.
			writer.write("(value);\r\n");
		} else {
			writer.write("();\r\n");
		}
	}

}
