package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.el.StaticValueExpression;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the UIIncludeScript component.
 * Writes a <script> element with a local or external src to include a JavaScript.
 */
public class IncludeScriptRenderer extends ScriptRenderer
{
	/** Pattern for value bindings */
	protected static final Pattern RE_BINDING = Pattern.compile("#\\{[^}]*\\}");

	// Value binding cache
	protected transient String m_cachedResourcePath;
	/**
	 * Cache of a single entry for evaluated content, replaced when the path differs; see
	 * evalLocalResource.
	 */
	protected transient ValueExpression m_cachedResourceValueBinding;

	@Override
	protected void writeSrc(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		if (ConvertUtils.isTrue(component.getAttributes().get("evaluate")))
		{
			Object value = getValue(context, component);
			String url = getStringValue(context, component, value);
			// Evaluated mode accepts only local "/" paths and inlines the content as script text
			// in place of a src.
			if (ConvertUtils.isEmpty(url) || !url.startsWith("/"))
			{
				// Only support local resources
				return;
			}

			String content = evalLocalResource(context, component, url);
			writer.writeText(content, null);
		}
		else 
		{  
			String url = getUrl(context, component);
			// A null URL (empty value) or an unsafe one writes no src at all.
			if (!URLUtils.isSafeURLScheme(url))
				return;
			writer.writeURIAttribute("src", url, null);
		}
	}

	/**
	 * Calculate the url of the script.
	 * @param context current context
	 * @param component script component
	 * @return The url
	 */
	protected String getUrl(FacesContext context, UIComponent component)
	{
		Object value = getValue(context, component);
		String url = getStringValue(context, component, value);

		if (StringTools.isEmpty(url))
		{
			return null;
		}

		// if local, add resource version to efficiently manage resources caching
		if (!ConvertUtils.isEmpty(url) && url.charAt(0) == '/')
		{
			// Local paths get the app version and the locale "l" parameter added, so each version
			// and locale gets its own cached URL. External URLs are left as they are.
			url = URLUtils.addAppVersionToUrl(context,url);

			// Add current locale
			Map<String,Object> m = new HashMap<String,Object>();
			m.put("l", context.getViewRoot().getLocale());
			url = URLUtils.appendURLParameters(url, m);
		}

		// Once the URL is properly constructed, get a resource url
		url = context.getApplication().getViewHandler().getResourceURL(context, url);
		url = context.getExternalContext().encodeResourceURL(url);
		return url;
	}

	/**
	 * Load and evaluate the contents of a local resource
	 * @param context current context
	 * @param component UIInclude component 
	 * @param path The path of the local resource
	 * @return The evaluated local resource
	 * @throws IOException
	 */
	protected String evalLocalResource(FacesContext context, UIComponent component, String path) throws IOException
	{
		// Cache value expressions per path
		ValueExpression valueBinding;
		synchronized (this)
		{
		if (m_cachedResourcePath == null || !m_cachedResourcePath.equals(path))
		{
			// The resource is reloaded only when the path changes; later edits to the same path
			// are not seen.
			String resourceValue = loadLocalResource(context, component, path);
			// Any "#{...}" turns the whole text into one EL expression, evaluated on each render.
			if (RE_BINDING.matcher(resourceValue).find())
			{
				// ValueExpression
				ELContext elContext = context.getELContext();
				ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
				m_cachedResourceValueBinding = expressionFactory.createValueExpression(elContext, resourceValue, Object.class);
			}
			else
			{
				// Static includes
				m_cachedResourceValueBinding = new StaticValueExpression(resourceValue);
			}
			m_cachedResourcePath = path;
		}
		valueBinding = m_cachedResourceValueBinding;
		}
		Object value = valueBinding.getValue(context.getELContext());
		return getStringValue(context, component, value);
	}

	/**
	 * Load a local resource as a string
	 * @param context current context
	 * @param component UIInclude component 
	 * @param path The path of the local resource
	 * @return The content of the local resource
	 * @throws IOException
	 */
	protected String loadLocalResource(FacesContext context, UIComponent component, String path)
		throws IOException
	{
		String charset = ConvertUtils.toString(component.getAttributes().get("charset"));
		if (ConvertUtils.isEmpty(charset))
			charset = "UTF-8";

		// The charset defaults to UTF-8. A missing resource gives a null stream, so the reader
		// construction fails.
		InputStream in = context.getExternalContext().getResourceAsStream(path);
		InputStreamReader reader = new InputStreamReader(in, charset);
		StringBuffer s = new StringBuffer(1024);
		char b[] = new char[1024];
		int len = reader.read(b);
		while (len != -1)
		{
			s.append(b, 0, len);
			len = reader.read(b);
		}
		// Close is skipped if a read throws.
		reader.close();
		return s.toString();
	}
}
