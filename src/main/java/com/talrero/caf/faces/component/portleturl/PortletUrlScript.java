/*
 * A script component that keeps three string settings for a portlet URL script in its state
 * helper. These are the form method (default POST), the context the URL is used in (default href,
 * with link and form as the other named constants) and the form target (default empty string).
 */
package com.talrero.caf.faces.component.portleturl;

import com.talrero.caf.faces.component.script.IClientEventHandler;
import com.talrero.caf.faces.component.script.ScriptBase;

import javax.faces.component.ValueHolder;

public class PortletUrlScript extends ScriptBase implements IClientEventHandler, ValueHolder {
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	public static final String CONTEXT_HREF = "href";
	public static final String CONTEXT_LINK = "link";
	public static final String CONTEXT_FORM = "form";

	enum PropertyKeys {
		formMethod, formTarget, context
	}

	public String getFormMethod() {
		return (String) getStateHelper().eval(PropertyKeys.formMethod, METHOD_POST);
	}

	public void setFormMethod(String method) {
		getStateHelper().put(PropertyKeys.formMethod, method);
	}

	/**
	 * The setter stores any string as given and does not check it against the three CONTEXT_
	 * constants.
	 */
	public String getContext() {
		return (String) getStateHelper().eval(PropertyKeys.context, CONTEXT_HREF);
	}

	public void setContext(String context) {
		getStateHelper().put(PropertyKeys.context, context);
	}

	public String getFormTarget() {
		return (String) getStateHelper().eval(PropertyKeys.formTarget, "");
	}

	public void setFormTarget(String formTarget) {
		getStateHelper().put(PropertyKeys.formTarget, formTarget);
	}
}
