/*
 * Writes the requested script, then looks for a file with the same name in a resources folder
 * beside it and appends that file too when it exists.
 */
package com.talrero.caf.script.servlet;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.regex.Pattern;

public class CombinedResourcesScriptServlet extends ScriptServlet {

	/**
	 * Serial version unique identifier.
	 */
	private static final long serialVersionUID = 1L;

	// The custom resource location.
	protected static final String LAST_SEGMENT_REPLACEMENT = "/resources$0";

	protected static final Pattern RE_LAST_SEGMENT = Pattern.compile("/[^/]*$");

	@Override
	protected void includeOutput(String src, Locale locale, Writer output,
			boolean debug) throws IOException {
		includeScript(src, locale, output, debug);
		// $0 puts the matched last segment back, so /app/js/x.js becomes /app/js/resources/x.js.
		String resources = RE_LAST_SEGMENT.matcher(src)
				.replaceFirst(LAST_SEGMENT_REPLACEMENT);
		if (scriptExists(resources)) {
			includeScript(resources, locale, output, debug);
		}
	}

}
