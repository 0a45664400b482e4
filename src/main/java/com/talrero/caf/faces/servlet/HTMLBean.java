package com.talrero.caf.faces.servlet;

import com.talrero.caf.faces.annotations.DTManagedBean;
import com.talrero.caf.faces.bean.BaseWebPageBean;
import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.component.IMetaTag;
import com.talrero.caf.faces.render.util.URLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * A bean designed to assist the html tag bindings (#{mwsHtml}).
 */
@ManagedBean(name="mwsHtml")
@RequestScoped
@DTManagedBean(
    displayName = "MWS Head Html",
    description = "Assist bindings for the head tag of standalone pages"
    )
public class HTMLBean
{
    public static final String PATH_PORTLET_CSS = "/dyn/c/ui/css/portlet.css";
    public static final String PATH_SKIN_CSS = "/dyn/c/ui/css/skin.css";
	
	/**
	 * setHeaders applies this value, and renderDefaultHead repeats it in a meta tag.
	 */
	public static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	public static final String CHARACTER_ENCODING = "UTF-8";
	
	protected List<IMetaTag> m_metaTags = null; 
	
	/**
	 * Set the content type and character encoding headers of the response.
	 */
	public void setHeaders()
	{
		// Only servlet responses are changed; other response types keep their headers.
		FacesContext context = FacesContext.getCurrentInstance();
		
		Object externalResponse = context.getExternalContext().getResponse();
		if (externalResponse instanceof HttpServletResponse)
		{
			HttpServletResponse response = (HttpServletResponse)externalResponse;
			response.setContentType(CONTENT_TYPE);
			response.setCharacterEncoding(CHARACTER_ENCODING);
		}
	}
	
	/**
	 * Get the title for the page.
	 * 
	 * @return - The page's title.
	 */
	public String getTitle()
	{
		// Precedence from lowest to highest: this default, the servlet context name, the current
		// page title from the app nav bean, then a "title" meta tag in the view.
		String title = "webMethods CAF";
		
		// Use the servlet context name, then the current page of the page bean's app nav bean
		
		FacesContext context = FacesContext.getCurrentInstance();

		Object servletContext = context.getExternalContext().getContext();
		
		if (servletContext instanceof ServletContext)
		{
			title = ((ServletContext)servletContext).getServletContextName();
		}
		
		ELContext elContext = context.getELContext();
		ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
		ValueExpression expression = expressionFactory.createValueExpression(elContext, "#{activePageBean}", Object.class);
		Object pageBean = expression.getValue(elContext);
		if (pageBean instanceof BaseWebPageBean)
		{
			BaseAppNavBean nav = ((BaseWebPageBean)pageBean).getAppNavBean();
			if (nav != null && nav.getCurrent() != null)
			{
				title = nav.getCurrent().getTitle();
			}
		}
		
		// A "title" meta tag in the view overrides the title.
		
		List<IMetaTag> metaTags = getMetaTags();
		// The first matching tag in depth-first order wins.
		for (int i = 0; i < metaTags.size(); ++i)
		{
			IMetaTag meta = metaTags.get(i);
			if ("title".equals(meta.getName()))
			{
				title = meta.getContent();
				break;
			}
		}
		
		return title;
	}
	
	/**
	 * Get the portlet stylesheet URL.
	 * 
	 * @return The URL to the portlet stylesheet.
	 */
	public String getPortletStylesheet()
	{
		FacesContext context = FacesContext.getCurrentInstance();		
		return URLUtils.createSharedResourceURL(context, PATH_PORTLET_CSS);
	}

	/**
	 * Get the skin stylesheet URL.
	 * 
	 * @return The URL to the skin information.
	 */
    public String getSkinStylesheet()
    {
		FacesContext context = FacesContext.getCurrentInstance();
		
		return URLUtils.createSharedResourceURL(context, PATH_SKIN_CSS);
    }
	
    protected List<IMetaTag> getMetaTags()
    {
    	// The list is cached for the life of this bean instance. Meta tags added to the view after
    	// the first call are not seen.
    	if (m_metaTags != null)
    		return m_metaTags;
    	
    	m_metaTags = new ArrayList<IMetaTag>(16);

		FacesContext context = FacesContext.getCurrentInstance();
		
		UIViewRoot root = context.getViewRoot();
		// With no view root, an empty list is cached, just like a full one.
		if (root == null) // no view to search
			return m_metaTags;
		
    	findMetaTags(root, m_metaTags);
 
		return m_metaTags;
    }
    
    /**
     * The search is depth-first, visiting a parent before its facets and children. The starting
     * component itself is included.
     */
    protected void findMetaTags(UIComponent component, List<IMetaTag> metaTags)
    {
		if (component instanceof IMetaTag)
    	{
    		metaTags.add((IMetaTag)component);
    	}
		
    	Iterator<UIComponent> i = component.getFacetsAndChildren();
    	while (i.hasNext())
    	{
    		findMetaTags(i.next(), metaTags);
    	}    	
    }
}
