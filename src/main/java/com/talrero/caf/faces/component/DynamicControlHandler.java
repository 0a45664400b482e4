package com.talrero.caf.faces.component;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

/**
 * Tag handler of components that add children of their own
 * ({@link IDynamicComponent}): once the children of the tag are applied, the
 * component adds its generated children.
 */
public class DynamicControlHandler extends ComponentHandler
{
    public DynamicControlHandler( ComponentConfig config )
    {
        super( config );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyNextHandler( FaceletContext ctx, UIComponent c ) throws IOException, FacesException, ELException
    {
        // The tag's children are applied first, so populateInitialComponents runs with them
        // already in place.
        super.applyNextHandler( ctx, c );
        if ( c instanceof IDynamicComponent )
        {
            ( (IDynamicComponent) c ).populateInitialComponents();
        }
    }
}
