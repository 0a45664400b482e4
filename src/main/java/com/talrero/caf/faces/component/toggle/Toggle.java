/*
 * A select-one component whose item values are the ids of other components; its value chooses
 * which one of them is visible. toggle runs at the start of encodeBegin, so the targets are
 * changed before the selector renders. For each item it shows the target whose id equals the
 * current value and hides the rest. A request-map flag keyed by client id plus ".toggled" makes
 * toggle run once per request, whether InitiateToggle or encodeBegin calls it first.
 */
package com.talrero.caf.faces.component.toggle;

import com.talrero.caf.faces.component.IHideablePanel;
import com.talrero.caf.faces.component.select.SelectItemsIterator;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class Toggle
	extends SelectOne
{
	public static final String FAMILY = "com.talrero.caf.faces.toggle.Toggle";
	public static final String TYPE = "com.talrero.caf.faces.toggle.Toggle";
	
	public String getFamily()
	{
		return FAMILY;
	}
	
	public void encodeBegin(FacesContext context) throws IOException
	{
		toggle(context);
		super.encodeBegin(context);
	}
	
	public void toggle(FacesContext context)
	{
		// A Toggle that is not rendered returns before it sets the flag, so a later call in the
		// same request can still run.
		if (!isRendered())
			return;

		String clientId = getClientId(context);
		Object toggled = context.getExternalContext().getRequestMap().get(clientId + ".toggled");
		if (toggled != null)
			return;
		context.getExternalContext().getRequestMap().put(clientId + ".toggled", Boolean.TRUE);
		String topId = ConvertUtils.toString(getValue());
		Iterator<?> i = new SelectItemsIterator(this);
		while (i.hasNext()) {
			ISelectItemProvider item = (ISelectItemProvider)i.next();
			String componentId = ConvertUtils.toString(item.getValue());
			// Items whose id does not resolve to a component are skipped, and the other items are
			// still processed.
			UIComponent component = ComponentUtils.findComponent(context, this, componentId);
			if (component == null)
				continue;
			
			// For example, with value "tabB" and items "tabA" and "tabB", tabB is shown and tabA
			// is hidden; a value that matches no item hides every target.
			boolean visible = componentId.equals(topId);
			if (component instanceof IHideablePanel) {
				// if controlled component is a hide-able panel, try to use it's visible property
				if (!ComponentUtils.setBindingValue(context, component, "visible", visible ? Boolean.TRUE : Boolean.FALSE))
					((IHideablePanel)component).setVisible(visible);
			}
			else {
				// otherwise fallback to rendered property
				if (!ComponentUtils.setBindingValue(context, component, "rendered", visible ? Boolean.TRUE : Boolean.FALSE))
					component.setRendered(visible);
			}
		}
	}
	
}
