/* Stand-in for the portal server's portlet URLs (the host the code runs inside): called members only. */
package com.talrero.portal.portlet;

import com.talrero.caf.portlet.IPortletURL;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A URL that the portal's responses build for a portlet: a page (its base URL, the page's alias) with its
 * parameters, and the URLs of portlets on that page, whose parameters it carries under the portlet's alias. As
 * text: /PAGE?NAME=VALUE&amp;PORTLET.NAME=VALUE. The IPortletURL members that no caller uses throw.
 */
public class PortalURL implements InvocationHandler
{
	private final String m_portlet;
	private String m_base = "";
	private final Map<String, String> m_parameters = new LinkedHashMap<String, String>();
	private final List<PortalURL> m_portlets = new ArrayList<PortalURL>();

	private PortalURL(String portlet)
	{
		m_portlet = portlet;
	}

	/** A new URL of the current page. */
	public static IPortletURL create()
	{
		return proxy(new PortalURL(null));
	}

	private static IPortletURL proxy(PortalURL url)
	{
		return (IPortletURL) Proxy.newProxyInstance(IPortletURL.class.getClassLoader(), new Class<?>[] {IPortletURL.class}, url);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		} else if (name.equals("setBaseURL")) {
			m_base = (String) args[0];
		} else if (name.equals("addPortletURL")) {
			PortalURL portlet = new PortalURL((String) args[0]);
			m_portlets.add(portlet);
			return proxy(portlet);
		} else if (name.equals("setParameter") && method.getParameterCount() == 2 && method.getParameterTypes()[1] == String.class) {
			m_parameters.put((String) args[0], (String) args[1]);
		} else {
			throw new UnsupportedOperationException(name);
		}
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder("/").append(m_base);
		append(b, "");
		for (PortalURL portlet : m_portlets) {
			portlet.append(b, portlet.m_portlet + ".");
		}
		return b.toString();
	}

	private void append(StringBuilder b, String prefix)
	{
		for (Map.Entry<String, String> e : m_parameters.entrySet()) {
			b.append(b.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(prefix + e.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
	}
}
