package com.talrero.caf.faces.component;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.event.PreRemoveFromViewEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

/**
 * A SystemEvent listener to record components implementing 
 * IDynamicComponent that are added to the view.
 * @ts.internal
 */
public class AddRemoveDynamicComponentListener implements SystemEventListener
{
    /**
     * Array of observed Dynamic Components.
     */
    private List<IDynamicComponent> newComponents = null;

   /**
    * Constructs an instance of AddRemoveDynamicComponentListener.
    */
   public AddRemoveDynamicComponentListener()
   {

   }

    /**
     * Determines whether the provided object is the source of this listener.
     * @param source The container UIComponent to be watched
     * @return True, if the container is of type UIComponent and NOT a viewRoot
     * otherwise false
     */
    public boolean isListenerForSource( Object source )
    {
        // Every component is observed except the view root itself.
        return ( ( source instanceof UIComponent ) && ( !( source instanceof UIViewRoot ) ) );
    }

    /**
     * Processing for the listener. On PreRemoveFromViewEvent the component is removed
     * from the list of new components; on PostAddToViewEvent an IDynamicComponent is
     * added to that list.
     *
     * @param event System event
     * @throws AbortProcessingException Thrown only by preemptive callers of the
     * listener.
     */
    public void processEvent( SystemEvent event ) throws AbortProcessingException
    {
        // A component removed from the view before the next render leaves the pending list, so it
        // is never populated.
        if( event instanceof PreRemoveFromViewEvent )
        {
            UIComponent component = ( ( PreRemoveFromViewEvent )event ).getComponent();
            if ( newComponents != null ) {
                newComponents.remove( component );
            }
        }
        else if ( event instanceof PostAddToViewEvent )
        {
            UIComponent component = ( ( PostAddToViewEvent )event ).getComponent();
            if ( component instanceof IDynamicComponent  )
            {
                // The list is created on the first dynamic component and stays null until then.
                if ( newComponents == null ) {
                    newComponents = new ArrayList<IDynamicComponent>();
                }
                newComponents.add( (IDynamicComponent)component );
            }
        }
    }

    /**
     * Call populateInitialComponents for each new DynamicComponent IDynamicComponent, if any
     * added but not further processed.
     *
     * @param renderEvent preRenderView event that triggers processing of new components in the view
     */
    public void notifyNewComponents( PreRenderViewEvent renderEvent )
    {
        if (newComponents != null) {
            // Drains in insertion order. Each entry is removed before it is populated, so it is
            // handled only once. Entries appended during a call are also handled before the loop
            // ends.
            while ( !newComponents.isEmpty() )
            {
                IDynamicComponent uiComponent = newComponents.remove( 0 );
                uiComponent.populateInitialComponents();

            }
        }
    }
}
