package com.talrero.caf.faces.component.nav;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.bean.nav.IAppNavPage;
import com.talrero.caf.faces.component.table.html.DataList;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Breadcrumbs component, derived from <code>NavList</code> by overriding the
 * selection method, so that it is on for only the current page; additional
 * overridden attributes include the layout and marker.
 * 
 */
public class Breadcrumbs extends NavList {
	private static final long serialVersionUID = 1L;

	public Breadcrumbs() {
		// Child expressions such as #{page.url} depend on this var name; changing it breaks the
		// default link.
		setVar("page");
	}

	/**
	 * Returns the breadcrumb pages of the app nav bean.
	 */
	@Override
	public Object getValue() {
		final BaseAppNavBean nav = getAppNavBean();
		// No app nav bean means no value, so the list renders no rows.
		return nav == null ? null : nav.getBreadcrumbs();
	}

	/**
	 * A row is selected when its page is the current page of the app nav bean.
	 */
	@Override
	public boolean isSelected() {
		final BaseAppNavBean nav = getAppNavBean();
		final IAppNavPage page = (IAppNavPage) getRowData();
		if (nav != null && page != null) {
			try {
				// Any failure, such as a null id or no current page, is swallowed and falls
				// through to the inherited selection.
				return page.getId().equals(nav.getCurrent().getId());
			} catch (final Exception e) {
			}
		}
		return super.isSelected();
	}

	@Override
	public String getMarker() {
		String marker = super.getMarker();
		if (ConvertUtils.isEmpty(marker)) {
			// An empty marker, whether null or "", is replaced by the localized default.
			marker = ContextUtils.localizeMessage("component.nav.Breadcrumbs.marker");
		}
		return marker;
	}

	@Override
	public String getLayout() {
		// Reads the key shared with DataList so a set layout still overrides the
		// horizontal-separated default.
		return (String) getStateHelper().eval(DataList.PropertyKeys.layout, "horizontal-separated");
	}

	@Override
	public void populateInitialComponents() {
		/*
		 * Only add the default link child when no children are defined yet.
		 */
		if (getChildCount() == 0) {
			final FacesContext facesContext = getFacesContext();
			final ELContext elContext = facesContext.getELContext();
			final ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
			// View modification tracking is switched off so the generated link is not recorded as
			// a dynamic view change.
			final StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			final boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try {
				stateCtx.setTrackViewModifications(false);
				final UIComponent link = facesContext.getApplication().createComponent(facesContext,
						"javax.faces.HtmlOutputLink", "com.talrero.caf.faces.Link");
				link.setId("link");
				link.setValueExpression("value",
						expressionFactory.createValueExpression(elContext, "#{page.url}", String.class));
				link.setValueExpression("label",
						expressionFactory.createValueExpression(elContext, "#{page.title}", String.class));
				getChildren().add(link);
			} finally {
				// The previous tracking flag is restored even if creating the link throws.
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
			// Runs only when no children existed, so later passes do not add the link twice.
			super.populateInitialComponents();
		}
	}
}
