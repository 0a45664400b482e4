package com.talrero.caf.faces.component.gmap;

import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;

/**
 * The "key" facet of a {@link GMap}: includes the map script API for the key of its map.
 */
public class GMapKey extends UIOutput
{
   /**
    * Component type, the type {@link GMap#populateInitialComponents()} creates.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMapKey";

   public GMapKey()
   {
      // The renderer type is the same string as the component type.
      setRendererType(TYPE);
   }

   /**
    * The key of the map this facet belongs to; <code>null</code> outside a map.
    */
   public String getKey()
   {
      // Only the direct parent is checked, so the key is found only when this component is a facet
      // or child of the GMap itself.
      UIComponent parent = getParent();
      return (parent instanceof GMap) ? ((GMap) parent).getKey() : null;
   }
}
