package com.talrero.caf.faces.component;

import javax.faces.component.UIComponent;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;

/**
 * VisitCallback that populates the initial components of every
 * IDynamicComponent visited in the tree.
 * @ts.internal
 */
public final class PopulateDynamicComponentVisitor implements VisitCallback
{
 
   /**
    * {@inheritDoc}
    */
   @Override
   public VisitResult visit( VisitContext visitContext, UIComponent component )
   {
       // Always ACCEPT, so the walk goes on into each component's children, including any that a
       // populate call has just added.
       VisitResult result = VisitResult.ACCEPT;
       if ( component instanceof IDynamicComponent )
       {
           ( ( IDynamicComponent ) component).populateInitialComponents();
       }
       return result;
   }
   
}
