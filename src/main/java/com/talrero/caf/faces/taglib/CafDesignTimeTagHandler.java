package com.talrero.caf.faces.taglib;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.TagConfig;
import javax.faces.view.facelets.TagHandler;

/**
 * DesignTimeTagHandler can be used to shield component trees from custom
 * ComponentHandlers and TagHandlers when creating the tree on a design
 * time environment.
 */
public class CafDesignTimeTagHandler extends TagHandler
{

    /**
      * Constructor. This tag does nothing.
      * 
      * @param config, not used.
      */
      public CafDesignTimeTagHandler(TagConfig config)
      {
        super(config);
      }

      /**
       * Leaves the parent untouched and never applies the next handler, so nothing nested inside
       * this tag is added to the component tree.
       */
      public void apply(FaceletContext ctx, UIComponent parent)
        throws IOException
      {
      }
}
