package com.talrero.rtl.markup.html.parser;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * This SAX serializer will strip potentially active tags (like SCRIPT,
 * XML, etc...) and attributes.
 * </p>
 */
public class ScriptSafeHTMLSerializer extends HTMLSerializer {
  //Attributes
  protected int m_unsafe = 0;
  protected AttributesImpl m_atts = new AttributesImpl();
  protected Set m_safeElements;
  protected Set m_unsafeElements;
  protected Set m_skipElements;
  protected Set m_dangerousAttrs;

  //Constructor

  /**
   * Creates a safe HTML serializer.
   */
  public ScriptSafeHTMLSerializer() {
    super();
    initConfiguration();
  }

  /**
   * Creates a safe HTML serializer to the specified stream.
   */
  public ScriptSafeHTMLSerializer(Writer out) {
    super(out);
    initConfiguration();
  }

  public Set getSafeElements() {
    return m_safeElements;
  }
  public void setSafeElements(Set safeElements) {
    m_safeElements = safeElements;
  }

  public Set getUnsafeElements() {
    return m_unsafeElements;
  }
  public void setUnsafeElements(Set unsafeElements) {
    m_unsafeElements = unsafeElements;
  }

  public Set getSkipElements() {
    return m_skipElements;
  }
  public void setSkipElements(Set skipElements) {
    m_skipElements = skipElements;
  }

  //Operations

  /**
   * Convenience method to sanitize the specified html input string
   * @param html Unsafe HTML input string
   * @return Sanitized HTML output string
   */
  public static String processHTML(String html) throws SAXException, IOException {
    // The 64 extra characters give the output buffer some room beyond the input length before it
    // must grow.
    StringWriter out = new StringWriter(html.length() + 64);
    ScriptSafeHTMLSerializer serializer = new ScriptSafeHTMLSerializer(out);
    StringReader in = new StringReader(html);
    InputSource src = new InputSource(in);
    HTMLParser parser = new HTMLParser();
    parser.setContentHandler(serializer);
    // The serializer must also be the lexical handler, or the comment, CDATA and entity overrides
    // below would never be called.
    parser.setProperty("http://xml.org/sax/properties/lexical-handler", serializer);
    parser.parse(src);
    return out.toString();
  }

  /**
   * Receive notification of the beginning of a document.
   * <p>
   * Resets the unsafe element nesting counter.
   * @throws SAXException Any SAX exception, possibly
   *            wrapping another exception.
   * @see org.xml.sax.ContentHandler#startDocument
   */
  public void startDocument () throws SAXException {
    super.startDocument();
    // Resets the depth so a serializer reused after unbalanced input starts writing again.
    m_unsafe = 0;
  }

