package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.el.StaticValueExpression;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Html-specific UIInclude renderer that loads the HTML from a local resource.
 */
public class IncludeHtmlRenderer extends BaseHtmlRenderer
{
	/** Pattern for value bindings */
	protected static final Pattern RE_BINDING = Pattern.compile("#\\{[^}]*\\}");

	// Value binding cache
	protected transient String m_cachedResourcePath;
	/**
	 * Cache of a single entry, held on the renderer instance: a different path replaces it, and it
	 * is transient, so it is not serialized.
	 */
	protected transient ValueExpression m_cachedResourceValueBinding;

	/**
	 * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
		throws IOException
	{
		// don't render anything if the component is not visible
		if (!component.isRendered())
		{
			return;
		}

		super.encodeEnd(context, component);
		Object value = getValue(context, component);
		String url = getStringValue(context, component, value);
		// Only context-relative paths starting with "/" are included; anything else renders
		// nothing.
		if (ConvertUtils.isEmpty(url) || !url.startsWith("/"))
		{
			// Only support local resources
			return;
		}
		ResponseWriter writer = context.getResponseWriter();

		if (ConvertUtils.isTrue(component.getAttributes().get("evaluate")))
		{
			String content = evalLocalResource(context, component, url);
			// Content is written raw with write, not writeText, so the included HTML reaches the
			// page unescaped.
			writer.write(content);
		}
		else
		{
			String content = loadLocalResource(context, component, url);

			// HTML is unescaped
			writer.write(content);
		}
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
		ValueExpression binding;
		synchronized (this)
		{
		// Cache value expressions per path
		if (m_cachedResourcePath == null || !m_cachedResourcePath.equals(path))
		{
			// The resource is only reloaded when the path changes; a file that changes under the
			// same path keeps its cached expression.
			String resourceValue = loadLocalResource(context, component, path);
			// Any "#{...}" in the text turns the whole resource into one EL expression,
			// re-evaluated on each render.
			if (RE_BINDING.matcher(resourceValue).find())
			{
				// ValueBinding
				ELContext elContext = context.getELContext();
				ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
				m_cachedResourceValueBinding = expressionFactory.createValueExpression(elContext, resourceValue, Object.class);
			}
			else
			{
				// Static includes
				m_cachedResourceValueBinding = new StaticValueExpression(resourceValue);
			}
			// The path is stored only after the expression is built, so a failed load leaves the
			// old cache pair intact.
			m_cachedResourcePath = path;
		}
		binding = m_cachedResourceValueBinding;
		}
		Object value = binding.getValue(context.getELContext());
		return getStringValue(context, component, value);
	}

	/**
	 * Load a local resource as a string
	 * @param context current context
	 * @param component UIInclude component 
	 * @param path The path of the local resource
	 * @return The HTML from the local resource
	 * @throws IOException
	 */
	protected String loadLocalResource(FacesContext context, UIComponent component, String path)
		throws IOException
	{
		String charset = ConvertUtils.toString(component.getAttributes().get("charset"));
		if (ConvertUtils.isEmpty(charset))
			charset = "UTF-8";

		// The charset defaults to UTF-8. If the path cannot be found, this stream is null and the
		// reader constructor fails.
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
		// The reader is only closed on the normal path; a read error skips this close.
		reader.close();
		return s.toString();
	}
}
