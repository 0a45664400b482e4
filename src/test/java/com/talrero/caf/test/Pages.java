/*
 * A stateful client that carries a session cookie and the last page body between requests. get,
 * post and upload all pass their response to keep, which stores the cookie, rejects non-200
 * responses and saves the body as the page. post and upload build their fields from that saved
 * page with form, so a get has to come first. The static helpers read HTML with regular
 * expressions: form collects what a browser would post, while attr and text pick values out of the
 * element with a given id.
 */
package com.talrero.caf.test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser on the web app's pages: keeps the session cookie and posts a page's form fields as a browser
 * would (hidden and text inputs, the selected options, textareas), with some fields changed.
 */
public final class Pages {
	/**
	 * Needs a space after the tag name and ends at the first >, so it captures only the attribute
	 * text.
	 */
	private static final Pattern INPUT = Pattern.compile("<input ([^>]*)>");
	/**
	 * DOTALL lets options span lines, and the reluctant group stops at the first </select>.
	 */
	private static final Pattern SELECT = Pattern.compile("<select ([^>]*)>(.*?)</select>", Pattern.DOTALL);
	private static final Pattern TEXTAREA = Pattern.compile("<textarea ([^>]*)>(.*?)</textarea>", Pattern.DOTALL);
	/**
	 * Only double-quoted values are read; names may contain : and - for prefixed attributes.
	 */
	private static final Pattern ATTR = Pattern.compile("([\\w:-]+)=\"([^\"]*)\"");

	private String cookie;
	private String page;
	/** The last response. */
	public WebApp.Response response;

	public String get(String path) throws Exception {
		// Before any cookie has been kept, no Cookie header is sent.
		WebApp.Response r = cookie == null ? WebApp.get(path) : WebApp.get(path, "Cookie", cookie);
		return keep(r);
	}

	/**
	 * fields are name/value pairs laid over the saved page's fields, URL-encoded and joined with &
	 * in the form map's order.
	 */
	public String post(String path, String... fields) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : form(page, fields).entrySet())
			b.append(b.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		// With no cookie yet, an empty Cookie header is sent.
		return keep(WebApp.request("POST", path, b.toString().getBytes(StandardCharsets.UTF_8), "Content-Type",
				"application/x-www-form-urlencoded", "Cookie", cookie == null ? "" : cookie));
	}

	/** Posts the page's form as multipart/form-data with one file field. */
	public String upload(String path, String fileField, String fileName, String type, String content, String... fields)
			throws Exception {
		// nanoTime makes each call's boundary distinct.
		String boundary = "----render" + System.nanoTime();
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : form(page, fields).entrySet())
			b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
					.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
		// The file part comes last, and the boundary followed by -- closes the body.
		b.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
				.append("\"; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(type)
				.append("\r\n\r\n").append(content).append("\r\n--").append(boundary).append("--\r\n");
		return keep(WebApp.request("POST", path, b.toString().getBytes(StandardCharsets.UTF_8), "Content-Type",
				"multipart/form-data; boundary=" + boundary, "Cookie", cookie == null ? "" : cookie));
	}

	/**
	 * Only the name=value pair before the first ; is kept, so "JSESSIONID=a1; Path=/caf" becomes
	 * "JSESSIONID=a1". A non-200 throws before response and page are replaced, so they still hold
	 * the previous page.
	 */
	private String keep(WebApp.Response r) {
		String set = r.header("Set-Cookie");
		if (set != null)
			cookie = set.split(";", 2)[0];
		if (r.status != 200)
			throw new AssertionError(r.status + " " + r.body());
		response = r;
		page = r.body();
		return page;
	}

	/**
	 * A repeated attribute keeps its last value; all values are unescaped.
	 */
	public static Map<String, String> attrs(String s) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		for (Matcher m = ATTR.matcher(s); m.find();)
			a.put(m.group(1), unescape(m.group(2)));
		return a;
	}

	/** The form fields of the page as a browser posts them, with the given fields (name, value, ...) set. */
	public static Map<String, String> form(String html, String... fields) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (Matcher m = INPUT.matcher(html); m.find();) {
			Map<String, String> a = attrs(m.group(1));
			String type = a.containsKey("type") ? a.get("type") : "text";
			// An input without a type counts as text; buttons, checkboxes, radios and files are
			// never posted, while text, hidden and password inputs post their value or "".
			if (a.containsKey("name") && !type.matches("submit|image|button|checkbox|radio|file"))
				f.put(a.get("name"), a.containsKey("value") ? a.get("value") : "");
		}
		for (Matcher m = SELECT.matcher(html); m.find();) {
			// The option pattern needs value right after "<option ", and the first selected option
			// wins, else the first option. For options a, b (selected), c the value is b.
			Matcher o = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(m.group(2));
			String v = null;
			while (o.find())
				if (v == null || o.group(2) != null) {
					v = o.group(1);
					if (o.group(2) != null)
						break;
				}
			// A select with no matching option posts "".
			f.put(attrs(m.group(1)).get("name"), v == null ? "" : unescape(v));
		}
		for (Matcher m = TEXTAREA.matcher(html); m.find();)
			f.put(attrs(m.group(1)).get("name"), unescape(m.group(2).replaceFirst("^\n", "")));
		// Given fields replace scraped ones; an odd trailing name has no value and is ignored.
		for (int i = 0; i + 1 < fields.length; i += 2)
			f.put(fields[i], fields[i + 1]);
		return f;
	}

	public static String unescape(String s) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The value of an attribute of the element with the given id (null if it has none). */
	public static String attr(String html, String id, String name) {
		// The id must follow whitespace inside an opening tag, and the whole tag is read by attrs.
		Matcher m = Pattern.compile("<\\w+[^>]*\\sid=\"" + Pattern.quote(id) + "\"[^>]*>").matcher(html);
		return m.find() ? attrs(m.group()).get(name) : null;
	}

	/** The text of the element with the given id (tags stripped). */
	public static String text(String html, String id) {
		// The text runs only to the first "</", so id="x"><b>Hi</b> there</span> gives "Hi"; inner
		// tags are removed, entities unescaped and the result trimmed.
		Matcher m = Pattern.compile("id=\"" + Pattern.quote(id) + "\"[^>]*>(.*?)</", Pattern.DOTALL).matcher(html);
		return m.find() ? unescape(m.group(1).replaceAll("<[^>]*>", "")).trim() : null;
	}
}
