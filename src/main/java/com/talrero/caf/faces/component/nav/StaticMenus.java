/*
 * Wraps a three-level navigation menu: a panel holding a top list, a sublist and a sub-sublist,
 * each rendering one link per nav page. Property setters, value-expression bindings and restored
 * state are all routed to the matching child list. When the child tree does not exist yet, these
 * values are parked in a deferred map keyed by PropertyKeys. populateInitialComponents builds the
 * tree once and then drains that map through applyDeferredProperties. The depth setting controls
 * how many of the three lists render, and the nested SubList and SubSubList take their rows from
 * the nav bean's breadcrumbs.
 */
package com.talrero.caf.faces.component.nav;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.bean.nav.IAppNavPage;
import com.talrero.caf.faces.component.IDynamicComponent;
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
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class StaticMenus extends BlockPanel implements IDynamicComponent, NamingContainer
{
	/*
	 * Deferred properties will be added when/if they are set before the DataList
	 * is created
	 */
	protected transient Map<Serializable, Object> _deferredPropertiesMap = new HashMap<Serializable, Object>();

	/**
	 * The field is transient, so it is null after Java deserialization; this lazy getter recreates
	 * it, while the getters below read the field directly and therefore check for null themselves.
	 */
	protected Map<Serializable, Object> getDeferredPropertiesMap()
   {
	   if (_deferredPropertiesMap == null)
	   {
	   	_deferredPropertiesMap = new HashMap<Serializable, Object>();
	   }

	   return _deferredPropertiesMap;
   }

	/**
	 * The toString value of each constant is the attribute name accepted by setValueExpression,
	 * and the constants themselves are the keys of the deferred map.
	 */
	enum PropertyKeys 
	{  
		appNavBean,

		styleClass, 
		style, 
		
		rowClasses,
		selectedRowClass,
		customRowClass,

		sublistClass, 
		sublistRowClasses,
		sublistSelectedRowClass,
		
		subsublistClass,
		subsublistRowClasses,
		subsublistSelectedRowClass,

		layout, 
		marker,
		
		depth;

		/**
		 * Linear search over the constants; unlike valueOf, it returns null instead of throwing
		 * when no constant has the given name.
		 */
		public static PropertyKeys fromName(String name)
		{
			for (PropertyKeys c : PropertyKeys.values()) 
			{
				if (c.name().equals(name))
				{
					return c;
				}
			}

			return null;
		}
	};
	

	public StaticMenus()
	{
	}

	public void restoreState(FacesContext context, Object state)
	{
  	try
  	{
  		// This component is the current EL component while state is restored, and it is popped in
  		// finally even if restoration throws.
  		pushComponentToEL(context, this);
  		super.restoreState(context, state);
  	}
  	finally
  	{
  		popComponentFromEL(context);
  	}

		// Each restored binding is forwarded again through applyValueExpression, so the child
		// lists, or the deferred map when they are absent, get the same expressions that
		// setValueExpression would have passed them.
		PropertyKeys[] values = PropertyKeys.values();
		for (PropertyKeys key : values) 
		{
			ValueExpression valueExpression = getValueExpression(key.toString());
			if (valueExpression != null)
			{
				applyValueExpression(key.toString(), valueExpression);
			}
		}
	}

	@Override
	public void setValueExpression(String name, ValueExpression binding) 
	{
		// The binding is kept on this component as well as forwarded, so restoreState can find it
		// again with getValueExpression.
		super.setValueExpression(name, binding);
		applyValueExpression(name, binding);
	}
	
	/**
	 * Routes a binding by property name. appNavBean goes to all three lists. style, styleClass,
	 * rowClasses, selectedRowClass and customRowClass go to the top list. The sublist and
	 * subsublist keys go to the second and third lists under the plain attribute name; for
	 * example, sublistClass becomes the second list's styleClass. Other names do nothing here.
	 */
	protected void applyValueExpression(String name, ValueExpression binding)
	{
		if (PropertyKeys.appNavBean.toString().equals(name))
		{
			DataList top = getTopList();
			if (top != null)
			{
				top.setValueExpression(name, binding);
			}
			else
			{
				// Only a missing top list defers the binding; a missing second or third list is
				// simply skipped, which fits populateInitialComponents creating all three
				// together.
				getDeferredPropertiesMap().put(PropertyKeys.appNavBean, binding);
			}
			DataList second = getSecondList();
			if (second != null)
			{
				second.setValueExpression(name, binding);
			}
			DataList list = getThirdList();
			if (list != null)
			{
				list.setValueExpression(name, binding);
			}
		}
		else if (PropertyKeys.styleClass.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				list.setValueExpression("styleClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.styleClass, binding);
			}
		}
		else if (PropertyKeys.style.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				list.setValueExpression("style", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.style, binding);
			}
		}
		else if (PropertyKeys.rowClasses.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				list.setValueExpression("rowClasses", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.rowClasses, binding);
			}
		}
		else if (PropertyKeys.selectedRowClass.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				list.setValueExpression("selectedRowClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.selectedRowClass, binding);
			}
		}
		else if (PropertyKeys.customRowClass.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				list.setValueExpression("customRowClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.customRowClass, binding);
			}
		}
		else if (PropertyKeys.sublistClass.toString().equals(name))
		{
			DataList list = getSecondList();
			if (list != null)
			{
				list.setValueExpression("styleClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.sublistClass, binding);
			}
		}
		else if (PropertyKeys.sublistRowClasses.toString().equals(name))
		{
			DataList list = getSecondList();
			if (list != null)
			{
				list.setValueExpression("rowClasses", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.sublistRowClasses, binding);
			}
		}
		else if (PropertyKeys.sublistSelectedRowClass.toString().equals(name))
		{
			DataList list = getSecondList();
			if (list != null)
			{
				list.setValueExpression("selectedRowClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.sublistSelectedRowClass, binding);
			}
		}
		else if (PropertyKeys.subsublistClass.toString().equals(name))
		{
			DataList list = getThirdList();
			if (list != null)
			{
				list.setValueExpression("styleClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.subsublistClass, binding);
			}
		}
		else if (PropertyKeys.subsublistRowClasses.toString().equals(name))
		{
			DataList list = getThirdList();
			if (list != null)
			{
				list.setValueExpression("rowClasses", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.subsublistRowClasses, binding);
			}
		}
		else if (PropertyKeys.subsublistSelectedRowClass.toString().equals(name))
		{
			DataList list = getThirdList();
			if (list != null)
			{
				list.setValueExpression("selectedRowClass", binding);
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.subsublistSelectedRowClass, binding);
			}
		}
		else if (PropertyKeys.marker.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				// marker, layout and depth are evaluated once, at this point, and handed to their
				// setters as plain values rather than stored as expressions; a result of the wrong
				// type is dropped.
				Object value = binding.getValue(getFacesContext().getELContext());
				if (value instanceof String)
				{
					setMarker((String) value);
				}
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.marker, binding);
			}
		}
		else if (PropertyKeys.depth.toString().equals(name))
		{
			// Depth waits only for the panel, not the top list, because setDepth works on
			// whichever of the panel's children exist.
			UIPanel panel = getPanel();
			if (panel != null)
			{
				Object value = binding.getValue(getFacesContext().getELContext());
				if (value instanceof Number)
				{
					// Any Number is accepted and truncated by intValue; for example, 2.7 from EL
					// gives depth 2.
					setDepth(((Number) value).intValue());
				}
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.depth, binding);
			}
		}
		else if (PropertyKeys.layout.toString().equals(name))
		{
			DataList list = getTopList();
			if (list != null)
			{
				Object value = binding.getValue(getFacesContext().getELContext());
				if (value instanceof String)
				{
					setLayout((String) value);
				}
			}
			else
			{
				getDeferredPropertiesMap().put(PropertyKeys.layout, binding);
			}
		}
	}

	// ----------------------------------------------
	// Deprecated ValueBinding methods - deprecated
	// ----------------------------------------------
	@Override
  @Deprecated
	public void setValueBinding(String name, ValueBinding binding) 
	{
		super.setValueBinding(name, binding);

		// The expression is read back by name after the superclass has stored the ValueBinding,
		// and it is then routed like any other binding.
		ValueExpression valueExpression = getValueExpression(name);
		applyValueExpression(name, valueExpression);
	}

	// ---------------------
	// Property accessors
	// ---------------------
	public String getStyle()
	{
		// The style value lives on the top list or in the deferred map, and this getter returns
		// null in every case.
		return null;
	}

	public void setStyle(String value)
	{
		DataList list = this.getTopList();

		if (list != null)
		{
			list.setStyle(value);
		}
		else
		{
			// A deferred plain value and a deferred ValueExpression share one key, so whichever
			// arrives last replaces the other.
			getDeferredPropertiesMap().put(PropertyKeys.style, value);
		}
	}

	public String getStyleClass()
	{
		return null;
	}

	public void setStyleClass(String value)
	{
		DataList list = this.getTopList();

		if (list != null)
		{
			list.setStyleClass(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.styleClass, value);
		}
	}

	public String getRowClasses()
	{
		// A value still waiting in the deferred map wins over the top list's own value; a deferred
		// ValueExpression fails the instanceof test and falls through to the list.
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.rowClasses);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getTopList();
		return (list != null) ? list.getRowClasses() : null;
	}

	public void setRowClasses(String value)
	{
		DataList list = this.getTopList();

		if (list != null)
		{
			list.setRowClasses(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.rowClasses, value);
		}
	}

	public String getSelectedRowClass()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.selectedRowClass);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getTopList();
		return (list != null) ? list.getSelectedRowClass() : null;
	}

	public void setSelectedRowClass(String value)
	{
		DataList list = this.getTopList();

		if (list != null)
		{
			list.setSelectedRowClass(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.selectedRowClass, value);
		}
	}

	public String getCustomRowClass()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.customRowClass);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = getTopList();
		// customRowClass is not read through a DataList property; it travels as a plain entry in
		// the list's attribute map.
		return (list != null) ? (String) list.getAttributes().get("customRowClass") : null;
	}

	public void setCustomRowClass(String value)
	{
		DataList list = getTopList();

		if (list != null)
		{
			list.getAttributes().put("customRowClass", value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.customRowClass, value);
		}
	}

	public String getLayout()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.layout);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getTopList();
		return (list != null) ? list.getLayout() : null;
	}

	public void setLayout(String value)
	{
		DataList list = this.getTopList();

		// Layout is copied to all three lists, but only a missing top list causes deferral.
		if (list != null)
		{
			list.setLayout(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.layout, value);
		}

		DataList second = getSecondList();
		if (second != null)
		{
			second.setLayout(value);
		}

		DataList third = getThirdList();
		if (third != null)
		{
			third.setLayout(value);
		}
	}

	public String getMarker()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.marker);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getTopList();
		return (list != null) ? list.getMarker() : null;
	}

	public void setMarker(String value)
	{
		DataList list = this.getTopList();

		if (list != null)
		{
			list.setMarker(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.marker, value);
		}

		DataList second = getSecondList();
		if (second != null)
		{
			second.setMarker(value);
		}

		DataList third = getThirdList();
		if (third != null)
		{
			third.setMarker(value);
		}
	}

	// ---------------------
	// internal accessors
	// ---------------------
	protected UIPanel getPanel()
	{
		// The first child must be the panel built by populateInitialComponents; any other type in
		// that position makes the cast throw ClassCastException.
		if (this.getChildCount() < 1)
		{
			return null;
		}

		return (UIPanel) this.getChildren().get(0);
	}

	/**
	 * The three list getters rely on the panel's child order: top list at index 0, sublist at 1,
	 * sub-sublist at 2. Every property route breaks if that order changes.
	 */
	protected FirstLevelList getTopList()
	{
		UIPanel panel = getPanel();
		if (panel != null && panel.getChildCount() > 0)
		{
			return (FirstLevelList) panel.getChildren().get(0);
		}

		return null;
	}

	protected SecondLevelList getSecondList()
	{
		UIPanel panel = getPanel();
		if (panel != null && panel.getChildCount() > 1)
		{
			return (SecondLevelList) panel.getChildren().get(1);
		}

		return null;
	}

	protected ThirdLevelList getThirdList()
	{
		UIPanel panel = getPanel();
		if (panel != null && panel.getChildCount() > 2)
		{
			return (ThirdLevelList) panel.getChildren().get(2);
		}

		return null;
	}

	public BaseAppNavBean getAppNavBean()
	{
		// A bean stored in the state helper wins. Otherwise #{activePageBean.appNavBean} is
		// evaluated on every call, the result is not cached, and it may still be null.
		BaseAppNavBean nav = (BaseAppNavBean) getStateHelper().eval(PropertyKeys.appNavBean, null);
		if (nav == null)
		{
			ELContext elContext = getFacesContext().getELContext();
			ExpressionFactory expressionFactory = getFacesContext().getApplication().getExpressionFactory();

			ValueExpression ve = expressionFactory.createValueExpression(elContext, "#{activePageBean.appNavBean}", BaseAppNavBean.class);
			nav = (BaseAppNavBean) ve.getValue(elContext);
		}

		return nav;
	}

	public void setAppNavBean(BaseAppNavBean value)
	{
		// Once the bean is stored here, getAppNavBean returns it instead of evaluating the default
		// expression.
		getStateHelper().put(PropertyKeys.appNavBean, value);

		// Be sure to update all enabled DataLists
		NavList top = getTopList();
		if (top != null)
		{
			top.setAppNavBean(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.appNavBean, value);
		}

		NavList second = getSecondList();
		if (second != null)
		{
			second.setAppNavBean(value);
		}

		NavList third = getThirdList();
		if (third != null)
		{
			third.setAppNavBean(value);
		}
	}

	public int getDepth()
	{
		UIPanel panel = getPanel();
		if (panel == null)
		{
			return 0;
		}

		// Counts the lists that are rendered, so it reports visible levels rather than a stored
		// number: after setDepth(2) with all three lists present it returns 2, and after
		// setDepth(0) it returns 0.
		int renderedChildCount = 0;

		FirstLevelList topList = getTopList();
		if (topList != null && topList.isRendered())
		{
			renderedChildCount++;
		}

		SecondLevelList subList = getSecondList();
		if (subList != null && subList.isRendered())
		{
			renderedChildCount++;
		}

		ThirdLevelList subsubList = getThirdList();
		if (subsubList != null && subsubList.isRendered())
		{
			renderedChildCount++;
		}

		return renderedChildCount;
	}

	public void setDepth(int value)
	{
		// Without a panel, the value is autoboxed to Integer, the type applyDeferredProperties
		// checks for. With a panel, each level renders once the depth reaches it: setDepth(2)
		// shows the top and second lists and hides the third, values of 3 or more show all three,
		// and 0 or less hides all.
		UIPanel panel = getPanel();
		if (panel == null)
		{
   		// Defer the depth setting
   		getDeferredPropertiesMap().put(PropertyKeys.depth, value);
		}
		else
		{
			FirstLevelList topList = getTopList();
			if (topList != null)
			{
				topList.setRendered(value >= 1);
			}

			SecondLevelList subList = getSecondList();
			if (subList != null)
			{
				subList.setRendered(value >= 2);
			}

			ThirdLevelList subsubList = getThirdList();
			if (subsubList != null)
			{
				subsubList.setRendered(value >= 3);
			}
		}
	}

	public String getSublistClass()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.sublistClass);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		// Reads the second list's styleClass, the same attribute applyValueExpression targets for
		// sublistClass.
		DataList list = this.getSecondList();
		return (list != null) ? list.getStyleClass() : null;
	}

	public void setSublistClass(String value)
	{
		DataList list = this.getSecondList();

		if (list != null)
		{
			list.setStyleClass(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.sublistClass, value);
		}
	}

	public String getSublistRowClasses()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.sublistRowClasses);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getSecondList();
		return (list != null) ? list.getRowClasses() : null;
	}

	public void setSublistRowClasses(String value)
	{
		DataList list = this.getSecondList();

		if (list != null)
		{
			list.setRowClasses(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.sublistRowClasses, value);
		}
	}

	public String getSublistSelectedRowClass()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.sublistSelectedRowClass);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getSecondList();
		return (list != null) ? list.getSelectedRowClass() : null;
	}

	public void setSublistSelectedRowClass(String value)
	{
		DataList list = this.getSecondList();

		if (list != null)
		{
			list.setSelectedRowClass(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.sublistSelectedRowClass, value);
		}
	}

	public String getSubsublistClass()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.subsublistClass);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		// Reads the third list's styleClass, the attribute that subsublistClass maps to.
		DataList list = this.getThirdList();
		return (list != null) ? list.getStyleClass() : null;
	}

	public void setSubsublistClass(String value)
	{
		DataList list = this.getThirdList();

		if (list != null)
		{
			list.setStyleClass(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.subsublistClass, value);
		}
	}

	public String getSubsublistRowClasses()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.subsublistRowClasses);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getThirdList();
		return (list != null) ? list.getRowClasses() : null;
	}

	public void setSubsublistRowClasses(String value)
	{
		DataList list = this.getThirdList();

		if (list != null)
		{
			list.setRowClasses(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.subsublistRowClasses, value);
		}
	}

	public String getSubsublistSelectedRowClass()
	{
		if (this._deferredPropertiesMap != null)
		{
			Object object = this._deferredPropertiesMap.get(PropertyKeys.subsublistSelectedRowClass);
			if (object instanceof String)
			{
				return (String) object;
			}
		}

		DataList list = this.getThirdList();
		return (list != null) ? list.getSelectedRowClass() : null;
	}

	public void setSubsublistSelectedRowClass(String value)
	{
		DataList list = this.getThirdList();

		if (list != null)
		{
			list.setSelectedRowClass(value);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.subsublistSelectedRowClass, value);
		}
	}

	// -----------------------------------------------------
	// Static classes (used only in populateInitialComponents)
	// -----------------------------------------------------
	public static class SubList extends SecondLevelList
	{
		public SubList()
		{
		}

		/**
		 * Rows are the children of the breadcrumb at index 1, the second entry. With no nav bean,
		 * fewer than two breadcrumbs or a null entry, the list has no value.
		 */
		@Override
    public Object getValue() 
		{
			BaseAppNavBean appNavBean = getAppNavBean();
			if (appNavBean != null)
			{
				List<IAppNavPage> breadcrumbs = appNavBean.getBreadcrumbs();
				if (breadcrumbs != null && breadcrumbs.size() > 1)
				{
					IAppNavPage iAppNavPage = breadcrumbs.get(1);
					if (iAppNavPage != null)
					{
						return iAppNavPage.getChildren();
					}
				}
			}

			return null;
    }

		private static final long serialVersionUID = 1L;
	}

	public static class SubSubList extends ThirdLevelList
	{
		public SubSubList()
		{
		}

		/**
		 * Shows the children of the third breadcrumb entry. Like SubList, it returns null when
		 * there are fewer than three breadcrumbs or no nav bean.
		 */
		@Override
    public Object getValue() 
		{
			BaseAppNavBean appNavBean = getAppNavBean();
			if (appNavBean != null)
			{
				List<IAppNavPage> breadcrumbs = appNavBean.getBreadcrumbs();
				if (breadcrumbs != null && breadcrumbs.size() > 2)
				{
					IAppNavPage iAppNavPage = breadcrumbs.get(2);
					if (iAppNavPage != null)
					{
						return iAppNavPage.getChildren();
					}
				}
			}

			return null;
    }

		private static final long serialVersionUID = 1L;
	}

	@Override
	public void populateInitialComponents()
	{
		// The tree is built only when this component has no children. When the tree already exists
		// it is left as is, but deferred properties are still applied below.
		if (this.getChildCount() == 0 )
		{
			FacesContext facesContext = getFacesContext();
			ELContext elContext = facesContext.getELContext();
			ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
			UIComponent link;

			// Mojarra's StateContext tracking is switched off while the children are created, and
			// its earlier setting is restored in finally, so building the tree is not recorded as
			// a view modification.
			StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try
			{
				//	Optimize - stop tracking view modifications while
				// 	we set up the component tree
				//
				stateCtx.setTrackViewModifications(false);

				// Topmost panel
				UIComponent panel = facesContext.getApplication().createComponent("javax.faces.Panel");
				List<UIComponent> children = panel.getChildren();

				NavList firstLevelList = new FirstLevelList();
				firstLevelList.setId("page");
				// Each list's var names its current row, and that list's link reads url and title
				// from it, for example #{page.url} under the top list.
				firstLevelList.setVar("page");

				children.add(firstLevelList);

				// Each link is created through the application with the HtmlOutputLink component
				// type and a custom renderer type.
				link = facesContext.getApplication().createComponent(facesContext, "javax.faces.HtmlOutputLink", "com.talrero.caf.faces.Link");
				link.setId("link");
				link.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{page.url}", String.class));
				link.setValueExpression("label", expressionFactory.createValueExpression(elContext, "#{page.title}", String.class));
				firstLevelList.getChildren().add(link);

				NavList sublist = new SubList();
				sublist.setId("subpage");
				// Lower levels start hidden; setDepth, applied from the deferred map when depth
				// was set earlier, decides whether they render.
				sublist.setRendered(false);
				sublist.setVar("subpage");
				sublist.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{page.children}", List.class));
				children.add(sublist);

				link = facesContext.getApplication().createComponent(facesContext, "javax.faces.HtmlOutputLink", "com.talrero.caf.faces.Link");
				link.setId("link2");
				link.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{subpage.url}", String.class));
				link.setValueExpression("label", expressionFactory.createValueExpression(elContext, "#{subpage.title}", String.class));
				sublist.getChildren().add(link);

				NavList subsublist = new SubSubList();
				subsublist.setId("subsubpage");
				subsublist.setRendered(false);
				subsublist.setVar("subsubpage");
				subsublist.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{subpage.children}", List.class));
				children.add(subsublist);

				link = facesContext.getApplication().createComponent(facesContext, "javax.faces.HtmlOutputLink", "com.talrero.caf.faces.Link");
				link.setId("link3");
				link.setValueExpression("value", expressionFactory.createValueExpression(elContext, "#{subsubpage.url}", String.class));
				link.setValueExpression("label", expressionFactory.createValueExpression(elContext, "#{subsubpage.title}", String.class));
				subsublist.getChildren().add(link);

				// Now add the top level panel
				getChildren().add(panel);
			}
			finally
			{
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
		}

		// Runs on every call, so properties set before the tree existed reach the lists right
		// after it is built.
		applyDeferredProperties();
	}
	
	protected void applyDeferredProperties()
	{
		// Reads the field directly, so a null map means there is nothing to apply.
		Map<Serializable, Object> propMap = _deferredPropertiesMap;
		if (propMap != null && !propMap.isEmpty())
		{
			// Depth MUST be first
			Object depth = propMap.remove(PropertyKeys.depth);
			// depth is removed and applied before any other key: an Integer goes straight to
			// setDepth, and a ValueExpression is evaluated through applyValueExpression.
			if (depth instanceof Integer)
			{
				this.setDepth((Integer) depth);
			}
			else if (depth instanceof ValueExpression)
			{
				applyValueExpression(PropertyKeys.depth.toString(), (ValueExpression) depth);
			}

			// Iterates over a copy of the keys because entries are removed inside the loop, and a
			// setter whose target list is still missing puts its value back into the same map,
			// where it stays deferred for a later call.
			Set<Serializable> keySet = new HashSet<Serializable>(propMap.keySet());
			for (Serializable key : keySet) 
			{
				// Only PropertyKeys keys are handled; any other key stays in the map.
				if (key instanceof PropertyKeys) 
				{
					Object value = propMap.remove(key);
					if (value instanceof ValueExpression)
					{
						applyValueExpression(key.toString(), (ValueExpression) value);
						continue;
					}

					// Plain values are cast to the type each setter takes, so a deferred value of
					// another type throws ClassCastException here.
					switch ((PropertyKeys) key) 
					{
						case appNavBean:
							this.setAppNavBean((BaseAppNavBean) value);
							break;
						case customRowClass:
							this.setCustomRowClass((String) value);
							break;
						case layout:
							this.setLayout((String) value);
							break;
						case marker:
							this.setMarker((String) value);
							break;
						case rowClasses:
							this.setRowClasses((String) value);
							break;
						case selectedRowClass:
							this.setSelectedRowClass((String) value);
							break;
						case style:
							this.setStyle((String) value);
							break;
						case styleClass:
							this.setStyleClass((String) value);
							break;
						case sublistClass:
							this.setSublistClass((String) value);
							break;
						case sublistRowClasses:
							this.setSublistRowClasses((String) value);
							break;
						case sublistSelectedRowClass:
							this.setSublistSelectedRowClass((String) value);
							break;
						case subsublistClass:
							this.setSubsublistClass((String) value);
							break;
						case subsublistRowClasses:
							this.setSubsublistRowClasses((String) value);
							break;
						case subsublistSelectedRowClass:
							this.setSubsublistSelectedRowClass((String) value);
							break;
						case depth:
							this.setDepth((Integer) value);
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
