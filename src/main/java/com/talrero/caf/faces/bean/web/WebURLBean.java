package com.talrero.caf.faces.bean.web;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.util.SuperclassExcludingBeanPropertyMap;

import java.io.IOException;
import java.util.Map;

/**
 * Holds a URL as a path plus decoded query parameters and rebuilds it encoded, e.g. "p?a=1&b"
 * gives path "p" and params a="1", b="".
 */
public class WebURLBean
{
	protected String m_path;
	protected Map<String, String> m_params;

	// ctor.
	public WebURLBean()
	{
	}

	public WebURLBean(String url)
	{
		this();

		// Set attributes.
		setUrlBase(url);

		// Allow extending classes to do more work.
		return;
	}

	// pub.
	@Override
	public String toString()
	{
		String path = getUrlPath();
		Map<String, String> params = getUrlParams();

		// Capacity is only an estimate of 32 characters per parameter; the buffer grows if needed.
		StringBuffer builder = new StringBuffer(path.length() + (params.size() * 32));
		builder.append(path);

		char separator = '?';
		for (Map.Entry<String, String> param : params.entrySet())
		{
			String name = param.getKey();
			// Entries with a null or empty name are dropped from the output entirely.
			if ((name == null) || (name.length() < 1))
			{
				continue;
			}

			// Encode parameter name.
			builder.append(separator).append(URLUtils.encodeURIComponent(name));
			// Switched after the first emitted name, so skipped entries never leave a stray "&".
			separator = '&';

			// Encode parameter value.
			String value = param.getValue();
			// Empty values are written as a bare name with no "=", so "b=" read back comes out as
			// "b".
			if ((value == null) || (value.length() < 1))
			{
				continue;
			}

			builder.append('=').append(URLUtils.encodeURIComponent(value));
		}

		return builder.toString();
	}

	public void redirect() throws IOException
	{
		ContextUtils.getFacesContext().getExternalContext().redirect(getUrl());

		// Allow extending classes to do more work.
		return;
	}

	public String getUrl()
	{
		return toString();
	}

	public void setUrl(String url)
	{
		// Clear attributes.
		setUrlPath(null);
		// Parameters are cleared in place rather than replaced, so the existing map instance stays
		// in use.
		getUrlParams().clear();

		// Set attributes.
		setUrlBase(url);

		// Allow extending classes to do more work.
		return;
	}

	public String getUrlPath()
	{
		if (m_path == null)
		{
			m_path = "";
		}

		return m_path;
	}

	public void setUrlPath(String path)
	{
		m_path = path;

		// Allow extending classes to do more work.
		return;
	}

	public Map<String, String> getUrlParams()
	{
		if (m_params == null)
		{
			// The map is backed by this bean's own properties, so subclasses may expose parameters
			// as bean properties.
			m_params = new SuperclassExcludingBeanPropertyMap<>(this);
		}

		return m_params;
	}

	public void setUrlParams(Map<String, String> params)
	{
		if (params == null)
		{
			m_params = null;
		}
		else
		{
			// Given parameters are merged into the existing ones, not substituted; only null
			// resets the map.
			getUrlParams().putAll(params);
		}

		// Allow extending classes to do more work.
		return;
	}

	public void setUrlBase(String url)
	{
		// Validate parameters/state.
		if ((url == null) || (url.length() < 1))
		{
			// Nothing to do.
			return;
		}

		// Split url into base and query string.
		int queryIndex = url.indexOf('?');
		if (queryIndex == -1)
		{
			// Indicate base content.
			setUrlPath(url);
		}
		else
		{
			// Indicate base content.
			setUrlPath(url.substring(0, queryIndex));

			// Add query string arguments.
			int propEnd = queryIndex + 1;
			int start = propEnd;
			// Each "&"-delimited piece becomes one parameter; empty pieces from "&&" are ignored
			// by addParameter.
			for (int ampIndex = url.indexOf('&', start); ampIndex != -1; ampIndex = url.indexOf('&', start))
			{
				// Add parameter.
				addParameter(url, start, ampIndex);

				// Proceed to next parameter.
				start = ampIndex + 1;
			}

			// Add last parameter.
			addParameter(url, start, url.length());
		}

		// Allow extending classes to do more work.
		return;
	}

	// priv.
	private void addParameter(String url, int start, int end)
	{
		// Validate parameters/state.
		if (start >= end)
		{
			return;
		}

		// Parse the name/value parameter model.
		int eq = url.indexOf('=', start);
		// A piece starting with "=" has no name and is discarded.
		if (start == eq)
		{
			// Missing param name
			return;
		}

		String name = null;
		String value = "";
		// An "=" found past this piece belongs to a later parameter, so the whole piece is the
		// name with an empty value.
		if ((eq == -1) || (eq >= end))
		{
			name = url.substring(start, end);
		}
		else
		{
			name = url.substring(start, eq);
			value = url.substring(eq + 1, end);
		}

		// Add parameter in decoded format.
		name = URLUtils.decodeURIComponent(name);
		value = URLUtils.decodeURIComponent(value);
		// A repeated name overwrites the earlier value; only the last occurrence is kept.
		getUrlParams().put(name, value);

		// Allow extending classes to do more work.
		return;
	}
}
