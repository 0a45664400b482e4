package com.talrero.caf.faces.component.util;

import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * Simple class to contain a String ID and a map of UIComponents and shadow nodes.
 * Used by ComponentUtils for the shadow node cache.
 * 
 * @see ComponentUtils
 */
public class ShadowComponentMapCacheEntry {
  
    /**
     * Holds the id with its shadow node map; the map is stored as passed, not copied.
     */
    public String getComponentId() {
        return componentId;
    }

    public Map<UIComponent, ComponentUtils.ShadowComponentNode> getMap() {
        return map;
    }
    
    private String componentId;
    private Map<UIComponent, ComponentUtils.ShadowComponentNode> map;

    /**
     * Both values are fixed at construction because there are no setters.
     */
    public ShadowComponentMapCacheEntry(String componentId, Map<UIComponent, ComponentUtils.ShadowComponentNode> map) {
        this.componentId = componentId;
        this.map = map;
    }

    
}
