package com.talrero.caf.faces.component.command.html;

import javax.faces.component.html.HtmlCommandLink;

/**
 * Command shown as an image: clicking the image runs the command's action.
 * The image can change while the mouse is over or pressed on it.
 */
public class CommandIcon extends HtmlCommandLink
{
	/** Component and renderer type of the icon. */
	public static final String TYPE = "com.talrero.caf.faces.command.Icon";

	/**
	 * Each constant is the key under which its attribute is kept in the StateHelper, so renaming
	 * one moves where that attribute is stored.
	 */
	enum PropertyKeys
	{
		alt, url, urlMousedown, urlMouseover
	}

	public CommandIcon()
	{
		super();
		// The renderer type is the same string as the component type, so the renderer must be
		// registered under TYPE.
		setRendererType(TYPE);
	}

	/** @return the alternate text of the image */
	public String getAlt()
	{
		// Null when the attribute has neither a local value nor a binding.
		return (String) getStateHelper().eval(PropertyKeys.alt, null);
	}

	public void setAlt(String alt)
	{
		getStateHelper().put(PropertyKeys.alt, alt);
	}

	/** @return the URL of the image */
	public String getUrl()
	{
		return (String) getStateHelper().eval(PropertyKeys.url, null);
	}

	public void setUrl(String url)
	{
		getStateHelper().put(PropertyKeys.url, url);
	}

	/** @return the URL of the image shown while the mouse is pressed on it */
	public String getUrlMousedown()
	{
		return (String) getStateHelper().eval(PropertyKeys.urlMousedown, null);
	}

	public void setUrlMousedown(String urlMousedown)
	{
		getStateHelper().put(PropertyKeys.urlMousedown, urlMousedown);
	}

	/** @return the URL of the image shown while the mouse is over it */
	public String getUrlMouseover()
	{
		return (String) getStateHelper().eval(PropertyKeys.urlMouseover, null);
	}

	public void setUrlMouseover(String urlMouseover)
	{
		getStateHelper().put(PropertyKeys.urlMouseover, urlMouseover);
	}
}
