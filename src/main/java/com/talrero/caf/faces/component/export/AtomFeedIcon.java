/*
 * Icon component that links to a feed. Its image URL falls back to a shared feed icon, and it
 * finds the component it describes either by a for id or by the nearest enclosing UIData. The rest
 * stores feed and export settings, such as URLs, providers, encoding, file name and download flag,
 * in the state helper for a renderer to read.
 */
package com.talrero.caf.faces.component.export;

import com.talrero.caf.faces.component.output.Icon;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.ValueHolder;

/**
 * AtomFeedIcon
 * 
 * Provides an XML Feed link and icon. It defaults to a feed.png icon, which can be overridden by the caller.
 * It refers to the component named by its "for" attribute or, failing that, to its closest UIData
 * parent.
 * 
 */
public class AtomFeedIcon extends Icon implements ValueHolder {

	public static final String TYPE = "com.talrero.caf.faces.export.AtomFeedIcon";
        public static final String DEFAULT_ICON_URL = "/ui/img/controls/AtomFeedIcon/feed.png";

	public AtomFeedIcon() {
		setRendererType(AtomFeedIcon.TYPE);
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		// An empty or unset url selects the default icon; if the resulting shared resource URL
		// begins with "/", the front-end URL is put in front of it to make it absolute.
		if (ConvertUtils.isEmpty(url)) {
			url =  URLUtils.createSharedResourceURL(getFacesContext(), DEFAULT_ICON_URL);
			if (url.startsWith("/")) {
				url = URLUtils.getFrontEndURL(getFacesContext()) + url;
			}
		}
		return url;
	}

	enum PropertyKeys {
		/**
		 * Java forbids for as a constant name, so toString supplies "for", the name the state
		 * helper uses when it looks up a value expression for this key.
		 */
		_for {
			@Override
			public String toString() {
				return "for";
			}
		},
		feedUrl, feedProvider, entriesProvider, exportCharacterEncoding, exportFileName, exportForceDownload
	}
	
	public UIComponent getForComponent() {
		String forId = getFor();
		if (!ConvertUtils.isEmpty(forId)) {
			// The for id is resolved relative to this component; an id that matches nothing falls
			// through to the ancestor search instead of returning null.
			UIComponent forThis =  ComponentUtils.findComponent(getFacesContext(), this, forId);
			if (forThis!=null) {
				return forThis;
			}
		}
		// Returns the closest UIData ancestor, or null if there is none and no for id matched.
		UIComponent parent = getParent();
		while (parent!=null) {
			if (parent instanceof UIData) {
				return parent;
			}
			parent = parent.getParent();
		}
		return null;
	}
	
	public String getFor() {
		return (String) getStateHelper().eval(PropertyKeys._for, null);
	}

	public void setFor(String _for) {
		getStateHelper().put(PropertyKeys._for, _for);
	}
        /**Provider for export feed */

	public ITableContentProvider getEntriesProvider() {
		return (ITableContentProvider) getStateHelper().eval(
				PropertyKeys.entriesProvider, null);
	}

	public void setEntriesProvider(ITableContentProvider entriesProvider) {
		getStateHelper().put(PropertyKeys.entriesProvider, entriesProvider);
	}

        public String getExportCharacterEncoding() {
		return (String) getStateHelper().eval(PropertyKeys.exportCharacterEncoding, null);
	}

	public void setExportCharacterEncoding(String exportCharacterEncoding) {
		getStateHelper().put(PropertyKeys.exportCharacterEncoding, exportCharacterEncoding);
	}

	public String getExportFileName() {
		return (String) getStateHelper().eval(PropertyKeys.exportFileName, null);
	}

	public void setExportFileName(String exportFileName) {
		getStateHelper().put(PropertyKeys.exportFileName, exportFileName);
	}

	public String getExportForceDownload() {
		// Held as a string, not a boolean, so whatever value was given is returned unchanged.
		return (String) getStateHelper().eval(PropertyKeys.exportForceDownload, null);
	}

	public void setExportForceDownload(String exportForceDownload) {
		getStateHelper().put(PropertyKeys.exportForceDownload, exportForceDownload);
	}
        /**Provider for the feed content*/

	public IContentProvider getFeedProvider() {
		return (IContentProvider) getStateHelper().eval(
				PropertyKeys.feedProvider, null);
	}

	public void setFeedProvider(IContentProvider feedProvider) {
		getStateHelper().put(PropertyKeys.feedProvider, feedProvider);
	}

	public String getFeedUrl() {
		return (String) getStateHelper().eval(PropertyKeys.feedUrl, null);
	}

	public void setFeedUrl(String feedUrl) {
		getStateHelper().put(PropertyKeys.feedUrl, feedUrl);
	}

}
