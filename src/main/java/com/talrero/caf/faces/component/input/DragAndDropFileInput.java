/*
 * A drag-and-drop file upload component that accepts several files by default and has one
 * client-behavior event, "action", whose AjaxBehavior takes on the component's ajax properties.
 * Each ajax setter stores its value in the state helper and also pushes it to the behavior once
 * that behavior exists. populateInitialComponents builds the behavior and a hidden upload command
 * facet when they are missing, copying in any values, value expressions and the pending listener
 * stored earlier. Properties set before that call reach the behavior through this copy; those set
 * after reach it through the setters.
 */
package com.talrero.caf.faces.component.input;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.IDynamicComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.MethodNotFoundException;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.AjaxBehavior;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.AjaxBehaviorListener;

/**
 * This class defines a drag-and-drop file input component.
 * It also defines associated Ajax behavior.
 */
public class DragAndDropFileInput extends FileInput implements ClientBehaviorHolder, IDynamicComponent 
{
	/**
	 * The facet name for the upload command button.
	 */
	public static final String FACET_UPLOAD_CMD = "uploadCommand";

	/**
	 * Serves as the only event name, the default event, and the key under which getAjaxBehavior
	 * and populateInitialComponents look up the behavior list.
	 */
	private static final String ACTION = "action";
	private static final List<String> AJAX_EVENT_NAMES = Collections.singletonList(ACTION);

	/**
	 * The component type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.input.dnd.File";

	/**
	 * The action-related properties.
	 */
	static enum ActionPropertyKeys 
	{
		methodBindingActionListener, 
		actionExpression
	};

	/**
	 * The ajax properties.
	 */
	static enum AjaxPropertyKeys {
		/**
		 * The constant names are used as property names on AjaxBehavior, so setValueExpression and
		 * populateInitialComponents can pass value expressions on by name.
		 */
		execute, immediate, listener, resetValues, onerror, render;
		
		/**
		 * A linear search that returns null for a name that is not an ajax property (for example
		 * "value"), where valueOf would throw; setValueExpression relies on that null to skip
		 * ordinary properties.
		 */
		public static AjaxPropertyKeys fromName(String name)
		{
			// interate over each ajax property.
			for(AjaxPropertyKeys c : values())
			{
				// if the name matches, return the enum.
				if(c.name().equals(name))
				{
					return c;
				}
			}
			return null;
		}
	};

	/**
	 * Create a DragAndDropFileInput instance 
	 */
	public DragAndDropFileInput() 
	{
		// add the component type as the renderer type.
		setRendererType(TYPE);
	}

	/**
	 * Get the action expression invoked by the upload command.
	 */
	public MethodExpression getAction() 
	{
		// Uses get rather than eval, so only an expression stored by setAction is returned.
		return (MethodExpression) getStateHelper().get(ActionPropertyKeys.actionExpression);
	}

	/**
	 * Besides storing the expression, updates the upload command if the facet already exists; if
	 * it does not, populateInitialComponents later copies the stored expression into the new
	 * command.
	 */
	public void setAction(MethodExpression actionExpression) 
	{
		getStateHelper().put(ActionPropertyKeys.actionExpression, actionExpression);
		UIComponent facet = getFacet(FACET_UPLOAD_CMD);
		if (facet instanceof UICommand)
		{
			((UICommand) facet).setActionExpression(actionExpression);
		}
	}
	
	@Override
	public void setValueExpression(String name, ValueExpression binding)
	{
		// set the value expression.
		super.setValueExpression(name, binding);
		
		// if the property is an ajax protecting property, set
		// the value of the ajax behavior.
		AjaxPropertyKeys fromName = AjaxPropertyKeys.fromName(name);
		// Only the ajax property names are mirrored onto the behavior; other bindings affect this
		// component alone.
		if(fromName != null)
		{
			// get the ajax behavior.
			AjaxBehavior ajaxBehavior = getAjaxBehavior();
			if(ajaxBehavior!=null)
			{
				ajaxBehavior.setValueExpression(name, binding);
			}
		}
	}

	public Object getExecute() 
	{
		// Returns the value as stored, either a Collection or a space-separated String.
		return getStateHelper().eval(AjaxPropertyKeys.execute, null);
	}

	/**
	 * Space-separated strings are permitted as well as Collections.
	 * Strings are broken into items.
	 */
	public void setExecute(Object execute) 
	{
		// A null argument also fails this check, because instanceof is false for null.
		if( !(execute instanceof Collection) && !(execute instanceof String) )
			throw new IllegalArgumentException("'execute' value must be a Collection or String");
		getStateHelper().put(AjaxPropertyKeys.execute, execute);
		AjaxBehavior ajaxBehavior = getAjaxBehavior();
		if(ajaxBehavior!=null)
		{
			if (execute instanceof Collection)
				ajaxBehavior.setExecute((Collection<String>)execute);
			else if (execute instanceof String)
			{
				// The String is split on single spaces, so "form list" becomes the two ids "form"
				// and "list".
				ArrayList<String> delimitedList = StringTools.getDelimitedList((String)execute," ");
				ajaxBehavior.setExecute(delimitedList);
			}
		}
	}

