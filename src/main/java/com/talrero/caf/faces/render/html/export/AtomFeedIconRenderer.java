package com.talrero.caf.faces.render.html.export;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.export.AtomFeedIcon;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.output.IconRenderer;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIForm;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for {@link AtomFeedIcon} components.
 */
@ClientSideModel(function = "CAF.Link.Model")
public class AtomFeedIconRenderer extends IconRenderer
{
	/**
	 * On postback, asks the table to use this icon's export settings when its "__export" request
	 * parameter is "atom", the value the generated feed link carries.
	 */
	@Override
	public void decode(FacesContext context, UIComponent component)
	{
		// Runs the base decoding first so the icon's own behaviour stays intact even when it is
		// not an AtomFeedIcon.
		super.decode(context, component);

		if (!(component instanceof AtomFeedIcon))
			return;

		AtomFeedIcon icon = (AtomFeedIcon)component;

		// If this was clicked (at the server-side) on the generated Atom feed
		// link, set the special attribute on the table so the renderer knows
		// it was clicked.
		UIComponent table = icon.getForComponent();

		@SuppressWarnings("rawtypes")
		Map requestParams = context.getExternalContext().getRequestParameterMap();

		// The parameter name is the table's client id plus "__export", matching what writeHref
		// puts into the generated feed URL.
		String export = (String)requestParams.get(table.getClientId(context) + "__export");
		if ("atom".equals(export))
			table.getAttributes().put("exportSettingsId", component.getClientId(context));
	}

	/*
	 * @see com.talrero.caf.faces.render.html.output.IconRenderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException
	{
		// Nothing is written for an unrendered icon, neither the icon nor the feed <link>.
		if (!component.isRendered())
			return;

		// The icon markup comes first; the <link> element follows it as a sibling.
		super.encodeEnd(context, component);

		if (!(component instanceof AtomFeedIcon))
			return;

		AtomFeedIcon icon = (AtomFeedIcon)component;

		UIComponent table = icon.getForComponent();

		String tableTitle = (table instanceof DataTable) ? ((DataTable)table).getTitle() : null;

		// An empty table title falls back to a localized default so the feed title is never blank.
		if (ConvertUtils.isEmpty(tableTitle))
		{
			tableTitle = ContextUtils.localizeMessage("render.html.table.TableRenderer.feed.title.default");
		}
		String feedTitle = ContextUtils.localizeMessage("render.html.table.TableRenderer.feed.title", new Object[] { tableTitle });

		ResponseWriter writer = context.getResponseWriter();

		writer.startElement("link", component);

		// rel "alternate feed" with the Atom type lets browsers offer the table as a subscribable
		// feed.
		writer.writeAttribute("rel", "alternate feed", null);
		writer.writeAttribute("type", "application/atom+xml", null);
		writer.writeAttribute("title", feedTitle, null);

		writeHref(context, component);

		writer.endElement("link");
	}

	/*
	 * @see com.talrero.caf.faces.render.html.output.IconRenderer#writeHref(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeHref(FacesContext context, UIComponent component) throws IOException
	{
		// Use href from component value expression or attribute, plus any
		// parameters from <f:param> subcomponents, if specified.
		Object value = getValue(context, component);
		String href = getStringValue(context, component, value);

		// Auto-generate the link if it hasn't been specified in code.
		if (ConvertUtils.isEmpty(href) && (component instanceof AtomFeedIcon))
		{
			AtomFeedIcon icon = (AtomFeedIcon)component;

			// Default href shows a localized alert, used when a real feed link cannot be
			// generated.
			href = new StringBuilder(64)
					.append("javascript:CAF.Dialog.alert('")
					.append(JSUtils.quote(ContextUtils.localizeMessage("POP.016.0026")))
					.append("')")
					.toString();

			// If the form doesn't require a session token, and this is a
			// render request, then generate a link to the Atom export
			// containing the request parameters and the server-side export
			// type.
			UIForm form = ComponentUtils.getForm(context, component);
			// A missing form or a missing requireSessionToken attribute counts as requiring a
			// token, so no feed link is made.
			boolean noSessionToken = (form != null) && ConvertUtils.isFalse(form.getAttributes().get("requireSessionToken"));
			UIComponent _for = icon.getForComponent();
			UIData table = _for instanceof UIData ? (UIData)_for : null;

			// The feed URL is built only for UIData tables, forms without session tokens and
			// render requests; otherwise the alert href stays.
			if ((table != null) && noSessionToken && URLUtils.isRenderRequest(context))
			{
				String id = table.getClientId(context);
				String formId = form.getClientId(context);

				// A copy is taken so that removing the "javax." keys does not touch the request's
				// own map.
				Map<String, String[]> requestParameters = new HashMap<String, String[]>(context.getExternalContext().getRequestParameterValuesMap());

				// Strip off special JSF runtime parameters.
				for (Iterator<String> i = requestParameters.keySet().iterator(); i.hasNext();)
				{
					String key = i.next();

					if (key.startsWith("javax."))
					{
						i.remove();
					}
				}

				String actionUrl = context.getApplication().getViewHandler().getActionURL(context, context.getViewRoot().getViewId());

				String tableTitle = (table instanceof DataTable) ? ((DataTable)table).getTitle() : null;

				if (ConvertUtils.isEmpty(tableTitle))
				{
					tableTitle = ContextUtils.localizeMessage("render.html.table.TableRenderer.feed.title.default");
				}
				String feedTitle = ContextUtils.localizeMessage("render.html.table.TableRenderer.feed.title", new Object[] { tableTitle });

				Map<String, Object> feedUrl = new HashMap<String, Object>(requestParameters);

				// Marking the form as submitted with "exec" and setting "__export" to "atom" is
				// what decode looks for on the feed request.
				feedUrl.put(formId, "exec");
				feedUrl.put(id + "__export", "atom");
				feedUrl.put("fileName", feedTitle);

				href = URLUtils.appendURLParameters(actionUrl, feedUrl);
			}
		}

		// Append the list of <f:param> parameters, if any have been defined.
		List<UIParameter> parameters = getParameters(context, component);
		if (!parameters.isEmpty())
		{
			// Uses '&' when the href already has a query string, so f:param values extend it
			// rather than starting a second one.
			char amp = (href.indexOf('?') != -1) ? '&' : '?';

			StringBuffer b = new StringBuffer(href.length() + 256);

			b.append(href);

			for (int i = 0; i < parameters.size(); ++i)
			{
				UIParameter param = parameters.get(i);

				String pname = param.getName();
				// Parameters with an empty name are skipped; an empty value yields a bare name
				// with no '='.
				if (!ConvertUtils.isEmpty(pname))
				{
					b.append(amp).append(URLUtils.encodeURIComponent(pname));
					// After the first appended parameter every later one is joined with '&'.
					amp = '&';

					String pvalue = ConvertUtils.toString(param.getValue());
					if (!ConvertUtils.isEmpty(pvalue))
					{
						b.append('=').append(URLUtils.encodeURIComponent(pvalue));
					}
				}
			}

			href = b.toString();
		}

		// Render the component's encoded href.
		ResponseWriter writer = context.getResponseWriter();
		// Tells the table the feed links are already written, so it does not render a second set.
		writer.writeURIAttribute("href", href, null);

		// Registers that we handled the rendering of the Atom links - otherwise
		// the table will auto-generate another set of links.
		context.getExternalContext().getRequestMap().put("com.talrero.caf.faces.table.AUTOGENERATE_FEED_LINKS", Boolean.FALSE);
	}
}
