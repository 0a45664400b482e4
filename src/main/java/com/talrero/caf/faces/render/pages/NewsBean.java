package com.talrero.caf.faces.render.pages;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Page bean of render/news.xhtml: the URL of the feed that this web app serves (render/res/feed.xml).
 */
public class NewsBean {
	public String getFeedUrl() {
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		HttpServletRequest request = (HttpServletRequest) ec.getRequest();
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + ec.getRequestContextPath()
				+ "/render/res/feed.xml";
	}
}
