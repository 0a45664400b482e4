/*
 * Facelets tag handler for the search bar that prepares the refine-panel facet and registers the
 * legacy action attributes. Before the next handler runs, it takes the first child of the
 * component's "RFP" panel and installs it as the refinePanel facet, which
 * SearchBar.populateInitialComponents later moves back into "RFP". It also adds method rules for
 * the eight deprecated action attribute names.
 */
package com.talrero.caf.faces.component.search;

import com.sun.faces.facelets.tag.MethodRule;
import com.talrero.caf.faces.component.DynamicControlHandler;

import java.io.IOException;
import java.util.List;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.MetaRule;
import javax.faces.view.facelets.MetaRuleset;

public class SearchBarHandler extends DynamicControlHandler {
	
	/**
	 * The constructor
	 * @param config
	 */
	public SearchBarHandler(ComponentConfig config) {
		super(config);
	}

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.component.DynamicControlHandler#applyNextHandler(javax.faces.view.facelets.FaceletContext, javax.faces.component.UIComponent)
     */
    @Override
    public void applyNextHandler(FaceletContext ctx, UIComponent c)
    		throws IOException, FacesException, ELException {
    	// relocate the user provided fields into the (@link SearchBar#FACET_REFINE_PANEL) facet slot.
		UIComponent refineFieldPanel =  c.findComponent("RFP");
		// If there is no "RFP" panel or it has no children, no facet is set and the handler simply
		// delegates.
		if (refineFieldPanel != null) {
			List<UIComponent> children = refineFieldPanel.getChildren();
			if (!children.isEmpty()) {
				// move the fields into the facet.
				UIComponent originalFacet = children.get(0);
				FacesContext facesContext = ctx.getFacesContext();
				boolean processingEvents = facesContext.isProcessingEvents();
				// Event processing is suspended so that inserting the facet fires no component
				// events, and the prior flag is restored in finally.
				facesContext.setProcessingEvents(false);
				try {
					c.getFacets().put(SearchBar.FACET_REFINE_PANEL,
							originalFacet);
				} finally {
					facesContext.setProcessingEvents(processingEvents);
				}
			}
		}
    	// Runs after the relocation, so the component the next handler sees already carries the
    	// facet.
    	super.applyNextHandler(ctx, c);

    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.component.DynamicControlHandler#createMetaRuleset(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
	@Override
    protected MetaRuleset createMetaRuleset(Class type) {
    	MetaRuleset metaRuleset = super.createMetaRuleset(type);
    	// Each rule binds a tag attribute as a method expression with a String return type and no
    	// parameters; the eight names match the deprecated setters on SearchBar.
    	MetaRule metaRule = new MethodRule("buildQueryStringAction",
    			String.class, new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("clearFormAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("saveQueryAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("changeActiveSavedSearchAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("deleteSavedAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("updateSavedQueryAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("persistSearchOptionsAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
    	metaRule = new MethodRule("cancelSearchOptionsAction", String.class,
    			new Class[0]);
    	metaRuleset.addRule(metaRule);
		return metaRuleset;
    }

    
}
