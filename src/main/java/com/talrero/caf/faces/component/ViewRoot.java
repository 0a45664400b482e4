/*
 * Provides a view root whose id carries a portlet namespace when one can be found, and which keeps
 * its own per-phase queue of faces events. Events from queueEvent go into a list indexed by phase
 * ordinal, and each process* override runs the base phase work and then drains the ANY_PHASE list
 * together with that phase's list through broadcastEvents. The queue is emptied at the start of
 * decode and again before rendering. A counter for generated ids is saved and restored with the
 * view state, so ids stay unique across postbacks.
 */
package com.talrero.caf.faces.component;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.portlet.IPortletProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.UIPanel;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;
import javax.portlet.PortletRequest;

public class ViewRoot extends UIViewRoot implements NamingContainer
{
	public static final String PREFIX_UNIQUE_ID = "zID";

	public static final String PORTLET_NAMESPACE_PARAM = "__ns"; // Portlet Namespace

	/**
	 * Counter behind createUniqueId, carried through saveState and restoreState so ids made after
	 * a postback continue from the previous count.
	 */
	protected int m_uniqueId;
	
    /**
     * One list per PhaseId, indexed by ordinal and built lazily by initEventQueue; being
     * transient, it is not part of the saved state.
     */
    protected transient List<List<FacesEvent>> m_events;

	public ViewRoot()
	{
		// The id is fixed at construction, so calculateId needs a current FacesContext when the
		// root is created.
		setId(calculateId());
	}
	

	@Override
	public void restoreState(FacesContext context, Object state)
	{
        // Layout must match saveState: slot 0 holds the superclass state, slot 1 the counter.
        Object[] stateValues = (Object[]) state;
        int index = 0;
        super.restoreState(context, stateValues[index++]);
        // A null counter leaves m_uniqueId unchanged.
        Integer uniqueId = (Integer)stateValues[index++];
        if(uniqueId != null)
        	m_uniqueId = uniqueId.intValue();
	}

    @Override
    public Object saveState(FacesContext context)
    {
		return(new Object[]{
			super.saveState(context),
			new Integer(m_uniqueId)
		});
    }

    public String createUniqueId()
    {
    	// Post-increment: a fresh root returns "zID0", then "zID1".
    	return PREFIX_UNIQUE_ID + m_uniqueId++;
    }

	@Override
	public void queueEvent(FacesEvent event)
	{
		if(event == null)
			throw new NullPointerException();
		// Ensures the per-phase lists exist, so the ordinal index is valid.
		initEventQueue();
		m_events.get(event.getPhaseId().getOrdinal()).add(event);
	}
	
	@Override
	public void encodeBegin(FacesContext context) throws IOException
	{
		// Anything still queued is dropped before rendering, since render response does not go
		// through broadcastEvents.
		clearEventQueue();
		super.encodeBegin(context);
	}
	
	@Override
	public void processDecodes(FacesContext context)
	{
		// Clears leftovers before decoding starts queueing this request's events.
		clearEventQueue();

		super.processDecodes(context);
		
		// Broadcast queued events for APPLY_REQUEST_VALUES
		broadcastEvents(context, PhaseId.APPLY_REQUEST_VALUES);
	}
	
	@Override
	public void processValidators(FacesContext context)
	{
		super.processValidators(context);
		
		// Broadcast queued events for PROCESS_VALIDATIONS
		broadcastEvents(context, PhaseId.PROCESS_VALIDATIONS);
	}
	
	@Override
	public void processUpdates(FacesContext context)
	{
		super.processUpdates(context);
		
		// Broadcast queued events for UPDATE_MODEL_VALUES
		broadcastEvents(context, PhaseId.UPDATE_MODEL_VALUES);
	}
	
	@Override
	public void processApplication(FacesContext context)
	{
		super.processApplication(context);
		
		// Broadcast queued events for INVOKE_APPLICATION
		broadcastEvents(context, PhaseId.INVOKE_APPLICATION);
	}
	
	protected String calculateId()
	{
		String id = "jsf";
		// encodeNamespace("") yields the bare namespace; a non-empty result is stored in the
		// session for later requests that lack one.
		String namespace = getFacesContext().getExternalContext().encodeNamespace("");
		
		if(!"".equals(namespace))
		{ 
			//we are in a portlet
			getFacesContext().getExternalContext().getSessionMap().put(PORTLET_NAMESPACE_PARAM,namespace);
			id += namespace;
		}
		else
		{
			namespace = getFacesContext().getExternalContext().getRequestParameterMap().get(PORTLET_NAMESPACE_PARAM);

			// Without the __ns parameter, the portletProvider request attribute is tried, then the
			// session value; if all are null the id stays "jsf". For example, namespace "_p1_"
			// gives "jsfp1_" prefixed as "jsf_p1_".
			if (namespace == null)
			{
				IPortletProvider pp = (IPortletProvider)getFacesContext().getExternalContext().getRequestMap().get("portletProvider");
				if (pp != null) {
					namespace = pp.getPortletNamespace(null);
				}
			}
			
			if (namespace == null)
			{
				// Not found in request parameters, retrieve from session
				namespace = (String)getFacesContext().getExternalContext().getSessionMap().get(PORTLET_NAMESPACE_PARAM);
			}
			if (namespace != null)
			{
				//we are in a portlet
				id += namespace;
			}
		}

		return(id);
	}