  /**
   * Receive notification of the start of an element.
   * @param uri The Namespace URI, or the empty string if the
   *        element has no Namespace URI or if Namespace
   *        processing is not being performed.
   * @param localName The local name (without prefix), or the
   *        empty string if Namespace processing is not being
   *        performed.
   * @param qName The qualified name (with prefix), or the
   *        empty string if qualified names are not available.
   * @param atts The attributes attached to the element.  If
   *        there are no attributes, it shall be an empty
   *        Attributes object.
   * @throws SAXException Any SAX exception, possibly
   *            wrapping another exception.
   * @see org.xml.sax.ContentHandler#startElement
   */
  public void startElement(String uri, String localName,
                           String qName, Attributes atts)
          throws SAXException {
    // Names are lowercased in ASCII only, so the lookups in the lowercase sets match "SCRIPT" or
    // "Div".
    qName = toLowerCaseAscii(qName);
    // Once inside a filtered element, every nested element only deepens the counter, so a safe
    // child of an unsafe parent is still suppressed. For example, script > b > i gives a depth of
    // 3.
    if(m_unsafe > 0) {
      //Filtered
      m_unsafe++;
    }
    else if(m_skipElements.contains(qName)) {
      //Skipped element, not written
    }
    else if(isUnsafeElement(qName, m_unsafeElements, m_safeElements)) {
      m_unsafe++;
    }
    else {
      //Remove any dangerous attributes
      for(int i = atts.getLength() - 1; i >= 0; i--) {
        String attr = atts.getQName(i);
        // Any attribute starting with "on" in any ASCII case ("onClick", "ONLOAD") is dropped, as
        // is any name that is not a plain HTML name, before the lists below are consulted.
        boolean attrUnsafe = (startsWithIgnoreCaseAscii(attr, "on") ||
                !RE_HTML_NAME.matcher(attr).matches());
        if(!attrUnsafe) {
          attr = toLowerCaseAscii(attr);
          if(m_dangerousAttrs.contains(attr)) {
            String value = atts.getValue(i);
            // A URL-bearing attribute is kept only when its value starts with http:, https:, ftp:,
            // mailto:, "/", "?", "." or "#". A null value is kept.
            if(value != null && !RE_SAFE_URL_SCHEME.matcher(value).find()) {
              attrUnsafe = true;
            }
          }
          else if("style".equals(attr)) {
            String value = atts.getValue(i);
            // A style value is dropped if it contains a backslash, "*", "&", or one of the listed
            // keywords, even with whitespace between the letters.
            if(value != null && RE_UNSAFE_CSS_CONTENT.matcher(value).find()) {
              attrUnsafe = true;
            }
          }
        }
        if(attrUnsafe) {
          // The incoming attributes are copied into the reusable m_atts only on the first removal,
          // so elements with nothing to strip pass the caller's object through untouched. Later
          // removals in the same loop act on the copy, whose indices still line up with the
          // original because the loop runs backwards.
          if(atts != m_atts) {
            m_atts.clear();
            m_atts.setAttributes(atts);
            atts = m_atts;
          }
          m_atts.removeAttribute(i);
        }
      } //..for (attributes)
      super.startElement(uri, localName, qName, atts);
    }
  }

  /**
   * Overridden method to suppress content of unsafe tags.
   */
  public void endElement(String uri, String localName, String qName)
          throws SAXException {
    // Each end tag inside filtered content undoes one start tag. The closing tag of the outermost
    // unsafe element brings the counter back to 0 without being written.
    if(m_unsafe > 0) {
      //Filtered
      m_unsafe--;
    }
    else if(!m_skipElements.contains(qName)) {
      super.endElement(uri, localName, qName);
    }
  }

  /**
   * Overridden method to suppress text inside unsafe elements.
   */
  public void characters(char[] ch, int start, int length)
          throws SAXException {
    // Text is written only at depth 0, so the body of script or style is dropped along with its
    // tags.
    if(m_unsafe <= 0) {
      super.characters(ch, start, length);
    }
  }

  /**
   * Disabled (could contain an embedded script).
   */
  public void processingInstruction(String target, String data)
          throws SAXException {
    //Nop
  }

  /**
   * Overridden method to suppress skipped entities.
   */
  public void skippedEntity(String name)
          throws SAXException {
    if(m_unsafe <= 0) {
      super.skippedEntity(name);
    }
  }

  /**
   * Overridden method to suppress entities inside unsafe elements.
   */
  public void startEntity(String name)
          throws SAXException {
    if(m_unsafe <= 0) {
      super.startEntity(name);
    }
  }

  /**
   * Overridden method to suppress entities inside unsafe elements.
   */
  public void endEntity(String name)
          throws SAXException {
    if(m_unsafe <= 0) {
      super.endEntity(name);
    }
  }

  /**
   * Disabled (could contain an embedded script).
   */
  public void startCDATA()
          throws SAXException {
    //Nop
  }

  /**
   * Disabled (could contain an embedded script).
   */
  public void endCDATA()
          throws SAXException {
    //Nop
  }

  /**
   * Disabled (could contain an embedded script).
   */
  public void comment(char[] ch, int start, int length)
          throws SAXException {
    //Nop
  }

  //Implemenatation

