package com.talrero.rtl.markup.html.parser;

import static org.junit.Assert.assertEquals;

import com.talrero.rtl.encode.CharRefEncoder;
import com.talrero.rtl.encode.Encoder;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.encode.RegexpEncoder;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.encode.XMLEncoder;
import com.talrero.rtl.markup.css.filter.BaseCSSFilter;
import com.talrero.rtl.markup.css.parser.CSSParser;

import java.io.StringReader;

import org.junit.Test;

/**
 * processHTML removes script from HTML; the encoders encode and decode; CSSParser reports a stylesheet.
 */
public class ScriptSafeHTMLSerializerTest {

	@Test
	public void removesScriptFromHtml() throws Exception {
		assertEquals("<p>Hi <b>there</b><a>x</a><a href=\"http://ok/\">ok</a><img /></p>",
				ScriptSafeHTMLSerializer.processHTML("<p onclick=\"alert(1)\">Hi <b>there</b>"
						+ "<script>alert('x')</script><a href=\"javascript:evil()\">x</a>"
						+ "<a href=\"http://ok/\">ok</a><img src=x onerror=y></p>"));
		// an end tag without a name is dropped; a hex reference of three digits stays text
		assertEquals("<p>a b &amp;#x123;c</p>", ScriptSafeHTMLSerializer.processHTML("<p>a</> b &#x123;c</p>"));
	}

	@Test
	public void encodersRoundTrip() {
		String text = "a<b & \"c\" 'd' é/ ?x=1+2";
		assertEquals("a&lt;b &amp; &quot;c&quot; &#39;d&#39; é/ ?x=1+2", HTMLEncoder.encoder().encode(text));
		assertEquals("a%3Cb%20%26%20%22c%22%20%27d%27%20%C3%A9%2F%20%3Fx%3D1%2B2", URLEncoder.encoder().encode(text));
		assertEquals("a<b c&#x;", HTMLEncoder.encoder().decode("a&#60;b&#x20;c&#x;"));
		assertEquals("a b", URLEncoder.encoder().decode("a+b"));
		assertEquals("A & b &", XMLEncoder.encoder().decode("&#65; &amp; b &"));
		// a character outside the Basic Multilingual Plane is one reference to its code point
		assertEquals("a&#128512;", CharRefEncoder.encoder().encode("a\uD83D\uDE00"));
		assertEquals("a\uD83D\uDE00", CharRefEncoder.encoder().decode("a&#128512;"));
		for (Encoder encoder : new Encoder[] { HTMLEncoder.encoder(), URLEncoder.encoder(), RegexpEncoder.encoder() }) {
			assertEquals(encoder.getClass().getName(), text, encoder.decode(encoder.encode(text)));
		}
	}

	@Test
	public void cssParserReportsCommentsSelectorsAndValues() throws Exception {
		final StringBuilder events = new StringBuilder();
		CSSParser parser = new CSSParser();
		parser.setHandler(new BaseCSSFilter() {
			public void startRuleset(String selector) { events.append("[").append(selector).append("]"); }
			public void value(String value) { events.append("=").append(value); }
			public void comment(String comment) { events.append("/").append(comment).append("/"); }
		});
		parser.parse(new StringReader("/* a **/ .b--c { color: var(--main) } <!-- p{x:y} -->"), null, null);
		assertEquals("/ a */[.b--c]=var(--main)[p]=y", events.toString());
		// the condition of an at-rule is its value, and its block holds rulesets
		events.setLength(0);
		parser.parse(new StringReader("@media screen { a { color: red } }"), null, null);
		assertEquals("=screen[a]=red", events.toString());
	}
}
