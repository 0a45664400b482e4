package com.talrero.caf.faces.component.nav;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.panel.BaseHideablePanel;
import com.talrero.caf.faces.component.panel.BlockPanel;
import com.talrero.caf.faces.component.table.html.DataList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlOutputLink;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * The ToggleMenus component provides a 2-tier menu hierarchy built from a BaseAppNavBean.
 * The top-level list shows the pages as links; the panel with the child pages of a
 * top-level page is only visible while that page is selected.
 * 
 * <p>This component manages its own children.</p>
 * 
 * <p>The component has the following properties:</p>
 *
 * <table class="property-list">
 * <tbody>
 * <tr><td class="property-name">Name 
 *     </td><td class="property-role">role
 *     </td><td class="property-class">class.name
 *     </td><td class="property-desc">description
 *     </td></tr>
 *
 * <tr><td>appNavBean</td><td>in</td><td>BaseAppNavBean</td>
 *     <td>navigation bean for the page to display
 *     </td></tr>
 * 
 * <tr><td>linkToplevel</td><td>in</td><td>value expression</td>
 *     <td>Activate the toplevel links, so clicking a link will show the corresponding page.
 *     </td></tr>
 * 
 * <tr><td>hover</td><td>in</td><td>value expression</td>
 *     <td>Switch menus on mouseover instead of clicking on the toplevel links.
 *     </td></tr>
 * 
 * <tr><td>styleClass</td><td>in</td><td>class list</td>
 *     <td>CSS style class for the top-level list.
 *     </td></tr>
 * 
 * <tr><td>style</td><td>in</td><td>CSS style codes</td>
 *     <td>CSS style for the top-level list
 *     </td></tr>
 * 
 * <tr><td>layout</td><td>in</td><td>String</td>
 *     <td>Specifies how to configure the top-level list and the sub-list.
 *     </td></tr>
 * 
 * <tr><td>marker</td><td>in</td><td>String</td>
 *     <td>separator marker to use between top-level items when using <code>horizontal-separated</code> layout
 *     </td></tr>
 *
 * <tr><td>selectedRowClass</td><td>in</td><td>class list</td>
 *     <td>Specifies the CSS class to associate with the selected main list row. 
 *     </td></tr>
 *
 * <tr><td>sublistClass</td><td>in</td><td>class list</td>
 *     <td>Specifies the CSS class to associate with the sub-list. 
 *     </td></tr>
 *
 * <tr><td>sublistRowClasses</td><td>in</td><td>List of comma-delimited CSS
 *     class names</td>
 *     <td>The value specifies a list of CSS class names separated by
 *     commas. Specifies the CSS classes to be used for each row of the sub-list.
 *     </td></tr>
 *
 * <tr><td>sublistSelectedRowClass</td><td>in</td><td>class list</td>
 *     <td>Specifies the CSS class to associate with the selected sub-list row. 
 *     </td></tr>
 *
 * <tr><td>subpanelClass</td><td>in</td><td>class list</td>
 *     <td>Specifies the CSS class to associate with the panel surrounding the sub-list.
 *     </td></tr>
 * </tbody>
 * </table>
 */