  protected void initConfiguration() {
    // m_unsafeElements is left null here, so by default isUnsafeElement falls through to the
    // whitelist and any element not in SAFE_ELEMENTS is filtered.
    if(m_safeElements == null) {
      m_safeElements = SAFE_ELEMENTS;
    }
    if(m_skipElements == null) {
      m_skipElements = SKIP_ELEMENTS;
    }
    if(m_dangerousAttrs == null) {
      m_dangerousAttrs = DANGEROUS_ATTRS;
    }
  }

  /**
   * An empty or null name always counts as unsafe. A non-empty unsafe set takes precedence, and
   * only then also rejects names that are not plain HTML names. Without it, a non-empty safe set
   * acts as a whitelist. With both sets empty or null, every named element passes.
   */
  public static boolean isUnsafeElement(String qname, Set unsafeElements, Set safeElements) {
    if(qname == null || qname.length() < 1) {
      return true;
    }
    if(unsafeElements != null && !unsafeElements.isEmpty()) {
      return (unsafeElements.contains(qname) || //Known unsafe element
              !RE_HTML_NAME.matcher(qname).matches()); //Not a valid HTML tag name (prevent unexpected direction w.r.t. browser)
    }
    if(safeElements != null && !safeElements.isEmpty()) {
      return !safeElements.contains(qname);
    }
    return false;
  }

  /**
   * Compares only the first s2.length() characters, folding ASCII A-Z onto a-z. For example,
   * ("onClick", "on") gives true, while ("o", "on") gives false. A null or empty s1 matches only a
   * null or empty s2. A null s2 matches any non-empty s1.
   */
  public static boolean startsWithIgnoreCaseAscii(String s1, String s2) {
    if(s1 == null || s1.length() < 1) {
      return (s2 == null || s2.length() < 1);
    }
    if(s2 == null) {
      return true;
    }
    if(s1.length() < s2.length()) {
      return false;
    }
    //Compare ascii chars
    for(int i = 0; i < s2.length(); i++) {
      char c1 = s1.charAt(i);
      char c2 = s2.charAt(i);
      if(c1 != c2) {
        if(c2 <= 'Z' && c2 >= 'A' && (c1 == c2 + ('a' - 'A'))) {
          continue;
        }
        else if(c1 <= 'Z' && c1 >= 'A' && (c2 == c1 + ('a' - 'A'))) {
          continue;
        }
        return false;
      }
    }
    //Found
    return true;
  }

  /**
   * Lengths must agree before the prefix test can stand in for equality. Null and empty strings
   * are treated as equal to each other.
   */
  public static boolean equalsIgnoreCaseAscii(String s1, String s2) {
    if(s1 == null || s1.length() < 1) {
      return (s2 == null || s2.length() < 1);
    }
    if(s2 == null || s1.length() != s2.length()) {
      return false;
    }
    return startsWithIgnoreCaseAscii(s1, s2);
  }

