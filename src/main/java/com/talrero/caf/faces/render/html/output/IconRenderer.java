/*
 * Renders a link whose label is an img followed by a label element, adding disabled styling and an
 * optional mouse rollover script. writeLinkLabel writes the img through writeIcon, then wraps the
 * inherited label text in a label element whose for attribute is the component client id. The img
 * id is the client id plus "__icon", and writeRolloverScript rebuilds that same id so its script
 * can find the img and its parent, so the two suffixes must stay identical. Both encode methods
 * return early for components that are not rendered, so nothing is written for them, script
 * included.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.output.Icon;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Icon HTML renderer.
 */
@ClientSideModel(function="CAF.Link.Model")
public class IconRenderer extends OutputLinkRenderer
{
	/**
	 * @see javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException
	{
		// don't render anything if the component is not visible
		if (!component.isRendered())
		{
			return;
		}
		super.encodeBegin(context, component);
	}

	/**
	 * @see com.talrero.caf.faces.render.html.output.OutputLinkRenderer#writeLinkLabel(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeLinkLabel(FacesContext context, UIComponent component) throws IOException
	{
		// The img is written first, so it comes before the label text in the output.
		writeIcon(context, component);
		String iconId = component.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("label", component);
		// Points at the component client id, not at the img id, which carries the "__icon" suffix.
		writer.writeAttribute("for", iconId, null);
		super.writeLinkLabel(context, component);
		writer.endElement("label");
	}

	/**
	 * @see  com.talrero.caf.faces.render.html.output.OutputLinkRenderer#writeCSSClasses(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		Map<String,Object> attributes = component.getAttributes();
		Object styleClass = attributes.get("styleClass");

		// update styleClass in case the icon is disabled
		Object disabled = attributes.get("disabled");
		if (ConvertUtils.isTrue(disabled))
		{
			// For example styleClass "big" with disabled true gives "big disabled disabled-img";
			// with no styleClass only the two disabled classes are written.
			styleClass = (styleClass != null) ?
			        styleClass + " disabled disabled-img" : "disabled disabled-img";
		}

		// When the icon is not disabled and has no styleClass, no class attribute is written.
		if (styleClass != null)
		{
			writer.writeAttribute("class",styleClass,null);
		}
	}


	/**
	 * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException
	{
		// don't render anything if the component is not visible
		if (!component.isRendered())
		{
			return;
		}
		super.encodeEnd(context, component);
		// The script is written after the inherited end output, so it follows the img it looks up
		// by id.
		writeRolloverScript(context, component);
	}

	/**
	 * Renders the icon (img) element.
	 */
	protected void writeIcon(FacesContext context, UIComponent component) throws IOException
	{
		// Components that are not Icon instances get no img, but writeLinkLabel still writes their
		// label element.
		if (!(component instanceof Icon))
		{
			return;
		}
		Icon icon = (Icon) component;
		String iconId = component.getClientId(context) + "__icon";
		String url = URLUtils.encodeImageURL(context, icon.getUrl());
		String alt = icon.getAlt();
		if (alt == null)
			alt = "";

		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("img", component);
		writer.writeAttribute("id",iconId,null);

		// A URL that fails the scheme check is left out, giving an img without src rather than
		// skipping the element.
		if (URLUtils.isSafeURLScheme(url))
		{
			writer.writeAttribute("src", url, null);
		}

		// alt is always written, empty when the icon has none.
		writer.writeAttribute("alt", alt, null);

		String title = icon.getTitle();
		if (StringTools.notEmpty(title))
		{
			writer.writeAttribute("title", title, null);
		}
		writer.writeAttribute("style", 
				"vertical-align:middle;border:none;", null);
		writer.endElement("img");
	}

	/**
	 * Renders the mouse rollover support.
	 */
	protected void writeRolloverScript(FacesContext context, UIComponent component) throws IOException
	{
		if (!(component instanceof Icon))
		{
			return;
		}
		Icon icon = (Icon) component;
		String iconId = component.getClientId(context) + "__icon";
		ResponseWriter writer = context.getResponseWriter();

		String mousedown = URLUtils.encodeImageURL(context, icon.getUrlMousedown());
		String mouseover = URLUtils.encodeImageURL(context, icon.getUrlMouseover());

		// The script is emitted only when at least one of the two rollover images is set.
		if (!ConvertUtils.isEmpty(mousedown) || !ConvertUtils.isEmpty(mouseover))
		{
			writer.startElement("script", component);
			writer.writeAttribute("type", "text/javascript", null);
			// Emits CAF.Image.attachRollover($('id').parentNode,'id','over','down'); the mouseover
			// URL is the third argument and the mousedown URL the fourth.
			writer.writeText("CAF.Image.attachRollover($('", null);
			writer.writeText(iconId, null);
			writer.writeText("').parentNode,'", null);
			writer.writeText(iconId, null);
			writer.writeText("','", null);
			// Each URL is quoted for a JavaScript string; one that is unset or fails the scheme
			// check leaves an empty '' argument in its slot.
			if (URLUtils.isSafeURLScheme(mouseover))
			{
				writer.writeText(JSUtils.quote(mouseover), null);
			}
			writer.writeText("','", null);
			if (URLUtils.isSafeURLScheme(mousedown))
			{
				writer.writeText(JSUtils.quote(mousedown), null);
			}
			writer.writeText("');", null);
			writer.endElement("script");
		}
	}
}