    public void broadcastEvents(FacesContext context, PhaseId phaseId)
    {
        if(m_events == null)
            return;

        List<FacesEvent> anyPhaseEvents = m_events.get(PhaseId.ANY_PHASE.getOrdinal());
        List<FacesEvent> thisPhaseEvents = m_events.get(phaseId.getOrdinal());
        // ANY_PHASE events drain first; the lists are re-read each pass, so events queued during a
        // broadcast are delivered in this same call.
        while(!anyPhaseEvents.isEmpty() || !thisPhaseEvents.isEmpty())
        {
        	FacesEvent event = !anyPhaseEvents.isEmpty() ? anyPhaseEvents.remove(0) : thisPhaseEvents.remove(0);
            UIComponent component = event.getComponent();
            if(component == null)
            	throw new NullPointerException();

            UIComponent scopeComponent = null;
            // Wrapper events are recognised by class name; following facesEvent until it is null
            // reaches the innermost event, whose component decides which scoped variables are
            // pushed, while the outer component still receives the broadcast.
            if (event.getClass().getSimpleName().contains("WrapperEvent"))
            {
            	try
            	{
            		// Unwrap nested wrapper events down to the innermost event
            		Object prevWrappedEvent = event;
            		Object currWrappedEvent;
            		while ((currWrappedEvent = ObjectUtil.getPropertyValue(prevWrappedEvent, "facesEvent")) != null)
            		{
            			prevWrappedEvent = currWrappedEvent;
            		}
            		scopeComponent = ((FacesEvent)prevWrappedEvent).getComponent();
            	}
            	catch (Exception e)
            	{
            		// Any failure while reading the wrapped event aborts the whole broadcast as a
            		// FacesException.
            		throw new FacesException(e);
            	}
            }
            else
            {
            	scopeComponent = component;
            }

            Map<String, Object> scopedVariables = null;            
            UIComponent compositeParent = null;
            try
            {
            	// Push the scoped variables of the scope component's ancestors while the event is broadcast
            	List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils.getAncestorScopedVariableComponents(scopeComponent);
                if (scopedVariableComponents != null && !scopedVariableComponents.isEmpty())
                	scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
                
                // The composite parent is pushed before the component, and the finally block pops
                // them in reverse order.
                if (!UIComponent.isCompositeComponent(component))
                	compositeParent = UIComponent.getCompositeComponentParent(component); // Will return null if not found
                
                if (compositeParent != null)                
                	compositeParent.pushComponentToEL(context, null);
                
                component.pushComponentToEL(context, null);
                component.broadcast(event);
            }
            catch(AbortProcessingException e)
            {}
            finally
            {
            	if (scopedVariables != null)
            		ComponentUtils.popScopedVariables(scopedVariables);            	
            	
            	// Popping sits in finally so the EL component stack is restored even when
            	// broadcast throws.
            	component.popComponentFromEL(context);
            	if (compositeParent != null)                
                	compositeParent.popComponentFromEL(context);
            }
        }
    }

    protected void initEventQueue()
    {
        if(m_events != null)
            return;
        // One list for every PhaseId, ANY_PHASE included, so any event's ordinal is a valid index.
        int phases = PhaseId.VALUES.size();
        m_events = new ArrayList<List<FacesEvent>>(phases);
        for(int i = 0; i < phases; i++)
            m_events.add(new ArrayList<FacesEvent>(4));
    }

    protected void clearEventQueue()
    {
        if(m_events == null)
            return;
        for(List<FacesEvent> list : m_events)
            list.clear();
    }
    
    @Override
    public UIComponent getFacet(String name)
    {
        if(getFacets() != null)
        {
            UIComponent facet = getFacets().get(name);
            // A missing metadata facet yields a new panel holding one child panel instead of null;
            // it is not stored, so each call builds a fresh one.
            if(facet == null && "javax_faces_metadata".equals(name))
            {
                facet = new UIPanel();
                facet.getChildren().add(new UIPanel());
            }
            return facet;
        } else
        {
            return null;
        }
    }

	@Override
	public void addComponentResource(FacesContext context, UIComponent componentResource, String target)
	{
		if (componentResource instanceof UIOutput && 
			"javax.faces.resource.Script".equals(componentResource.getRendererType()))
		{
			Map<String, Object> attributes = componentResource.getAttributes();
			// Only jsf.js from the javax.faces library on a portlet request switches to the inline
			// script renderer; every other resource is added unchanged.
			if ("jsf.js".equals(attributes.get("name")) && "javax.faces".equals(attributes.get("library")) && context.getExternalContext().getRequest() instanceof PortletRequest)
			{
				componentResource.setRendererType("com.talrero.caf.faces.resource.InlineScript");
			}
		}
		super.addComponentResource(context, componentResource, target);
	}


}