	public Object getRender() 
	{
		return getStateHelper().eval(AjaxPropertyKeys.render, null);
	}

	/**
	 * Space-separated strings are permitted as well as Collections.
	 * Strings are broken into items.
	 */
	public void setRender(Object render) 
	{
		// Follows the same rule as setExecute: anything but a Collection or String, including
		// null, is rejected before anything is stored.
		if ((render instanceof Collection) || (render instanceof String))
		{
			getStateHelper().put(AjaxPropertyKeys.render, render);
			AjaxBehavior ajaxBehavior = getAjaxBehavior();
			if (ajaxBehavior != null)
			{
				if (render instanceof Collection)
					ajaxBehavior.setRender((Collection<String>) render);
				else if (render instanceof String)
				{
					ArrayList<String> delimitedList = StringTools.getDelimitedList(
							(String) render, " ");
					ajaxBehavior.setRender(delimitedList);
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("'render' value must be a Collection or String");
		}
	}

	public boolean isImmediate() 
	{
		// Evaluated through the state helper, so a bound value expression is honored, with false
		// when nothing is set.
		return (Boolean) getStateHelper().eval(AjaxPropertyKeys.immediate, Boolean.FALSE);
	}

	public void setImmediate(boolean immediate) 
	{
		getStateHelper().put(AjaxPropertyKeys.immediate, immediate);
		AjaxBehavior ajaxBehavior = getAjaxBehavior();
		if(ajaxBehavior!=null)
		{
			ajaxBehavior.setImmediate(immediate);
		}
	}

	/**
	 * Add an AJAX listener. If no AjaxBehavior exists yet, the listener is held
	 * until the behavior is created.
	 */
	public void addAjaxBehaviorListener(AjaxBehaviorListener listener) 
	{
		// The behavior exists only after populateInitialComponents; before that the listener is
		// parked in a field.
		AjaxBehavior ajaxBehavior = getAjaxBehavior();
		if(ajaxBehavior != null)
		{
			ajaxBehavior.addAjaxBehaviorListener(listener);
		}
		else
		{
			// Only one listener can wait here; a second call before the behavior exists replaces
			// the first.
			ajaxBehaviorListener = listener;
		}
	}
	/**
	 * Transient, so a waiting listener is not kept through state saving.
	 */
	private transient AjaxBehaviorListener ajaxBehaviorListener;


	public boolean isResetValues() 
	{
		return (Boolean) getStateHelper().eval(AjaxPropertyKeys.resetValues, Boolean.FALSE);
	}

	public void setResetValues(boolean resetValues)
	{
		getStateHelper().put(AjaxPropertyKeys.resetValues, resetValues);
		AjaxBehavior ajaxBehavior = getAjaxBehavior();
		if (ajaxBehavior != null)
		{
			ajaxBehavior.setResetValues(resetValues);
		}
	}

	public String getOnerror() {
		return (String) getStateHelper().eval(AjaxPropertyKeys.onerror, null);
	}

	public void setOnerror(String onerror) {
		getStateHelper().put(AjaxPropertyKeys.onerror, onerror);
		AjaxBehavior ajaxBehavior = getAjaxBehavior();
		if (ajaxBehavior != null)
		{
			ajaxBehavior.setOnerror(onerror);
		}
	}

	/**
	 * Multiple-file upload support
	 */
	@Override
	public boolean isMultiple()
	{
		// Changes FileInput's default from false to true, while setMultiple still stores an
		// explicit value.
		return (Boolean) getStateHelper().eval(PropertyKeys.multiple, Boolean.TRUE);
	}

	// ClientBehaviorHolder implementation
	@Override
	public Collection<String> getEventNames() 
	{
		return AJAX_EVENT_NAMES;
	}

	@Override
	public String getDefaultEventName() 
	{
		return ACTION;
	}

	/**
	 * Obtain the AjaxBehavior, if any, from the ClientBehavior held by this component. 
	 * @return The AjaxBehavior as described above, or null if none.
	 */
	protected AjaxBehavior getAjaxBehavior() 
	{
		// Only the first AjaxBehavior in the action list is returned; other ClientBehavior types
		// are skipped, and null means no event list or no ajax entry.
		Map<String, List<ClientBehavior>> clientBehaviors = getClientBehaviors();
		
		List<ClientBehavior> list = clientBehaviors.get(ACTION);
		if (list != null)
		{
			for(ClientBehavior clientBehavior : list)
			{
				if(clientBehavior instanceof AjaxBehavior)
				{
					return (AjaxBehavior)clientBehavior;
				}
			}
		}
		return null;
	}

	/**
	 * Initialize the subcomponents of this composite component.
	 * Conditionally initialize a default AjaxBehavior and Command button.
	 */
	@Override
	public void populateInitialComponents() 
	{
		// conditionally initialize... create a default client behavior.
		Map<String, List<ClientBehavior>> clientBehaviors = getClientBehaviors();
		// Any existing list for the action event, even one without an AjaxBehavior, stops a
		// default behavior from being created.
		if (clientBehaviors.get(ACTION) == null) 
		{
			Application application = FacesContext.getCurrentInstance().getApplication();
			AjaxBehavior behavior = (AjaxBehavior) 
				application.createBehavior("javax.faces.behavior.Ajax");
			// Reads only values stored directly with get; value expressions for the same
			// properties are copied in the loop below.
			Object object = getStateHelper().get(AjaxPropertyKeys.execute);
			if( object!=null && (object instanceof Collection) )
				behavior.setExecute((Collection<String>)object);
			else if( object!=null && (object instanceof String) )
			{
				ArrayList<String> delimitedList = StringTools.getDelimitedList((String)object," ");
				behavior.setExecute(delimitedList);
			}
			object = getStateHelper().get(AjaxPropertyKeys.immediate);
			if( object!=null && (object instanceof Boolean) )
				behavior.setImmediate( (Boolean)object );
			// The waiting listener is attached and then cleared, so it is not added twice.
			if(ajaxBehaviorListener != null)
			{
				behavior.addAjaxBehaviorListener(ajaxBehaviorListener);
				ajaxBehaviorListener = null;
			}
			object = getStateHelper().get(AjaxPropertyKeys.resetValues);
			if( object!=null && (object instanceof Boolean) )
				behavior.setResetValues( (Boolean)object );
			object = getStateHelper().get(AjaxPropertyKeys.onerror);
			if( object!=null && (object instanceof String) )
				behavior.setOnerror( (String)object );
			object = getStateHelper().get(AjaxPropertyKeys.render);
			if( object!=null && (object instanceof Collection) )
				behavior.setRender((Collection<String>)object);
			else if( object!=null && (object instanceof String) )
			{
				ArrayList<String> delimitedList = StringTools.getDelimitedList((String)object," ");
				behavior.setRender(delimitedList);
			}
			
			// add the value expressions.
			AjaxPropertyKeys[] values = AjaxPropertyKeys.values();
			// Each of the six ajax property names is checked, and any value expression bound to it
			// is set on the new behavior.
			for(AjaxPropertyKeys ajaxPropertyKeys : values)
			{
				String key = ajaxPropertyKeys.toString();
				ValueExpression valueExpression = getValueExpression(key);
				if(valueExpression != null)
				{
					behavior.setValueExpression(key, valueExpression);
				}
			}
			
			// Registering the behavior makes getAjaxBehavior find it, so later setter calls update
			// it directly.
			addClientBehavior(ACTION, behavior);
		}

		// conditionally initialize... create a default upload command button.
		if (getFacet(FACET_UPLOAD_CMD) == null)
		{
			UICommand uploadCommand = (UICommand) getFacesContext().getApplication()
				.createComponent(getFacesContext(), 
					"javax.faces.Command", 
					"com.talrero.caf.faces.command.async.Hidden");
			// The command id is built from this component's id, for example "files" becomes
			// "files__doupload".
			uploadCommand.setId(getId() + "__doupload");
			// getAction may still be null here; a later setAction updates this facet.
			uploadCommand.setActionExpression(getAction());
			getFacets().put(FACET_UPLOAD_CMD, uploadCommand);
		}
	}

	static class AjaxBehaviorListenerImpl implements AjaxBehaviorListener, Serializable 
	{
		private static final long serialVersionUID = -6056525197409773897L;

		private MethodExpression oneArgListener;
		private MethodExpression noArgListener;

		public AjaxBehaviorListenerImpl() 
		{
		}

		public AjaxBehaviorListenerImpl(
				MethodExpression oneArg, 
				MethodExpression noArg)
		{
			oneArgListener = oneArg;
			noArgListener = noArg;
		}

		/**
		 * Method in AjaxBehaviorListener interface.
		 */
		@Override
		public void processAjaxBehavior(AjaxBehaviorEvent event)
				throws AbortProcessingException {
			ELContext elContext = FacesContext.getCurrentInstance().getELContext();
			try
			{
				// The no-argument method is tried first; if it is not found or the arguments don't
				// match, the method is called again with the event as its one argument.
				noArgListener.invoke(elContext, new Object[] {});
			}
			catch (MethodNotFoundException mnfe)
			{
				oneArgListener.invoke(elContext, new Object[] { event });
			}
			catch(IllegalArgumentException iae)
			{
				oneArgListener.invoke(elContext, new Object[] { event });
			}
		}

	} // end class AjaxBehaviorListenerImpl

}
