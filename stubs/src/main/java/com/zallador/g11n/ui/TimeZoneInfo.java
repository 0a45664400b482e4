/* Stand-in for the maker's g11n time zone list: hands on to java.util.TimeZone. */
package com.zallador.g11n.ui;

import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public class TimeZoneInfo
{
	/**
	 * The time zones, each as {ID, display name}, keyed and so sorted by display name (with the
	 * offset from GMT in front when withOffset is true).
	 */
	public static TreeMap<String, String[]> getTimeZoneList(Locale locale, boolean withOffset)
	{
		TreeMap<String, String[]> result = new TreeMap<String, String[]>();
		for (String id : TimeZone.getAvailableIDs()) {
			if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
				continue;
			}
			TimeZone tz = TimeZone.getTimeZone(id);
			int minutes = tz.getRawOffset() / 60000;
			String name = (withOffset ? String.format("(GMT%s%02d:%02d) ", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
					Math.abs(minutes) % 60) : "") + id.replace('_', ' ') + " - " + tz.getDisplayName(locale);
			result.put(name, new String[] {id, name});
		}
		return result;
	}
}
