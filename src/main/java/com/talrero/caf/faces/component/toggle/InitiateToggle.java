/*
 * Runs a Toggle early, while this component begins to render. It looks up the component named by
 * its "for" property. If that component is a Toggle, it calls toggle on it, so the Toggle's
 * targets are shown or hidden before they render. Toggle records in the request map that it has
 * run, so its own encodeBegin does not repeat the work.
 */
package com.talrero.caf.faces.component.toggle;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class InitiateToggle extends BaseComponent
{
	public static final String FAMILY = "com.talrero.caf.faces.toggle.InitiateToggle";
	public static final String TYPE = "com.talrero.caf.faces.toggle.InitiateToggle";

	enum PropertyKeys 
	{
		/**
		 * Java does not allow "for" as an identifier, so the constant is named _for and its
		 * toString gives the state key "for".
		 */
		_for
		{
			@Override
			public String toString()
			{
				return "for";
			}
		}
	}
	
	@Override
	public String getFamily()
	{
		return FAMILY;
	}

	public void encodeBegin(FacesContext context) throws IOException
	{
		super.encodeBegin(context);
		String componentId = ConvertUtils.toString(getFor());
		UIComponent component = ComponentUtils.findComponent(
				context, this, componentId);
		
		// A missing or non-Toggle target is silently ignored.
		if (!(component instanceof Toggle)) {
			return;
		}
		
		((Toggle)component).toggle(context);
	}

	public String getFor()
	{
		return (String)getStateHelper().eval(PropertyKeys._for, null);
	}
	
	public void setFor(String _for)
	{
		getStateHelper().put(PropertyKeys._for, _for);
	}
}
