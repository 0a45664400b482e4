/*
 * Builds a navigation menu entry whose children are a top-level link and a popup panel. The popup
 * holds a second-level list of the current page's children and a fallback text shown when there
 * are none. populateInitialComponents creates that tree once, with view-modification tracking off,
 * and then replays properties that arrived earlier. Each property setter and applyValueExpression
 * writes straight into the matching child when it exists; otherwise the value or expression is
 * parked in a deferred map keyed by PropertyKeys or by NavList's appNavBean key. Getters read that
 * map first, so pending values are visible before the children are built.
 */
package com.talrero.caf.faces.component.nav;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.panel.PopupPanel;
import com.talrero.caf.faces.component.table.html.DataList;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlOutputLink;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * First level list holding the link and popup panel for the sublist.
 * populateInitialComponents() creates the components and their initial properties;
 * properties set before the components exist are deferred until then.
 */
public class PopupMenus extends FirstLevelList implements IDynamicComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds values and expressions waiting for children that do not exist yet. It is transient, so
	 * it is null after deserialization. Writes go through getDeferredPropertiesMap, which
	 * recreates it, while getters test the field directly so a read never allocates a map.
	 */
	protected transient Map<Serializable, Object> _deferredPropertiesMap = new HashMap<Serializable, Object>();
	protected Map<Serializable, Object> getDeferredPropertiesMap() {
		if (_deferredPropertiesMap == null) {
			_deferredPropertiesMap = new HashMap<Serializable, Object>();
		}
		return _deferredPropertiesMap;
	}
	
	/**
	 * Names of the properties this component routes to its children. applyValueExpression compares
	 * incoming names against these constants' names, and applyDeferredProperties switches on them.
	 */
	enum PropertyKeys {
		emptyMsg, popupClass, sublistClass, sublistRowClasses, sublistSelectedRowClass, linkToplevel, hover, layout;
		/**
		 * Linear lookup that returns null for an unknown name, where valueOf would throw.
		 */
		public static PropertyKeys fromName(String name) {
			for (PropertyKeys c : PropertyKeys.values()) {
				if (c.name().equals(name)) {
					return c;
				}
			}
			return null;
		}
	}

	public PopupMenus() {
		super();
		// The child expressions built in populateInitialComponents (#{page.title}, #{page.url},
		// #{page.children}) resolve against this row variable, so it has to stay "page".
		setVar("page");
	}
	
    public void restoreState(FacesContext context, Object state) {
    	super.restoreState(context, state);
        // Reapply the restored value expressions to the child components
        PopupMenus.PropertyKeys[] values = PopupMenus.PropertyKeys.values();
        // Only this enum's names are walked, so an appNavBean expression is not reapplied here.
        // Keys with no restored expression pass null, which applyValueExpression ignores.
        for (PopupMenus.PropertyKeys key : values) {
            ValueExpression valueExpression = getValueExpression(key.toString());
            applyValueExpression(key.toString(), valueExpression);
        }
    }
    
    @Deprecated
    public void setValueBinding(String name, ValueBinding binding) {
    	super.setValueBinding(name, binding);
    	// The legacy binding is read back from the superclass as a ValueExpression, so both setter
    	// paths route to the children the same way.
    	final ValueExpression valueExpression = getValueExpression(name);
    	applyValueExpression(name, valueExpression);
    }
    
    public void setValueExpression(String name, ValueExpression binding) {
    	super.setValueExpression(name, binding);
    	applyValueExpression(name, binding);
    }
    
    /**
     * Routes a bound property to its child. Style and message keys hand the expression itself to a
     * child attribute, so it stays live. linkToplevel, hover and layout evaluate it once and call
     * the matching setter, ignoring a result of the wrong type. When the target child is missing,
     * the expression is stored under the same key and replayed later; names matching no key are
     * ignored.
     */
    protected void applyValueExpression(String name, ValueExpression binding) {
    	if (binding == null) {
    		return;
    	}
    	if (NavList.PropertyKeys.appNavBean.toString().equals(name)) {
    		// forward to the sublist
    		final SecondLevelList sublist = getSublist();
    		if (sublist != null) {
				sublist.setValueExpression(name, binding);
    		}
    		else {
				// The appNavBean key belongs to NavList, not this enum; applyDeferredProperties
				// handles it separately once the sublist exists.
				getDeferredPropertiesMap().put(NavList.PropertyKeys.appNavBean, binding);
    		}
    	}
    	else if (PropertyKeys.emptyMsg.toString().equals(name)) {
    		final UIOutput empty = getEmpty();
    		if (empty != null) {
    			empty.setValueExpression("value", binding);
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.emptyMsg, binding);
    		}
    	}
    	else if (PropertyKeys.popupClass.toString().equals(name)) {
    		final PopupPanel popup = getPopup();
    		if (popup != null) {
    			popup.setValueExpression("styleClass", binding);
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.popupClass, binding); 
    		}
    	}
    	else if (PropertyKeys.sublistClass.toString().equals(name)) {
    		final DataList sublist = getSublist();
    		if (sublist != null) {
    			sublist.setValueExpression("styleClass", binding);
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.sublistClass, binding);
    		}
    	}
    	else if (PropertyKeys.sublistRowClasses.toString().equals(name)) {
    		final DataList sublist = getSublist();
    		if (sublist != null) {
    			sublist.setValueExpression("rowClasses", binding);
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.sublistRowClasses, binding);
    		}
    	}
    	else if (PropertyKeys.sublistSelectedRowClass.toString().equals(name)) {
    		final DataList sublist = getSublist();
    		if (sublist != null) {
    			sublist.setValueExpression("selectedRowClass", binding);
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.sublistSelectedRowClass, binding);
    		}
    	}
    	else if (PropertyKeys.linkToplevel.toString().equals(name)) {
    		final HtmlOutputLink link = getLink();
    		if (link != null) {
    			// Evaluated now rather than kept, so a later change to the bound value reaches the
    			// link only when the expression is applied again, for example through
    			// restoreState.
    			final Object value = binding.getValue(getFacesContext().getELContext());
        		if (value instanceof Boolean) {
        			setLinkToplevel((Boolean)value);
        		}
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.linkToplevel, binding);
    		}
    	}
    	else if (PropertyKeys.hover.toString().equals(name)) {
    		final PopupPanel popup = getPopup();
    		final HtmlOutputLink link = getLink();
    		// Hover needs both children because the popup is given the link's id.
    		if (popup != null && link != null) {
    			final Object value = binding.getValue(getFacesContext().getELContext());
        		if (value instanceof Boolean) {
        			setHover((Boolean)value);
        		}
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.hover, binding);
    		}
    	}
    	else if (PropertyKeys.layout.toString().equals(name)) {
    		final PopupPanel popup = getPopup();
    		if (popup != null) {
    			final Object value = binding.getValue(getFacesContext().getELContext());
        		if (value instanceof String) {
        			setLayout((String)value);
        		}
    		}
    		else {
    			getDeferredPropertiesMap().put(PropertyKeys.layout, binding);
    		}
    	}
    }

    @Override
	public void setLayout(String value) {
    	super.setLayout(value);
		final PopupPanel popup = getPopup();
		if (popup != null) {
			// Worked cases: null, "" or "vertical" place the popup to the right of the link;
			// "horizontal" or any other value clears the position.
			if (ConvertUtils.isEmpty(value) || "vertical".equals(value)) {
				popup.setPosition("right");
			}
			else {
				popup.setPosition(null);
			}
		}
		else {
			// Replayed by applyDeferredProperties through setLayout again, so super.setLayout runs
			// a second time with the same value.
			getDeferredPropertiesMap().put(PropertyKeys.layout, value);
		}
	}

	@Override
	public void setAppNavBean(BaseAppNavBean value) {
		super.setAppNavBean(value);
		// forward to the sublist
		final SecondLevelList sublist = getSublist();
		if (sublist != null) {
			sublist.setAppNavBean(value);
		}
		else {
			// The bean goes under NavList's key, which applyDeferredProperties also processes, so
			// it is forwarded once the sublist exists.
			getDeferredPropertiesMap().put(NavList.PropertyKeys.appNavBean, value);
		}
	}

	/**
	 * Finds the top-level link as child 0 itself, or as the first HtmlOutputLink inside a UIColumn
	 * at child 0. Any other layout yields null, which makes the link-dependent setters defer.
	 */
	protected HtmlOutputLink getLink() {
        if (getChildCount() > 0) {
        	final UIComponent link = getChildren().get(0);
            if (link instanceof HtmlOutputLink) {
                return (HtmlOutputLink)link;
            }
            if (link instanceof UIColumn) {
            	final UIColumn column = (UIColumn)link;
                for (final Object child : column.getChildren()) {
                    if (child instanceof HtmlOutputLink) {
                        return (HtmlOutputLink)child;
                    }
                }
            }
        }
        return null;		
	}
	
	/**
	 * This looks for the popup directly under this component, where populateInitialComponents
	 * adds it, and otherwise inside a UIColumn at index 0.
	 */
	protected PopupPanel getPopup() {
        if (getChildCount() > 0) {
            for (final Object child : getChildren()) {
                if (child instanceof PopupPanel) {
                    return (PopupPanel)child;
                }
            }
        	// As in getLink, only index 0 is checked for a wrapping column.
        	final UIComponent link = getChildren().get(0);
            if (link instanceof UIColumn) {
            	final UIColumn column = (UIColumn)link;
                for (final Object child : column.getChildren()) {
                    if (child instanceof PopupPanel) {
                        return (PopupPanel)child;
                    }
                }
            }
        }
        return null;		
	}
	
	/**
	 * Null whenever the popup is missing, so every sublist property defers until
	 * populateInitialComponents adds the popup.
	 */
	protected SecondLevelList getSublist() {
		final PopupPanel popup = getPopup();
		if (popup != null) {
			for (final Object child : popup.getChildren()) {
				if (child instanceof SecondLevelList) {
					return (SecondLevelList)child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first popup child that is a UIOutput, or null without a popup, in which case
	 * emptyMsg is deferred.
	 */
	protected UIOutput getEmpty() {
		final PopupPanel popup = getPopup();
		if (popup != null) {
			for (final Object child : popup.getChildren()) {
				if (child instanceof UIOutput) {
					return (UIOutput)child;
				}
			}
		}
		return null;
		
	}

	public boolean isLinkToplevel() {
		// A deferred Boolean wins over the link's actual state, so the value reads correctly
		// before the children exist.
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.linkToplevel);
			if (object instanceof Boolean) {
				return (Boolean)object;
			}
		}
		final HtmlOutputLink link = getLink();
		// Once built, the flag is derived from whether the link has a value expression, which
		// setLinkToplevel adds or removes.
		return (link != null && link.getValueExpression("value") != null);
	}
	public void setLinkToplevel(boolean value) {
		final HtmlOutputLink link = getLink();
		if (link != null) {
			if (value) {
				ELContext elContext = getFacesContext().getELContext();
				ExpressionFactory expressionFactory = getFacesContext().getApplication().getExpressionFactory();
				// True binds the link target to the current row's url; false removes that binding.
				link.setValueExpression("value", 
						expressionFactory.createValueExpression(elContext, "#{page.url}", String.class)
					);
			}
			else {
				link.setValueExpression("value", null);
			}
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.linkToplevel, value);
		}
	}

	public boolean isHover() {
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.hover);
			if (object instanceof Boolean) {
				return (Boolean)object;
			}
		}
		final PopupPanel popup = getPopup();
		// A popup with any hover id counts as hover enabled.
		return popup != null && popup.getHover() != null;
	}
	public void setHover(boolean value) {
		final PopupPanel popup = getPopup();
		final HtmlOutputLink link = getLink();
		if (popup != null && link != null) {
			if (value) {
				// The popup receives the link's id, the same "link" id that
				// populateInitialComponents passes to setFor.
				popup.setHover(link.getId());
			}
			else {
				popup.setHover(null);
			}
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.hover, value);
		}
	}
	
	public String getEmptyMsg() {
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.emptyMsg);
			if (object instanceof String) {
				return (String)object;
			}
		}
		final UIOutput empty = getEmpty();
		// Without the fallback component the message reads as a single non-breaking space rather
		// than null.
		return (empty != null) ? (String)empty.getValue() : "\u00A0";
	}
	public void setEmptyMsg(String value) {
		final UIOutput empty = getEmpty();
		if (empty != null) {
			empty.setValue(value);
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.emptyMsg, value);
		}
	}
	
	public String getPopupClass() {
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.popupClass);
			if (object instanceof String) {
				return (String)object;
			}
		}
		final PopupPanel popup = getPopup();
		// Read and written through the attribute map under "styleClass", the same key
		// applyValueExpression binds for popupClass.
		return popup != null ? (String)popup.getAttributes().get("styleClass") : null;
	}
	public void setPopupClass(String value) {
		final PopupPanel popup = getPopup();
		if (popup != null) {
			popup.getAttributes().put("styleClass", value);
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.popupClass, value);
		}
	}
	
	public String getSublistClass() {
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.sublistClass);
			if (object instanceof String) {
				return (String)object;
			}
		}
		final DataList sublist = getSublist();
		return sublist != null ? sublist.getStyleClass() : null;
	}
	public void setSublistClass(String value) {
		final DataList sublist = getSublist();
		if (sublist != null) {
			sublist.setStyleClass(value);
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.sublistClass, value);
		}
	}
	
	public String getSublistRowClasses() {
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.sublistRowClasses);
			if (object instanceof String) {
				return (String)object;
			}
		}
		final DataList sublist = getSublist();
		return sublist != null ? sublist.getRowClasses() : null;
	}
	public void setSublistRowClasses(String value) {
		final DataList sublist = getSublist();
		if (sublist != null) {
			sublist.setRowClasses(value);
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.sublistRowClasses, value);
		}
	}

	public String getSublistSelectedRowClass() {
		if (_deferredPropertiesMap != null) {
			final Object object = _deferredPropertiesMap.get(PropertyKeys.sublistSelectedRowClass);
			if (object instanceof String) {
				return (String)object;
			}
		}
		final DataList sublist = getSublist();
		return sublist != null ? sublist.getSelectedRowClass() : null;
	}
	public void setSublistSelectedRowClass(String value) {
		final DataList sublist = getSublist();
		if (sublist != null) {
			sublist.setSelectedRowClass(value);
		}
		else {
			getDeferredPropertiesMap().put(PropertyKeys.sublistSelectedRowClass, value);
		}
	}

	@Override
	public void populateInitialComponents() {
	    // Builds the children only when there are none, so an already populated tree is kept;
	    // deferred properties are flushed on every call either way.
	    if (getChildCount() == 0) {
	    	final FacesContext facesContext = getFacesContext();
	    	final ELContext elContext = facesContext.getELContext();
	    	final ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
			// Mojarra's StateContext records programmatic child additions as view modifications.
			// Tracking is switched off while these fixed children are built so they are not
			// recorded, and the finally block restores the previous setting even if creation
			// throws.
			final StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			final boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try {
				stateCtx.setTrackViewModifications(false);
		
				final UIComponent link = facesContext.getApplication().createComponent(facesContext, HtmlOutputLink.COMPONENT_TYPE, "com.talrero.caf.faces.Link");
				link.setId("link");
				link.setValueExpression("label", 
						expressionFactory.createValueExpression(elContext, "#{page.title}", String.class)
					);
				final PopupPanel popup = (PopupPanel)facesContext.getApplication().createComponent(facesContext, "com.talrero.caf.faces.panel.PopupPanel", "com.talrero.caf.faces.panel.PopupPanel");
				popup.setId("popup");
				// Ties the popup to the link by id, so this must match the id set on the link
				// above.
				popup.setFor("link");
				popup.setPosition("right");
		
				final SecondLevelList list = new SecondLevelList();
				list.setId("subpage");
				// Each row exposes a child page as "subpage", the name the sublink expressions
				// use.
				list.setVar("subpage");
				list.setValueExpression("value", 
						expressionFactory.createValueExpression(elContext, "#{page.children}", Object.class)
					);
				popup.getChildren().add(list);
				
				final UIComponent sublink = facesContext.getApplication().createComponent(facesContext, HtmlOutputLink.COMPONENT_TYPE, "com.talrero.caf.faces.Link");
				sublink.setId("sublink");
				sublink.setValueExpression("value", 
						expressionFactory.createValueExpression(elContext, "#{subpage.url}", String.class)
					);
			
				sublink.setValueExpression("label", 
						expressionFactory.createValueExpression(elContext, "#{subpage.title}", String.class)
					);
				list.getChildren().add(sublink);
		
				final UIComponent empty = facesContext.getApplication().createComponent(facesContext, HtmlOutputText.COMPONENT_TYPE, "com.talrero.caf.faces.Text");
				empty.setId("empty");
				// Shown only when the current page has no children, that is, when the sublist has
				// no rows.
				empty.setValueExpression("rendered", 
						expressionFactory.createValueExpression(elContext, "#{empty page.children}", Boolean.class)
					);
				empty.getAttributes().put("styleClass", "caf-empty");
				popup.getChildren().add(empty);
		
				// Link first, popup second: getLink looks only at child 0, so this order is
				// required.
				getChildren().add(link);
				getChildren().add(popup);
			}
			finally {
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
			
	    	// The superclass hook runs after the children exist and after tracking is restored.
	    	super.populateInitialComponents();
	    }

    	// Runs on every call, so properties deferred after an earlier population are also flushed.
    	applyDeferredProperties();
	}

    protected void applyDeferredProperties() {
    	final Map<Serializable, Object> propMap = _deferredPropertiesMap;
    	if (propMap != null && !propMap.isEmpty()) {
    		// Iterates a copy because each entry is removed and a setter whose child is still
    		// missing puts it back, which would change the map during iteration.
    		final Set<Serializable> keySet = new HashSet<Serializable>(propMap.keySet());
    		for (final Serializable key : keySet) {
    			// Only this enum's keys and NavList's appNavBean key are handled; any other key
    			// stays in the map.
    			if (key instanceof PopupMenus.PropertyKeys || NavList.PropertyKeys.appNavBean.equals(key)) {
	    			final Object value = propMap.remove(key);
	    			// Deferred expressions go back through applyValueExpression and plain values
	    			// through the matching setter. Each cast relies on the type the storing setter
	    			// used.
	    			if (value instanceof ValueExpression) {
	    			applyValueExpression(key.toString(), (ValueExpression)value);
	    			}
	    			else if (NavList.PropertyKeys.appNavBean.equals(key)) {
	    				setAppNavBean((BaseAppNavBean)value);
	    			}
	    			else {
	    				switch ((PopupMenus.PropertyKeys)key) {
		    				case emptyMsg:
		    					setEmptyMsg((String)value);
		    					break;
		    				case hover:
		    					setHover((Boolean)value);
		    					break;
		    				case layout:
		    					setLayout((String)value);
		    					break;
		    				case popupClass:
		    					setPopupClass((String)value);
		    					break;
		    				case sublistClass:
		    					setSublistClass((String)value);
		    					break;
		    				case sublistRowClasses:
		    					setSublistRowClasses((String)value);
		    					break;
		    				case sublistSelectedRowClass:
		    					setSublistSelectedRowClass((String)value);
		    					break;
		    				case linkToplevel:
		    					setLinkToplevel((Boolean)value);
		    					break;
	    				}
	    			}
    			}
    		}
    	}
    }

}