public class ToggleMenus extends BlockPanel
	implements IDynamicComponent, NamingContainer
{
    /**
     * The map is transient, so queued values are not kept across state saving. restoreState
     * rebuilds the child bindings from the stored value expressions instead.
     */
    protected transient Map<Serializable,Object> _deferredPropertiesMap = 
       new HashMap<Serializable,Object>();

    /**
     * Returns a Map of properties
     * @return a Map of properties keyed on the PropertyKeys key
     */
    protected Map<Serializable,Object> getDeferredPropertiesMap()
    {
    	// The transient field can be null after deserialization, so it is created again on first
    	// use.
    	if(_deferredPropertiesMap == null)
    		_deferredPropertiesMap = new HashMap<Serializable, Object>();
        return _deferredPropertiesMap;
    } 
	
    enum PropertyKeys {
    	appNavBean,
    	styleClass,
    	style,
    	rowClasses,
    	selectedRowClass,
    	customRowClass,
    	sublistClass,
    	sublistRowClasses,
    	sublistSelectedRowClass,
    	layout,
    	marker,
    	emptyMsg,
    	subpanelClass,
    	hover,
    	linkToplevel;
    	
    	/**
    	 * An unknown name gives null here, whereas PropertyKeys.valueOf would throw
    	 * IllegalArgumentException.
    	 */
    	public static PropertyKeys fromName(String name) {
    		for(PropertyKeys c:PropertyKeys.values()) {
    			if(c.name().equals(name)) {
    				return c;
    			}
    		}
    		return null;
    	}
    }

    @Override
    public void restoreState(FacesContext context, Object state)
    {
        // For dynamic UI components, we need to push the current component on the EL stack before the
    	// attributes are restored, and we need to pop it after calling super.restoreState()
        try  {
            pushComponentToEL(context, this);
            super.restoreState(context, state);
        }
        finally {
            popComponentFromEL(context);
        }

    	// After restore, every stored expression is forwarded to the children again. Keys with no
    	// expression are skipped.
    	PropertyKeys values[] = PropertyKeys.values();
    	for(PropertyKeys key:values) {
	        ValueExpression valueExpression = getValueExpression(key.toString());
	        if(valueExpression != null)
	    		applyValueExpression(key.toString(), valueExpression);
    	}
    }

	@Override
	public void setValueExpression(String name, ValueExpression binding) {
	    super.setValueExpression(name, binding);
    	applyValueExpression(name,binding);
	}

	protected void applyValueExpression(String name,ValueExpression binding) {
	    // appNavBean goes to all three lists. Only a missing top list causes it to be queued; when
	    // that happens the main list and sub-list are absent as well, since both hang off the
	    // children.
	    if(PropertyKeys.appNavBean.toString().equals(name)) {
	    	DataList list = getTopList();
	    	if(list != null) {
	    		list.setValueExpression(name, binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.appNavBean,binding);
	    	}
	    	list = getMainList();
	    	if(list != null) {
	    		list.setValueExpression(name, binding);
	    	}
	    	list = getSubList();
	    	if(list != null) {
	    		list.setValueExpression(name, binding);
	    	}
	    } else if(PropertyKeys.styleClass.toString().equals(name)) {
	    	DataList top = getTopList();
	    	if(top != null) {
	    		top.setValueExpression("styleClass", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.styleClass,binding);
	    	}
	    } else if(PropertyKeys.style.toString().equals(name)) {
	    	DataList top = getTopList();
	    	if(top != null) {
	    		top.setValueExpression("style", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.style,binding);
	    	}
	    	
	    } else if(PropertyKeys.rowClasses.toString().equals(name)) {
	    	DataList top = getTopList();
	    	if(top != null) {
	    		top.setValueExpression("rowClasses", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.rowClasses,binding);
	    	}
	    	
	    } else if(PropertyKeys.selectedRowClass.toString().equals(name)) {
	    	DataList top = getTopList();
	    	if(top != null) {
	    		top.setValueExpression("selectedRowClass", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.selectedRowClass,binding);
	    	}

	    } else if(PropertyKeys.customRowClass.toString().equals(name)) {
	    	DataList top = getTopList();
	    	if(top != null) {
	    		top.setValueExpression("customRowClass", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.customRowClass,binding);
	    	}
	    	
	    } else if(PropertyKeys.emptyMsg.toString().equals(name)) {
	    	UIOutput temp = getEmpty();
	    	if(temp != null) {
	    		temp.setValueExpression("value", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.emptyMsg,binding);
	    	}
	    	
	    } else if(PropertyKeys.subpanelClass.toString().equals(name)) {
	    	SecondLevelPanel temp = getSubPanel();
	    	if(temp != null) {
	    		temp.setValueExpression("styleClass", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.subpanelClass,binding);
	    	}

	    } else if(PropertyKeys.sublistClass.toString().equals(name)) {
	    	DataList temp = getSubList();
	    	if(temp != null) {
	    		temp.setValueExpression("styleClass", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.sublistClass,binding);
	    	}
	    	
	    } else if(PropertyKeys.sublistRowClasses.toString().equals(name)) {
	    	DataList temp = getSubList();
	    	if(temp != null) {
	    		temp.setValueExpression("rowClasses", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.sublistRowClasses,binding);
	    	}

	    } else if(PropertyKeys.sublistSelectedRowClass.toString().equals(name)) {
	    	DataList temp = getSubList();
	    	if(temp != null) {
	    		temp.setValueExpression("selectedRowClass", binding);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.sublistSelectedRowClass,binding);
	    	}
	    	
	    } else if(PropertyKeys.linkToplevel.toString().equals(name)) {
	    	HtmlOutputLink temp = getLink();
	    	if(temp != null) {
	    		// linkToplevel is evaluated once, and its current value is applied; it does not
	    		// stay a live expression on the link. A value that is not a Boolean is ignored.
	    		Object value = binding.getValue(getFacesContext().getELContext());
	    		if(value instanceof Boolean)
	    			setLinkToplevel(((Boolean)value).booleanValue());
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.linkToplevel,binding);
	    	}
	    	
	    } else if(PropertyKeys.hover.toString().equals(name)) {
	    	HtmlOutputLink temp = getLink();
	    	if(temp != null) {
	    		// Like linkToplevel, hover is evaluated once at this point. A value that is not a
	    		// Boolean leaves the onmouseover script unchanged.
	    		Object value = binding.getValue(getFacesContext().getELContext());
	    		if(value instanceof Boolean)
	    			setHover(((Boolean)value).booleanValue());
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.hover,binding);
	    	}
	    	
	    } else if(PropertyKeys.marker.toString().equals(name)) {
	    	DataList temp = getTopList();
	    	if(temp != null) {
	    		// The marker is evaluated once and copied as a plain String. A value that is not a
	    		// String is ignored.
	    		Object value = binding.getValue(getFacesContext().getELContext());
	    		if(value instanceof String)
	    			setMarker((String)value);
	    	} else {
		    	getDeferredPropertiesMap().
				put(PropertyKeys.marker,binding);
	    	}
	    	
	    }
	}

	@Override
	@Deprecated
	public void setValueBinding(String name,ValueBinding binding)
	{
		super.setValueBinding(name, binding);
    	ValueExpression valueExpression = getValueExpression(name);
    	applyValueExpression(name,valueExpression);
	}   
    
	/**
	 * This returns null because the style lives on the top list, or in the deferred map until the
	 * top list exists.
	 */
	public String getStyle() {
		return null;
	}

	@Override
	public void setStyle(String style) {
    	DataList top = getTopList();
    	if(top != null) {
    		top.setStyle(style);
    	} else {
	    	getDeferredPropertiesMap().
			put(PropertyKeys.style,style);
    	}
	}

	public String getStyleClass() {
		return null;
	}

	@Override
	public void setStyleClass(String style) {
    	DataList top = getTopList();
    	if(top != null) {
    		top.setStyleClass(style);
    	} else {
	    	getDeferredPropertiesMap().
			put(PropertyKeys.styleClass,style);
    	}		
	}

	/**
	 * @return row CSS classes of the top-level list
	 */
	public String getRowClasses() {
		// A queued String takes precedence over the child's value. Once applyDeferredProperties
		// removes it, the value is read from the top list.
		if(_deferredPropertiesMap != null)
			{
				Object o = _deferredPropertiesMap.get(PropertyKeys.rowClasses);
				if(o instanceof String)
					return (String)o;
			}

    	DataList top = getTopList();
    	return (top != null)?top.getRowClasses():null;
	}

	public void setRowClasses(String classes) {
		DataList top = getTopList();
		if(top != null) {
			top.setRowClasses(classes);
		}
		else {
			getDeferredPropertiesMap().
			put(PropertyKeys.rowClasses,classes);
		}
	}

	/**
	 * @return CSS class for the selected row of the top-level list
	 */
	public String getSelectedRowClass() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.selectedRowClass);
			if(o instanceof String)
				return (String)o;
		}
		DataList top = getTopList();
		return (top != null)?top.getSelectedRowClass():null;
	}

	public void setSelectedRowClass(String selectedRowClass) {
		DataList top = getTopList();
		if(top != null) {
			top.setSelectedRowClass(selectedRowClass); 
		}
		else {
			getDeferredPropertiesMap().
			put(PropertyKeys.selectedRowClass,selectedRowClass);
		}
	}
 
	/**
	 * @return custom CSS class for top-level list
	 */
	public String getCustomRowClass() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.customRowClass);
			if(o instanceof String)
				return (String)o;
		}
		DataList top = getTopList();
		return (top != null)?
			(String)top.getAttributes().get("customRowClass"):
				null;
	}

	public void setCustomRowClass(String customRowClass) {
		DataList top = getTopList();
		if(top != null) {
			top.getAttributes().put("customRowClass",customRowClass); 
		}
		else {
			getDeferredPropertiesMap().
			put(PropertyKeys.customRowClass,customRowClass);
		}
	}

	/**
	 * @return Layout for top-level list
	 */
	public String getLayout() {

		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.layout);
			if(o instanceof String)
				return (String)o;
		}
		DataList top = getTopList();
		return (top != null)?
			top.getLayout():
				null;
	}

	/**
	 * @param layout
	 * Sets layout for top-level list and sub-list
	 */
	public void setLayout(String layout) {
		DataList list = getTopList();
		if(list != null) {
			list.setLayout(layout); 
		} else {
			getDeferredPropertiesMap().
			put(PropertyKeys.layout,layout);
		}
		
		// The layout goes to the sub-list only if the sub-list already exists. For the sub-list it
		// is never queued, so after a later build the sub-list keeps the "horizontal-separated"
		// layout set in populateInitialComponents.
		list = getSubList();
		if(list != null) {
			list.setLayout(layout); 
		} 
	}

	/**
	 * @return the marker used to separate horizontal toplevel menu items
	 */
	public String getMarker() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.marker);
			if(o instanceof String)
				return (String)o;
		}
		DataList top = getTopList();
		return (top != null)?
			top.getMarker():
				null;
	}

	/**
	 * @param marker
	 * Sets the marker used to separate horizontal toplevel menu items
	 */
	public void setMarker(String marker) {
		DataList list = getTopList();
		if(list != null) {
			list.setMarker(marker); 
		} else {
			getDeferredPropertiesMap().
			put(PropertyKeys.marker,marker);
		}

		// As with the layout, the sub-list gets the marker only when it already exists.
		list = getSubList();
		if(list != null) {
			list.setMarker(marker); 
		} 

	}

	/**
	 * @return the top-level list
	 */
	protected FirstLevelList getTopList() {
		// The top list must stay at child index 0 and the main list at index 1, because
		// populateInitialComponents adds them in that order. Any other child at index 0 makes this
		// cast throw. With no children, null is returned, and callers then queue values in the
		// deferred map.
		return (getChildCount() < 1)?null:(FirstLevelList)getChildren().get(0);
	}
	
	/**
	 * @return the main popup list
	 */
	protected FirstLevelList getMainList() {
		return (getChildCount() < 2)?null:(FirstLevelList)getChildren().get(1);
	}
	
	/**
	 * @return the toplevel link
	 */
	protected HtmlOutputLink getLink() {
		// The link is either the top list's first child or the first child of that child when it
		// is a UIColumn. populateInitialComponents adds it directly.
		FirstLevelList top = getTopList();
		if(top != null && top.getChildCount() > 0) {
			UIComponent c = top.getChildren().get(0);
			if(c instanceof UIColumn)
				if(((UIColumn)c).getChildCount() > 0) {
					c = ((UIColumn)c).getChildren().get(0);
				}
			if(c instanceof HtmlOutputLink)
				return (HtmlOutputLink)c;
		}
		return null;
	}

	/**
	 * @return the sub popup panel
	 */
	protected SecondLevelPanel getSubPanel() {
		// The sub-panel is looked up under the main list, not the top list.
		FirstLevelList mainList = getMainList();
		if(mainList != null && mainList.getChildCount() > 0) {
			UIComponent c = mainList.getChildren().get(0);
			if(c instanceof UIColumn)
				if(((UIColumn)c).getChildCount() > 0) {
					c = ((UIColumn)c).getChildren().get(0);
				}
			if(c instanceof SecondLevelPanel)
				return (SecondLevelPanel)c;
		}
		return null;
	}
	
	/**
	 * @return the sub popup list
	 */
	protected SecondLevelList getSubList() {
		SecondLevelPanel subPanel = getSubPanel();
		if( subPanel != null) {
			// The first SecondLevelList among the panel's children is returned. It is the sub-list
			// added in populateInitialComponents.
			for(Object c:subPanel.getChildren()) {
				if(c instanceof SecondLevelList)
					return (SecondLevelList)c;
			}
		}
		return null;
	}

	/**
	 * @return the 'empty' component shown when there are no child menu items
	 */
	protected UIOutput getEmpty() {
		SecondLevelPanel subPanel = getSubPanel();
		if( subPanel != null) {
			// The first UIOutput child of the panel is returned. This is taken to be the "empty"
			// text added after the sub-list.
			for(Object c:subPanel.getChildren()) {
				if(c instanceof UIOutput)
					return (UIOutput)c;
			}
		}
		return null;
	}

	/**
	 * @return the appNavBean of the page to display
	 */
	public BaseAppNavBean getAppNavBean()
	{
	    // If no bean was set, this falls back to #{activePageBean.appNavBean} and evaluates it on
	    // each call.
	    BaseAppNavBean value = 
		    (BaseAppNavBean)getStateHelper().eval(PropertyKeys.appNavBean, null);
	    if(value == null) {
	        ELContext elContext = getFacesContext().getELContext();
	        ExpressionFactory expressionFactory = getFacesContext().getApplication().getExpressionFactory();
	        ValueExpression ve = expressionFactory.createValueExpression(elContext, "#{activePageBean.appNavBean}", BaseAppNavBean.class);
	        value = (BaseAppNavBean)ve.getValue(elContext);
	    }
	    
	    return value;        
	}

	/**
	 * @param appNavBean - the appNavBean of the page to display
	 */
	public void setAppNavBean(BaseAppNavBean appNavBean)
	{
		// The bean is kept in the state helper, so getAppNavBean returns it directly, and it is
		// also pushed to the child lists.
		getStateHelper().put(PropertyKeys.appNavBean, appNavBean);
	    NavList list = getTopList();
		if(list != null) {
			list.setAppNavBean(appNavBean); 
		} else {
			getDeferredPropertiesMap().
				put(PropertyKeys.appNavBean,appNavBean);
		}
		
		list = getMainList();
		if(list != null) {
			list.setAppNavBean(appNavBean); 
		}

		list = getSubList();
		if(list != null) {
			list.setAppNavBean(appNavBean); 
		}

	}

	/**
	 * @return <code>true</code> if the top-level links can be clicked on to show the corresponding page
	 */
	public boolean isLinkToplevel() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.linkToplevel);
			if(o instanceof Boolean)
				return ((Boolean)o).booleanValue();
		}
		HtmlOutputLink top = getLink();
		// linkToplevel counts as on exactly when the link has a "value" expression, which
		// setLinkToplevel installs or clears.
		return top != null && top.getValueExpression("value") != null;
	}

	/**
	 * @param b - if <code>true</code>, clicking top-level links will show the corresponding page
	 */
	public void setLinkToplevel(boolean b) {
		HtmlOutputLink top = getLink();
		if(top != null) {
			if(b) {
				ELContext elContext = getFacesContext().getELContext();
				ExpressionFactory expressionFactory = getFacesContext().getApplication().getExpressionFactory();
				// #{page.url} relies on the top list's var being "page", as set in
				// populateInitialComponents.
				top.setValueExpression("value",  expressionFactory.createValueExpression(elContext, "#{page.url}",String.class));
			} else {
				top.setValueExpression("value",  null);			
			}
		} else {
			getDeferredPropertiesMap().
				put(PropertyKeys.linkToplevel,b);
		}
	}

	/**
	 * @return <code>true</code> if the popup sublists are shown on mouse over (instead of with a click)
	 */
	public boolean isHover() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.hover);
			if(o instanceof Boolean)
				return ((Boolean)o).booleanValue();
		}
		HtmlOutputLink top = getLink();
		// hover counts as on exactly when the link has an onmouseover script, which setHover
		// installs or clears.
		return top != null && top.getOnmouseover() != null;
	}

	/**
	 * @param b - if <code>true</code>, the sub menus will be shown as the mouse moves over the top-level items
	 */
	public void setHover(boolean b) {
		HtmlOutputLink top = getLink();
		if(top != null) {
			if(b) {
				top.setOnmouseover("CAF.ToggleMenus.hover(this.id);");
			} else {
				top.setOnmouseover(null);			
			}
		} else {
			getDeferredPropertiesMap().
				put(PropertyKeys.hover,b);
		}
	}

	/**
	 * @return the message to show if the there are no child pages
	 */
	public String getEmptyMsg() {

		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.emptyMsg);
			if(o instanceof String)
				return (String)o;
		}
		UIOutput empty = getEmpty();
		// The cast assumes the empty text holds a String. setEmptyMsg only ever stores a String.
		return (empty != null)?
			(String)empty.getValue():
				null;
	}

	/**
	 * @param msg - the message to show if the there are no child pages
	 */
	public void setEmptyMsg(String msg) {
		UIOutput empty = getEmpty();
		if(empty != null) {
			empty.setValue(msg); 
		} 
		else {
			getDeferredPropertiesMap().put(PropertyKeys.emptyMsg,msg);
		}
	}

	/**
	 * @return CSS class of the panel around the sublist
	 */
	public String getSubpanelClass() {

		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.subpanelClass);
			if(o instanceof String)
				return (String)o;
		}
		SecondLevelPanel subPanel = getSubPanel();
		return (subPanel != null)?
			(String)subPanel.getAttributes().get("styleClass"):
				null;
	}

	/**
	 * @param styleClass - CSS class for the panel around the sublist
	 */
	public void setSubpanelClass(String styleClass) {
		SecondLevelPanel subPanel = getSubPanel();
		if(subPanel != null) {
			// The class is written to the attributes map because the panel is reached only as a
			// SecondLevelPanel.
			subPanel.getAttributes().put("styleClass", styleClass);
		}
		else {
			getDeferredPropertiesMap().
				put(PropertyKeys.subpanelClass,styleClass);
		}
	}

	/**
	 * @return CSS class of the sublist
	 */
	public String getSublistClass() {

		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.sublistClass);
			if(o instanceof String)
				return (String)o;
		}
		DataList subList = getSubList();
		return (subList != null)?
			subList.getStyleClass():
				null;
	}

	/**
	 * @param styleClass - CSS class of the sublist
	 */
	public void setSublistClass(String styleClass) {
		DataList subList = getSubList();
		if(subList != null) {
			subList.setStyleClass(styleClass); 
		} 
		else {
			getDeferredPropertiesMap().
				put(PropertyKeys.sublistClass,styleClass);
		}
	}

	/**
	 * @return CSS class for each row in the sublist
	 */
	public String getSublistRowClasses() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.sublistRowClasses);
			if(o instanceof String)
				return (String)o;
		}
		DataList temp = getSubList();
		return (temp != null)?temp.getRowClasses():null;
	}

	public void setSublistRowClasses(String classes) {
		DataList temp = getSubList();
		if(temp != null) {
			temp.setRowClasses(classes);
		}
		else {
			getDeferredPropertiesMap().
				put(PropertyKeys.sublistRowClasses,classes);
		}
	}

	/**
	 * @return CSS class for selected row in the sublist
	 */
	public String getSublistSelectedRowClass() {
		if(_deferredPropertiesMap != null)
		{
			Object o = _deferredPropertiesMap.get(PropertyKeys.sublistSelectedRowClass);
			if(o instanceof String)
				return (String)o;
		}
		DataList temp = getSubList();
		return (temp != null)?temp.getSelectedRowClass():null;
	}

	public void setSublistSelectedRowClass(String selectedRowClass) {
		DataList temp = getSubList();
		if(temp != null) {
			temp.setSelectedRowClass(selectedRowClass); 
		}
		else {
			getDeferredPropertiesMap().
				put(PropertyKeys.sublistSelectedRowClass,selectedRowClass);
		}
	}


	/** Child panel, placed under the main menu item. */
	public static class SecondLevelPanel
	extends BaseHideablePanel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Visible only while the enclosing list row is selected.
		 */
		@Override
		public boolean isVisible()
		{
			// Visibility follows the selection state of the enclosing DataList, which is either the
			// parent or, when the panel sits in a UIColumn, the parent of that column.
			UIComponent parent = getParent();
			if(parent instanceof UIColumn)
				parent = parent.getParent();
			DataList toplevel = (DataList) parent;
			return toplevel.isSelected();
		}
	}

	@Override
	public void populateInitialComponents() {
		// Children are built only the first time. When the view is restored they already exist,
		// and only the deferred properties are applied.
		if(getChildCount() == 0)
		{
			// create new components and add them to the children
			// the first time the component is created
			
			FacesContext facesContext = getFacesContext();
			ELContext elContext = facesContext.getELContext();
	        ExpressionFactory expressionFactory = 
	        	facesContext.getApplication().getExpressionFactory();
	            
	        // don't track view modifications while the initial children are built;
	        // the original setting is restored afterwards
	        StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
	        boolean originalTrackViewModifications;
	        originalTrackViewModifications = stateCtx.trackViewModifications();
	        try {
	        	// The finally block restores the saved setting even if creating a child throws.
	        	stateCtx.setTrackViewModifications(false);
	    		FirstLevelList top = new FirstLevelList();
	    		top.setId("top");
	    		top.setLayout("horizontal-separated");
	    		// Both lists use the var "page", so the #{page...} expressions on the link,
	    		// sub-list and empty text resolve against the current row.
	    		top.setVar("page");

	    		HtmlOutputLink toplink = (HtmlOutputLink)facesContext.getApplication().
		        	createComponent(facesContext,  "javax.faces.HtmlOutputLink", "com.talrero.caf.faces.Link");
	    		toplink.setId("link");
	    		toplink.setValueExpression("label", expressionFactory.createValueExpression(elContext, "#{page.title}", String.class));       	
	    		// The link always gets this onclick script. setHover only adds or removes
	    		// onmouseover.
	    		toplink.setOnclick("CAF.ToggleMenus.go(this.id);");
		        top.getChildren().add(toplink);

	    		FirstLevelList main = new FirstLevelList();
	    		main.setId("page");
	    		main.setRendererType("com.talrero.caf.faces.list.Raw");
	    		main.setVar("page");
	    		
	    		SecondLevelPanel popup= new SecondLevelPanel();
	    		popup.setId("panel");
	    		// The stored flag starts out false, but isVisible in SecondLevelPanel ignores it
	    		// and uses the selection state of the list instead.
	    		popup.setVisible(false);
	    		main.getChildren().add(popup);

	    		SecondLevelList popsub = new SecondLevelList();
	    		popsub.setId("sublist");
	    		popsub.setLayout("horizontal-separated");
	    		popsub.setVar("subpage");
	    		// Each sub-list iterates over the children of the current top-level row's page.
	    		popsub.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{page.children}", List.class));
	    		popup.getChildren().add(popsub);

	    		HtmlOutputLink sublink= (HtmlOutputLink)facesContext.getApplication().
		        	createComponent(facesContext,  "javax.faces.HtmlOutputLink", "com.talrero.caf.faces.Link");
	    		sublink.setId("sublink");
	    		sublink.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{subpage.url}",String.class));       	
	    		sublink.setValueExpression("label", expressionFactory.createValueExpression(elContext, "#{subpage.title}",String.class));       	
	    		popsub.getChildren().add(sublink);

	    		UIComponent empty= facesContext.getApplication().
		        	createComponent(facesContext,  "javax.faces.HtmlOutputText", "com.talrero.caf.faces.Text");
	    		empty.setId("empty");
	    		// The empty text renders only when the current page has no children, for example
	    		// when the list is empty or null.
	    		empty.setValueExpression("rendered", expressionFactory.createValueExpression(elContext, "#{empty page.children}",Boolean.class));       	
	    		empty.getAttributes().put("styleClass", "caf-empty"); 
	    		popup.getChildren().add(empty);
	    		
		        // The order of these two adds is a rule. getTopList reads index 0 and getMainList
		        // reads index 1, so swapping them breaks every property setter.
		        getChildren().add(top);
		        getChildren().add(main);
	        } finally {
	        	stateCtx.setTrackViewModifications(originalTrackViewModifications);
	        }
		}
		// This runs on every call, not only the first build. Values queued after the children
		// already exist still reach them here.
		applyDeferredProperties();
	}
	
    /**
     * Applies the properties that were set before the children existed.
     */
    @SuppressWarnings("unchecked")
	protected void applyDeferredProperties() {
    	Map<Serializable, Object> propMap = _deferredPropertiesMap;
    	if(propMap != null && !propMap.isEmpty()) {
	        // The keys are copied first because entries are removed inside the loop. Iterating the
	        // live key set while removing would throw ConcurrentModificationException.
	        Set<Serializable> keySet = new HashSet(propMap.keySet());
	        for(Serializable key:keySet) {
	        	if(key instanceof PropertyKeys) {
		        	// The entry is removed before its setter runs. The children now exist, so the
		        	// setter writes to them instead of queuing again, and each queued value is
		        	// applied once.
		        	Object value = propMap.remove(key);
		        	// Expressions go back through setValueExpression so they are also stored on
		        	// this component. restoreState can then forward them again.
		        	if(value instanceof ValueExpression)
		        		setValueExpression(key.toString(), (ValueExpression)value);
		        	else {
		                // Only plain values reach this switch. Each cast matches the type the
		                // matching setter stored, for example a Boolean for hover and
		                // linkToplevel.
		                switch (( PropertyKeys) key) {
		                // put cases for properties whose value is *not* of type ValueExpression here
		                case appNavBean:
		                	setAppNavBean((BaseAppNavBean)value);
		                	break;
		                case customRowClass:
		                	setCustomRowClass((String)value);
		                	break;
		                case layout:
		                	setLayout((String)value);
		                	break;
		                case marker:
		                	setMarker((String)value);
		                	break;
		                case rowClasses:
		                	setRowClasses((String)value);
		                	break;
		                case selectedRowClass:
		                	setSelectedRowClass((String)value);
		                	break;
		                case style:
		                	setStyle((String)value);
		                	break;
		                case styleClass:
		                	setStyleClass((String)value);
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
		                case emptyMsg:
		                	setEmptyMsg((String)value);
		                	break;  
		                case hover:
		                	setHover((Boolean)value);
		                	break;  
		                case linkToplevel:
		                	setLinkToplevel((Boolean)value);
		                	break;
		                case subpanelClass:
		                	setSubpanelClass((String)value);
		                	break;
		                default:
		                     break;
		                }
		        	}
	        	}
	        }
    	}
    }


}
