package com.talrero.caf.faces.component;

import com.talrero.caf.faces.bean.BasePhaseListener;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitHint;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.PortletRequest;

/**
 * Phase listener that forwards phase events to the components of the view
 * that implement PhaseListener.
 */
public class ComponentPhaseListener extends BasePhaseListener implements PhaseListener
{
    private static final long serialVersionUID = -8214015146421229380L;
    /**
     * Each lifecycle is looked up once and then cached for the class, shared by all instances.
     */
    private static Lifecycle portletLifecycle;
    private static Lifecycle defaultLifecycle;
    private static final String PORTLET_LIFECYCLE_ID = "PORTLET";

    @Override
    protected void preRenderView( PreRenderViewEvent renderEvent )
    {
        final FacesContext facesCtx = FacesContext.getCurrentInstance();
        final UIViewRoot root = facesCtx.getViewRoot();

        // SKIP_ITERATION visits the children of iterating components once rather than once per
        // row. EXECUTE_LIFECYCLE marks the visit as part of lifecycle execution.
        final Set<VisitHint> hints = EnumSet.of( VisitHint.SKIP_ITERATION, VisitHint.EXECUTE_LIFECYCLE );
        final VisitContext visitContext = VisitContext.createVisitContext( facesCtx, null, hints );
        // Dynamic components are populated before the render event is forwarded, so component
        // listeners see the filled tree.
        root.visitTree( visitContext, new PopulateDynamicComponentVisitor() );

        // The before-render notification is sent from here, because beforePhase skips
        // RENDER_RESPONSE.
        final PhaseEvent event = createPhaseEvent( facesCtx, PhaseId.RENDER_RESPONSE );

        propagateEvent(facesCtx, root, event, true);
    }

    protected static PhaseEvent createPhaseEvent( FacesContext context, PhaseId phaseId ) throws FacesException
    {
        final String LIFE_CYCLE_KEY = "javax.faces.LIFECYCLE_ID";
        final String DEFAULT_LIFECYCLE = "DEFAULT";
        Lifecycle lifecycle = null;

        // Portlet requests use the PORTLET lifecycle. Other requests use the
        // javax.faces.LIFECYCLE_ID init parameter, falling back to DEFAULT.
        if (context.getExternalContext().getRequest() instanceof PortletRequest)
        {
            if (portletLifecycle == null)
            {
                LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(
                        FactoryFinder.LIFECYCLE_FACTORY);

                String lifecycleId = PORTLET_LIFECYCLE_ID;

                portletLifecycle =
                    lifecycleFactory.getLifecycle(lifecycleId);
            }

            lifecycle = portletLifecycle;
        }
        else
        {
            if (defaultLifecycle == null)
            {
                LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(
                        FactoryFinder.LIFECYCLE_FACTORY);

                String lifecycleId =
                    context.getExternalContext().getInitParameter(
                        LIFE_CYCLE_KEY);
                if (lifecycleId == null)
                {
                    lifecycleId = DEFAULT_LIFECYCLE;
                }

                // The init parameter is read only on the first non-portlet call; later changes are
                // not seen.
                defaultLifecycle = lifecycleFactory.getLifecycle(lifecycleId);
            }

            lifecycle = defaultLifecycle;
        }

        return new PhaseEvent(context, phaseId, lifecycle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforePhase( PhaseEvent event )
    {
       FacesContext context = event.getFacesContext();
       // Skipped because preRenderView already delivers the before-render event; this keeps
       // components from being notified twice.
       if ( PhaseId.RENDER_RESPONSE == event.getPhaseId() )
       {
           return;
       }
       UIViewRoot root = context.getViewRoot();
       propagateEvent( context, root, event, true );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterPhase( PhaseEvent event )
    {
        FacesContext context = event.getFacesContext();
        UIViewRoot root = context.getViewRoot();
        // After-phase events go out for every phase, render included.
        propagateEvent( context, root, event, false );
    }

   /**
    * {@inheritDoc}
    */
   @Override
   public PhaseId getPhaseId()
   {
     // Listens to every phase; the per-component phase filter is applied in propagateEvent.
     return PhaseId.ANY_PHASE;
   }

    /**
     * Helper, recursive method to propagate the PhaseEvent to all components
     * in the component tree represented by the FacesContext's ViewRoot.
     * Any UIComponent that implements the PhaseListener's interface
     * will be notified when that component is:
     *
     * <ul>
     *  <li>boolean is on and the PhaseId matches</li>
     *  <li>boolean is off and the PhaseId matches</li>
     *  <li>the phase is an ANY_PHASE</li>
     * </ul>
     *
     * @param context FacesContext retrieved from the current event
     * @param component Component to evaluate and possibly notify
     * @param event Event representing the current phase that is to be propagated
     * to notify appropriate components.
     * @param before Indicates whether to call the before or after method if the notification applies
     */
    protected void propagateEvent( FacesContext context, UIComponent component, PhaseEvent event, boolean before )
    {
        // A null component, such as a view that has no root yet, ends the walk quietly.
        if ( component == null )
        {
            return;
        }
        // if the component implements the PhaseListener interface, check
        // the phase and notify if necessary
        if ( component instanceof PhaseListener )
        {
            PhaseListener listener = (PhaseListener) component;
            // A component is notified when its phase is ANY_PHASE or matches the event's phase.
            if ( ( listener.getPhaseId() == PhaseId.ANY_PHASE )
                    || ( listener.getPhaseId() == event.getPhaseId() ) )
            {
                if ( before )
                {
                    listener.beforePhase( event );
                }
                else
                {
                    listener.afterPhase( event );
                }
            }
        }
        // recurse down to children/facets
        for ( Iterator<UIComponent> iterator = component.getFacetsAndChildren(); iterator
                .hasNext(); )
        {
            // Depth first: each parent is handled before its facets and children. Recursion depth
            // grows with tree depth.
            propagateEvent( context, iterator.next(), event, before );
        }
    }
}
