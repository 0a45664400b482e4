/*
 * Chooses the visit context for a component tree traversal from whether client ids are given,
 * passing the faces context and the hints through to the chosen implementation unchanged.
 */
package com.talrero.caf.faces.component.visit.internal;

import com.sun.faces.component.visit.FullVisitContext;
import com.sun.faces.component.visit.PartialVisitContext;

import java.util.Collection;
import java.util.Set;

import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitContextFactory;
import javax.faces.component.visit.VisitHint;
import javax.faces.context.FacesContext;

public class VisitContextFactoryImpl extends VisitContextFactory {
    @Override
    public VisitContext getVisitContext( FacesContext context, Collection<String> ids, Set<VisitHint> hints) {
        VisitContext result = null;
        // Only null selects the full visit; an empty id collection still yields a partial context.
        if( null == ids ) {
            result = new FullVisitContext(context,hints);
        } else {
            result = new PartialVisitContext(context,ids,hints);
        }
        return result;
    }

}
