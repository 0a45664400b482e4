/*
 * Includes a stylesheet by emitting script text in place of a src attribute, reusing the URL
 * building and per-path cached evaluation from IncludeScriptRenderer. With evaluate true, a local
 * path is loaded, evaluated and passed to CAF.appendStyle together with the component client id;
 * otherwise the built URL goes into a link element appended to the document head. The constants
 * are the fixed script pieces placed around the quoted values.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * UIIncludeStylesheet renderer
 */
public class IncludeStylesheetRenderer extends IncludeScriptRenderer
{
	public static final String SCRIPT_INCLUDE_STYLESHEET_1 = //$NON-NLS-1$
		"document.getElementsByTagName('head')[0].appendChild(Element.create('link',{href:'"; //$NON-NLS-1$
	public static final String SCRIPT_INCLUDE_STYLESHEET_2 = //$NON-NLS-1$
		"',rel:'stylesheet',type:'text/css'}));"; //$NON-NLS-1$

	public static final String SCRIPT_INCLUDE_STYLE_1 = "CAF.appendStyle('"; //$NON-NLS-1$
	public static final String SCRIPT_INCLUDE_STYLE_2 = "','"; //$NON-NLS-1$
	public static final String SCRIPT_INCLUDE_STYLE_3 = "');"; //$NON-NLS-1$

	@Override
	protected void writeSrc(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		if (ConvertUtils.isTrue(component.getAttributes().get("evaluate")))
		{
			Object value = getValue(context, component);
			String url = getStringValue(context, component, value);
			// An empty value, or one not starting with "/", produces no output.
			if (ConvertUtils.isEmpty(url) || !url.startsWith("/"))
			{
				// Only support local resources
				return;
			}

			String content = evalLocalResource(context, component, url);
			writer.writeText(SCRIPT_INCLUDE_STYLE_1, null);
			writer.writeText(JSUtils.quote(content), null);
			writer.writeText(SCRIPT_INCLUDE_STYLE_2, null);
			writer.writeText(component.getClientId(context), null);
			writer.writeText(SCRIPT_INCLUDE_STYLE_3, null);
		}
		else
		{
			String url = getUrl(context,component);
			// A URL that fails the scheme check produces no script.
			if (!URLUtils.isSafeURLScheme(url))
			{
				return;
			}
			writer.writeText(SCRIPT_INCLUDE_STYLESHEET_1, null);
			writer.writeText(JSUtils.quote(url), null);
			writer.writeText(SCRIPT_INCLUDE_STYLESHEET_2, null);
		}
	}
}
