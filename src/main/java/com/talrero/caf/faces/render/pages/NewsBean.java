package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.render.util.URLUtils;

import javax.faces.context.FacesContext;

/**
 * Page bean of render/news.xhtml: the URL of the feed that this web app serves (render/res/feed.xml).
 */
public class NewsBean {
	public String getFeedUrl() {
		FacesContext context = FacesContext.getCurrentInstance();
		return URLUtils.getFrontEndURL(context) + context.getExternalContext().getRequestContextPath() + "/render/res/feed.xml";
	}
}
