/* Stand-in for the portal server's OSGi service look-up (the host the code runs inside): in memory, called members only. */
package com.zallador.mws.osgi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The services the host registers, by interface and properties, found by interface and an LDAP
 * filter of "(key=value)" parts (all must hold).
 */
public class MWSServiceHelper
{
	private static final Pattern CLAUSE = Pattern.compile("\\(([^()&|!=]+)=([^()]*)\\)");
	private static final List<Object[]> SERVICES = new ArrayList<Object[]>();

	public static synchronized void registerService(Class<?> type, Object service, Map<String, String> properties)
	{
		SERVICES.add(new Object[] {type, service, properties != null ? properties : new HashMap<String, String>()});
	}

	public static Object lookupOSGIService(Class<?> type)
	{
		return lookupOSGIService(type, null, 0);
	}

	/** The first service of the type whose properties match the filter, or null; the stand-in never waits. */
	@SuppressWarnings("unchecked")
	public static synchronized Object lookupOSGIService(Class<?> type, String filter, long timeout)
	{
		for (Object[] s : SERVICES) {
			if (s[0] != type) {
				continue;
			}
			boolean match = true;
			if (filter != null) {
				Matcher m = CLAUSE.matcher(filter);
				while (m.find()) {
					match &= m.group(2).trim().equals(((Map<String, String>) s[2]).get(m.group(1).trim()));
				}
			}
			if (match) {
				return s[1];
			}
		}
		return null;
	}
}
