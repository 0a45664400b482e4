/*
 * Extends the portlet-include rendering by adding a portletType entry to the parameter map that is
 * passed to the portlet provider. When the component gives no type, a fixed label is used instead.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.component.portlet.PortletEmbed;

import java.util.Map;

import javax.faces.component.UIComponent;

public class PortletEmbedRenderer extends PortletIncludeRenderer {
    
    private static final String DEFAULT_VALUE = "Discussion Forum";
    
    protected Map<String,Object> getParameters(UIComponent component){
        
        Map<String,Object> map = super.getParameters(component);
        
        PortletEmbed portletComp = (PortletEmbed)component;
        
        String portletType = portletComp.getPortletType();
        
        // Null and empty strings both fall back to DEFAULT_VALUE, so the map always holds a
        // non-empty portletType.
        if (portletType == null || portletType.length()<1){
            portletType = DEFAULT_VALUE;
        }
        map.put("portletType",portletType);
        
        return map;
    }
    
}
