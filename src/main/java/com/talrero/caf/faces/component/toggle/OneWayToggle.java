/*
 * Command component that shows, hides or flips the visibility of the component named by its "for"
 * property when it is activated. The constructor registers ToggleActionListener, so the action
 * event calls toggle. A request-map flag keyed by client id plus ".toggled" limits the work to
 * once per request. Each change first goes through ComponentUtils.setBindingValue and falls back
 * to the component's setter when that returns false. Hideable panels use their visible property,
 * and any other component uses rendered.
 */
package com.talrero.caf.faces.component.toggle;

import com.talrero.caf.faces.component.IHideablePanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.panel.ModalDialogRenderer;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.render.Renderer;

public class OneWayToggle
		extends
			UICommand
{
	public static final String	FAMILY	= "com.talrero.caf.faces.toggle.OneWayToggle";
	public static final String	TYPE	= "com.talrero.caf.faces.toggle.OneWayToggle";
	
	/** One way toggle by default - alternate between SHOW and HIDE actions */
	public static final String	WAY_TOGGLE	= "toggle";
	
	/** One way toggle - always SHOW action */
	public static final String	WAY_SHOW	= "show";
	
	/** One way toggle - always HIDE action */
	public static final String	WAY_HIDE	= "hide";
	
	enum PropertyKeys
	{
		_for {
					@Override
					public String toString()
					{
						return "for";
					}
				},
		way;
	}
	
	public OneWayToggle()
	{
		addActionListener(new ToggleActionListener());
	}
	
	public String getFor()
	{
		return (String)getStateHelper().eval(PropertyKeys._for, null);
	}
	
	public void setFor(String _for)
	{
		getStateHelper().put(PropertyKeys._for, _for);
	}
	
	public String getWay()
	{
		// Any value other than "show" or "hide", including an unset way, is handled as "toggle" by
		// the else branch in toggle.
		return (String)getStateHelper().eval(PropertyKeys.way, WAY_TOGGLE);
	}
	
	public void setWay(String way)
	{
		getStateHelper().put(PropertyKeys.way, way);
		
	}

	public String getFamily()
	{
		return FAMILY;
	}
	
	public void toggle()
	{
		FacesContext context = getFacesContext();
		String clientId = getClientId(context);
		// Once this request has run the toggle, later calls return at once, so a second action in
		// the same request cannot flip the target back.
		Object toggled = context.getExternalContext().getRequestMap().get(clientId + ".toggled");
		if (toggled != null)
			return;
		context.getExternalContext().getRequestMap().put(clientId + ".toggled", Boolean.TRUE);
		
		String componentId = ConvertUtils.toString(getFor());
		UIComponent component = ComponentUtils.findComponent(
				context, this, componentId);
		// The flag is already set at this point, so a target that cannot be found still counts as
		// toggled for the request.
		if (component == null)
			return;
		//
		// Get the required visibility: auto toggle, force show or force hide.
		//
		boolean visible;
		String way = getWay();
		if (WAY_SHOW.equals(way))
			visible = true;
		else if (WAY_HIDE.equals(way))
			visible = false;
		else {
			// Flipping uses the panel's visible state, not its rendered state; for example, a
			// panel with visible false and rendered true is made visible.
			if (component instanceof IHideablePanel)
				visible = !((IHideablePanel)component).isVisible();
			else
				visible = !component.isRendered();
		}

		if (component instanceof IHideablePanel) {
			
			// When a hideable panel is shown but not rendered, it is also made rendered. Hiding
			// leaves rendered unchanged, so a hidden panel stays in the tree.
			if (visible && !component.isRendered() && !ComponentUtils.setBindingValue(context, component, "rendered", visible ? Boolean.TRUE : Boolean.FALSE))
				component.setRendered(visible);

			// if controlled component is a hide-able panel, try to use it's visible property
			if (!ComponentUtils.setBindingValue(context, component, "visible", visible ? Boolean.TRUE : Boolean.FALSE))
				((IHideablePanel)component).setVisible(visible);

			// A null renderer type leaves result null, so the modal check below is false.
			String rendererType = component.getRendererType();
			Renderer result = null;
			if (rendererType != null)
				result = context.getRenderKit().getRenderer(component.getFamily(), rendererType);

			if ((result instanceof ModalDialogRenderer) && visible){
				// Only a modal dialog renderer gets this one-time flag, and only when the dialog
				// is being shown.
				component.getAttributes().put("oneTimeInitiateShow", Boolean.TRUE);
			}
		}
		else {
			// otherwise fallback to rendered property
			if (!ComponentUtils.setBindingValue(context, component, "rendered", visible ? Boolean.TRUE : Boolean.FALSE))
				component.setRendered(visible);
		}
	}
	
	public static class ToggleActionListener
			implements
				ActionListener
	{
		
		public void processAction(ActionEvent event)
		{
			// The cast depends on the listener being registered on a OneWayToggle, as the
			// constructor does.
			OneWayToggle toggle = (OneWayToggle)event.getComponent();
			toggle.toggle();
		}
		
	}
	
}