  /**
   * Non-ASCII letters are left as they are. A builder is made only at the first uppercase letter,
   * so a string with none is returned as the same instance. For example, "DiV" becomes "div".
   */
  public static String toLowerCaseAscii(String s) {
    if(s == null || s.length() < 1) {
      return s;
    }
    StringBuilder b = null;
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if(c >= 'A' && c <= 'Z') {
        if(b == null) {
          b = new StringBuilder(s);
        }
        b.setCharAt(i, (char)(c + ('a' - 'A')));
      }
    }
    return (b != null ? b.toString() : s);
  }

  //Constants

  public static Set SAFE_ELEMENTS = new HashSet(64);
  static {
    SAFE_ELEMENTS.add("a");
    SAFE_ELEMENTS.add("address");
    SAFE_ELEMENTS.add("abbr");
    SAFE_ELEMENTS.add("acronym");
    SAFE_ELEMENTS.add("article"); //Relaxed resctriction under HTML5 ... may need to remove the hi-jacking elements below
    SAFE_ELEMENTS.add("aside");
    SAFE_ELEMENTS.add("audio");
    SAFE_ELEMENTS.add("b");
    SAFE_ELEMENTS.add("bdo");
    SAFE_ELEMENTS.add("big");
    SAFE_ELEMENTS.add("blink");
    SAFE_ELEMENTS.add("blockquote");
    SAFE_ELEMENTS.add("br");
    SAFE_ELEMENTS.add("button");
    SAFE_ELEMENTS.add("caption");
    SAFE_ELEMENTS.add("center");
    SAFE_ELEMENTS.add("cite");
    SAFE_ELEMENTS.add("code");
    SAFE_ELEMENTS.add("col");
    SAFE_ELEMENTS.add("colgroup");
    SAFE_ELEMENTS.add("command"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("datagrid"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("datalist"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("dd");
    SAFE_ELEMENTS.add("del");
    SAFE_ELEMENTS.add("details"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("dfn");
    SAFE_ELEMENTS.add("dialog"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("dir");
    SAFE_ELEMENTS.add("div");
    SAFE_ELEMENTS.add("dl");
    SAFE_ELEMENTS.add("dt");
    SAFE_ELEMENTS.add("em");
    SAFE_ELEMENTS.add("fieldset");
    SAFE_ELEMENTS.add("figure"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("font");
    SAFE_ELEMENTS.add("footer"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("form");
    SAFE_ELEMENTS.add("h1");
    SAFE_ELEMENTS.add("h2");
    SAFE_ELEMENTS.add("h3");
    SAFE_ELEMENTS.add("h4");
    SAFE_ELEMENTS.add("h5");
    SAFE_ELEMENTS.add("h6");
    SAFE_ELEMENTS.add("header"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("hr");
    SAFE_ELEMENTS.add("i");
    SAFE_ELEMENTS.add("img");
    SAFE_ELEMENTS.add("input");
    SAFE_ELEMENTS.add("ins");
    SAFE_ELEMENTS.add("isindex");
    SAFE_ELEMENTS.add("kbd");
    SAFE_ELEMENTS.add("keygen"); //Relaxed resctriction under HTML5 ... may need to remove
    SAFE_ELEMENTS.add("label");
    SAFE_ELEMENTS.add("legend");
    SAFE_ELEMENTS.add("li");
    SAFE_ELEMENTS.add("mark"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("marquee");
    SAFE_ELEMENTS.add("menu");
    SAFE_ELEMENTS.add("meter"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("multicol");
    SAFE_ELEMENTS.add("nav"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("noscript");
    SAFE_ELEMENTS.add("ol");
    SAFE_ELEMENTS.add("optgroup");
    SAFE_ELEMENTS.add("option");
    SAFE_ELEMENTS.add("output"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("p");
    SAFE_ELEMENTS.add("pre");
    SAFE_ELEMENTS.add("progress"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("q");
    SAFE_ELEMENTS.add("rp"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("rt"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("ruby"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("s");
    SAFE_ELEMENTS.add("samp");
    SAFE_ELEMENTS.add("section"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("select");
    SAFE_ELEMENTS.add("small");
    SAFE_ELEMENTS.add("spacer");
    SAFE_ELEMENTS.add("span");
    SAFE_ELEMENTS.add("strike");
    SAFE_ELEMENTS.add("strong");
    SAFE_ELEMENTS.add("sub");
    SAFE_ELEMENTS.add("sup");
    SAFE_ELEMENTS.add("table");
    SAFE_ELEMENTS.add("tbody");
    SAFE_ELEMENTS.add("td");
    SAFE_ELEMENTS.add("textarea");
    SAFE_ELEMENTS.add("tfoot");
    SAFE_ELEMENTS.add("th");
    SAFE_ELEMENTS.add("thead");
    SAFE_ELEMENTS.add("time"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("tr");
    SAFE_ELEMENTS.add("tt");
    SAFE_ELEMENTS.add("u");
    SAFE_ELEMENTS.add("ul");
    SAFE_ELEMENTS.add("var");
    SAFE_ELEMENTS.add("video"); //Relaxed resctriction under HTML5
    SAFE_ELEMENTS.add("wbr"); //Relaxed resctriction under HTML5
  }

  public static Set UNSAFE_ELEMENTS = new HashSet(32);
  static {
    UNSAFE_ELEMENTS.add("applet");
    UNSAFE_ELEMENTS.add("area");
    UNSAFE_ELEMENTS.add("base");
    UNSAFE_ELEMENTS.add("basefont");
    UNSAFE_ELEMENTS.add("bb");
    UNSAFE_ELEMENTS.add("bgsound");
    UNSAFE_ELEMENTS.add("canvas"); //HTML5 element
    UNSAFE_ELEMENTS.add("embed");
    UNSAFE_ELEMENTS.add("frame");
    UNSAFE_ELEMENTS.add("frameset");
    UNSAFE_ELEMENTS.add("head");
    UNSAFE_ELEMENTS.add("iframe");
    UNSAFE_ELEMENTS.add("ilayer");
    UNSAFE_ELEMENTS.add("layer");
    UNSAFE_ELEMENTS.add("link");
    UNSAFE_ELEMENTS.add("meta");
    UNSAFE_ELEMENTS.add("map");
    UNSAFE_ELEMENTS.add("object");
    UNSAFE_ELEMENTS.add("param");
    UNSAFE_ELEMENTS.add("plaintext");
    UNSAFE_ELEMENTS.add("script");
    UNSAFE_ELEMENTS.add("server");
    UNSAFE_ELEMENTS.add("style");
    UNSAFE_ELEMENTS.add("xml");
    UNSAFE_ELEMENTS.add("xmp");
  }

  public static Set SKIP_ELEMENTS = new HashSet(16);
  static {
    // Only the wrapper tags are dropped, so a fragment is written without html or body around it.
    SKIP_ELEMENTS.add("body");
    SKIP_ELEMENTS.add("html");
  }

  public static Set DANGEROUS_ATTRS = new HashSet(16);
  static {
    DANGEROUS_ATTRS.add("action");
    DANGEROUS_ATTRS.add("background");
    DANGEROUS_ATTRS.add("cite");
    DANGEROUS_ATTRS.add("data");
    DANGEROUS_ATTRS.add("dynsrc");
    DANGEROUS_ATTRS.add("formaction");
    DANGEROUS_ATTRS.add("href");
    DANGEROUS_ATTRS.add("longdesc");
    DANGEROUS_ATTRS.add("lowsrc");
    DANGEROUS_ATTRS.add("poster");
    DANGEROUS_ATTRS.add("src");
    DANGEROUS_ATTRS.add("usemap");
    DANGEROUS_ATTRS.add("xlink:href");
  }

  /**
   * Must start with a letter, followed by letters, digits, "-", "_", ":" or ".". matches()
   * requires the whole name to fit.
   */
  public final static Pattern RE_HTML_NAME = Pattern.compile("[a-z]([a-z0-9\\-_:\\.]*)", Pattern.CASE_INSENSITIVE);

  /**
   * The pattern is anchored at the start, so a scheme later in the value does not make it pass. A
   * relative value such as "page.html" does not match and is removed.
   */
  public final static Pattern RE_SAFE_URL_SCHEME = Pattern.compile("^(?:https?|ftp|mailto):|^\\/|^\\?|^\\.|^#", Pattern.CASE_INSENSITIVE);

  public final static Pattern RE_UNSAFE_CSS_CONTENT = Pattern.compile
          ("\\\\|\\*|\\&|" +
                  "j\\s*a\\s*v\\s*a\\s*s\\s*c\\s*r\\s*i\\s*p\\s*t\\s*:|" +
                  "v\\s*b\\s*s\\s*c\\s*r\\s*i\\s*p\\s*t\\s*:|" +
                  "b\\s*e\\s*h\\s*a\\s*v\\s*i\\s*o\\s*r\\s*:|" +
                  "b\\s*i\\s*n\\s*d\\s*i\\s*n\\s*g\\s*:|" +
                  "e\\s*x\\s*p\\s*r\\s*e\\s*s\\s*s\\s*i\\s*o\\s*n\\s*\\(", Pattern.CASE_INSENSITIVE);
}
