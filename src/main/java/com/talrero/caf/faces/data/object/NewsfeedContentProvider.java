package com.talrero.caf.faces.data.object;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.feed.synd.SyndLink;
import com.sun.syndication.feed.synd.SyndLinkImpl;
import com.sun.syndication.feed.synd.SyndPerson;
import com.sun.syndication.feed.synd.SyndPersonImpl;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;
import com.talrero.caf.faces.data.error.IErrorHandler;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.rtl.markup.html.parser.ScriptSafeHTMLSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;

import org.xml.sax.SAXException;

/**
 * ATOM/RSS newsfeed content provider.
 */
public
class NewsfeedContentProvider
  extends PageFlowScopeAdapter
  implements Serializable, IUpdateableContentProvider, IRefreshableContentProvider
{
  private static final long serialVersionUID = 1L;

  private static final String SUN_SYNDICATION_CLASS_LOAD_PROPERTY =
    "rome.pluginmanager.useloadclass";
  /**
   * Treats text as HTML if it contains a closing tag, a self-closing tag, or an escaped ampersand,
   * less-than sign or numeric entity.
   */
  protected static final Pattern RE_CONTAINS_HTML = Pattern.compile("<\\/|\\/>|&amp;|&lt;|&#");
  protected static final Pattern RE_HTML_CONTENT_TYPE =               Pattern.compile("html", Pattern.CASE_INSENSITIVE);
  protected static final Pattern RE_IMAGE_CONTENT_TYPE =              Pattern.compile("^image/", Pattern.CASE_INSENSITIVE);
  /**
   * URLs without one of these schemes get an "unsafe:" prefix. Because "unsafe" is itself listed,
   * normalizing a URL twice does not stack prefixes. For example, "javascript:x" becomes
   * "unsafe:javascript:x", and a relative "/a" becomes "unsafe:/a".
   */
  protected static final Pattern RE_SAFE_URI_SCHEME =                 Pattern.compile("^(?:aim|callto|feed|ftp|http|https|irc|mailto|skype|tag|tel|unsafe|urn):", Pattern.CASE_INSENSITIVE);
  protected static final Object[] PROPERTY_KEYS_ARRAY = {
    "autoRefresh",
    "needRefresh",
    "errorHandler",
    "url",
    "feed",
  };
  protected static final Set<Object> PROPERTY_KEYS_SET = new HashSet<Object>(Arrays.asList(PROPERTY_KEYS_ARRAY));
  protected boolean m_autoRefresh;
  protected boolean m_needRefresh;
  protected IErrorHandler m_errorHandler;
  protected boolean m_normalize;
  protected String m_url;
  protected transient SyndFeed m_feed;

  /**
   * Constructor
   */
  public
  NewsfeedContentProvider()
  {
  } // NewsfeedContentProvider()

  /**
   * Constructor
   * @param url feed URL
   */
  public
  NewsfeedContentProvider(
    String url)
  {
    this();
    setUrl(url);
  } // NewsfeedContentProvider(String)

  /**
   * Constructor
   * @param url feed URL
   * @param normalize whether to normalize the feed
   */
  public
  NewsfeedContentProvider(
    String  url,
    boolean normalize)
  {
    // The URL is set before normalization is enabled. Neither step loads the feed, because loading
    // waits for the first getFeed().
    this(url);
    setNormalize(normalize);
  } // NewsfeedContentProvider(String, boolean)

  // -------------------------- ELResolver methods --------------------------

  /**
   * @see javax.el.ELResolver#getPropertyKeys()
   */
  public
  Object[] getPropertyKeys()
  {
    // Returns the shared static array, so callers must not modify it.
    return PROPERTY_KEYS_ARRAY;
  } // getPropertyKeys()

  /**
   * @see javax.el.ELResolver#getType()
   */
  public
  Class<?> getType(
    Object propertyKey)
    throws PropertyNotFoundException
  {
    return ContentProviderUtils.getType(getClass(), propertyKey);
  } // getType(Object)

  /**
   * @see javax.el.ELResolver#getValue()
   */
  public
  Object getValue(
    Object propertyKey)
    throws ELException, PropertyNotFoundException
  {
    if ("autoRefresh".equals(propertyKey))
      return isAutoRefresh();
    else if ("needRefresh".equals(propertyKey))
      return getNeedRefresh();
    else if ("errorHandler".equals(propertyKey))
      return getErrorHandler();
    else if ("url".equals(propertyKey))
      return getUrl();
    else if ("feed".equals(propertyKey))
      return getFeed();
    else
      throw new PropertyNotFoundException(String.valueOf(propertyKey));
  } // getValue(Object)

  /**
   * @see javax.el.ELResolver#hasProperty(Object)
   */
  public
  boolean hasProperty(
    Object propertyKey)
  {
    // The set mirrors the key array for constant-time lookups. Both must list the same keys.
    return PROPERTY_KEYS_SET.contains(propertyKey);
  } // hasProperty()

  // ----------------------- IContentProvider methods ---------------------

  /**
   * @see javax.el.ELResolver#isReadOnly()
   */
  public
  boolean isReadOnly(
    Object propertyKey)
    throws ELException, PropertyNotFoundException
  {
    // Unknown keys fail here, so setValue never reaches its branches for them.
    if (!hasProperty(propertyKey)) throw new PropertyNotFoundException(String.valueOf(propertyKey));

    // Only "feed" is read-only, because it is derived from the URL by refresh().
    return "feed".equals(propertyKey);
  } // isReadOnly(Object)

  /**
   * @see javax.el.ELResolver#setValue()
   */
  public
  void setValue(
    Object propertyKey,
    Object value)
    throws ELException, PropertyNotFoundException
  {
    if (isReadOnly(propertyKey)) throw new ELException(String.valueOf(propertyKey));

    if ("autoRefresh".equals(propertyKey)) {
      setAutoRefresh(ConvertUtils.isTrue(value));
    }
    else if ("needRefresh".equals(propertyKey)) {
      setNeedRefresh(ConvertUtils.isTrue(value));
    }
    else if ("errorHandler".equals(propertyKey)) {
      // A null value fails this check too, so an error handler cannot be cleared through setValue.
      if (!(value instanceof IErrorHandler)) throw new ClassCastException(String.valueOf(propertyKey));
      setErrorHandler((IErrorHandler)value);
    }
    else if ("url".equals(propertyKey)) {
      // Assigning the URL goes through setUrl so that its refresh flagging rule is applied.
      setUrl(ConvertUtils.toString(value));
    }
  } // setValue(Object, Object)

  /**
   * @see com.talrero.caf.faces.data.IRefreshableContentProvider#getNeedRefresh()
   */
  public
  boolean getNeedRefresh()
  {
    return m_needRefresh;
  } // getNeedRefresh()

  /**
   * @see com.talrero.caf.faces.data.IRefreshableContentProvider#isAutoRefresh()
   */
  public
  boolean isAutoRefresh()
  {
    return m_autoRefresh;
  } // isAutoRefresh()

  /**
   * @see com.talrero.caf.faces.data.IRefreshableContentProvider#refresh()
   */
  public
  void refresh()
    throws ContentProviderException
  {
    try
    {
      String feedUrlStr = getUrl();
      if (feedUrlStr == null) throw new NullPointerException("url");
      URL feedUrl = new URL(feedUrlStr);

      // turn on 'use the load class' setting
      String currentClassLoaderProperty = System.getProperty(SUN_SYNDICATION_CLASS_LOAD_PROPERTY);
      // The ROME plugin manager reads this system property while building the feed. The previous
      // value is captured first so the finally block can restore it, or clear it if it was unset.
      System.setProperty(SUN_SYNDICATION_CLASS_LOAD_PROPERTY, "true");

      // set the context class loader
      Thread currentThread = Thread.currentThread();
      ClassLoader currentClassLoader = currentThread.getContextClassLoader();
      // The context class loader is switched to the one that loaded SyndFeedInput so ROME can
      // resolve its plugin classes. The finally block puts the caller's loader back even when
      // parsing throws.
      currentThread.setContextClassLoader(SyndFeedInput.class.getClassLoader());

      // load the feed
      try
      {
        // The feed is replaced only when parsing succeeds. On failure the previously loaded feed,
        // if any, stays in place.
        XmlReader reader = new XmlReader(feedUrl);
        try {
          m_feed = new SyndFeedInput().build(reader);
        }
        finally {
          reader.close();
        }
      }

      // clean up
      finally
      {
        // reset properties back
        if (currentClassLoaderProperty == null)
          System.clearProperty(SUN_SYNDICATION_CLASS_LOAD_PROPERTY);
        else
          System.setProperty(SUN_SYNDICATION_CLASS_LOAD_PROPERTY, currentClassLoaderProperty);

        // set the context class loader back
        currentThread.setContextClassLoader(currentClassLoader);
      } // finally

      // The flag is cleared only after a successful load. Normalization runs afterwards, and
      // normalize() reads the feed through getFeed(). Because the feed is set and the flag is
      // cleared at that point, getFeed() does not trigger another refresh.
      setNeedRefresh(false);

      // handle normalization
      if (isNormalize())
        normalize();
    }
    catch (Exception e)
    {
      IErrorHandler errorHandler = getErrorHandler();

      if (errorHandler != null) {
        try {
          // A handler that returns true absorbs the error. The refresh flag is cleared so auto
          // refresh does not retry on every read, and the feed keeps whatever value was last
          // assigned.
          if (errorHandler.handleError(this, e)) {
            setNeedRefresh(false);
            return;
          }
        }
        catch (Exception ee) {
          // Logs the original load error, then throws the handler's own exception wrapped.
          LogUtils.log(e);
          throw new ContentProviderException(ee);
        }
      }

      // Reached when there is no handler or the handler returned false.
      throw new ContentProviderException(e);
    }
  } // refresh()

  /**
   * @see com.talrero.caf.faces.data.IRefreshableContentProvider#setAutoRefresh(boolean)
   */
  public
  void setAutoRefresh(
    boolean autoRefresh)
    throws ContentProviderException
  {
    m_autoRefresh = autoRefresh;
  } // setAutoRefresh(boolean)

  /**
   * @see com.talrero.caf.faces.data.IRefreshableContentProvider#setNeedRefresh(boolean)
   */
  public
  void setNeedRefresh(
    boolean needRefresh)
  {
    m_needRefresh = needRefresh;
  } // setNeedRefresh(boolean)

  /**
   * @see com.talrero.caf.faces.data.IRefreshableContentProvider#supportsAutoRefresh()
   */
  public
  boolean supportsAutoRefresh()
  {
    return true;
  } // supportsAutoRefresh()

  /**
   * Normalize feed.
   */
  protected
  void normalize()
  {
    SyndFeed feed = getFeed();
    List<SyndContent> contents; // temporary
    List<SyndEnclosure> enclosures; // temporary

    // feed URI
    String feedUri = normalizeUrl(feed.getUri());
    feed.setUri(feedUri);

    // title
    SyndContent feedTitle = feed.getTitleEx();
    if (feedTitle != null) normalizeContent(feedTitle);

    // description
    SyndContent feedDescription = feed.getDescriptionEx();
    if (feedDescription != null) normalizeContent(feedDescription);

    // image
    SyndImage image = feed.getImage();
    if (image != null) {
      image.setUrl(normalizeUrl(image.getUrl()));
      image.setLink(normalizeUrl(image.getLink()));
    }

    // link
    String feedLink = normalizeUrl(feed.getLink());
    feed.setLink(feedLink);

    // links
    List<SyndLink> feedLinks = feed.getLinks();
    if (feedLinks == null) {
      feedLinks = new ArrayList<SyndLink>(1);
      feed.setLinks(feedLinks);
      if (!ConvertUtils.isEmpty(feedLink)) {
        SyndLink link = new SyndLinkImpl();
        link.setHref(feedLink);
        feedLinks.add(link);
      }
    }
    // Runs after any missing list is created, so a feed without a links list still has every link
    // normalized, including the one built from the feed link.
    for (SyndLink link : feedLinks)
      normalizeLink(link);
    // A feed that supplies only a links list gets its first href as the main link.
    if (ConvertUtils.isEmpty(feedLink) && !feedLinks.isEmpty()) {
      feedLink = feedLinks.get(0).getHref();
      feed.setLink(feedLink);
    }

    // authors
    String feedAuthor = feed.getAuthor();
    List<SyndPerson> feedAuthors = feed.getAuthors();
    if (feedAuthors == null) {
      feedAuthors = new ArrayList<SyndPerson>(1);
      feed.setAuthors(feedAuthors);
      if (!ConvertUtils.isEmpty(feedAuthor)) {
        SyndPerson person = new SyndPersonImpl();
        person.setName(feedAuthor);
        feedAuthors.add(person);
      }
    }
    for (SyndPerson person : feedAuthors)
      person.setUri(normalizeUrl(person.getUri()));
    // A feed that supplies only an authors list gets its first name as the author string.
    if (ConvertUtils.isEmpty(feedAuthor) && !feedAuthors.isEmpty()) {
      feedAuthor = feedAuthors.get(0).getName();
      feed.setAuthor(feedAuthor);
    }

    // contributors
    List<SyndPerson> feedContributors = feed.getContributors();
    if (feedContributors == null) {
      feedContributors = new ArrayList<SyndPerson>(0);
      feed.setContributors(feedContributors);
    }
    for (SyndPerson person : feedContributors)
      person.setUri(normalizeUrl(person.getUri()));

    // iterate over the entries
    List<SyndEntry> entries = feed.getEntries();
    for (SyndEntry entry : entries) {
      // uri
      String entryUri = normalizeUrl(entry.getUri());
      entry.setUri(entryUri);

      // title
      SyndContent entryTitle = entry.getTitleEx();
      if (entryTitle != null) normalizeContent(entryTitle);

      // description
      SyndContent entryDescription = entry.getDescription();
      if (entryDescription != null) normalizeContent(entryDescription);

      // link
      String entryLink = normalizeUrl(entry.getLink());
      entry.setLink(entryLink);

      // links
      List<SyndLink> entryLinks = entry.getLinks();
      if (entryLinks == null) {
        entryLinks = new ArrayList<SyndLink>(1);
        entry.setLinks(entryLinks);
        if (!ConvertUtils.isEmpty(entryLink)) {
          SyndLink link = new SyndLinkImpl();
          link.setHref(entryLink);
          entryLinks.add(link);
        }
      }
      for (SyndLink link : entryLinks)
        normalizeLink(link);
      if (ConvertUtils.isEmpty(entryLink) && !entryLinks.isEmpty()) {
        entryLink = entryLinks.get(0).getHref();
        entry.setLink(entryLink);
      }

      // authors
      String entryAuthor = entry.getAuthor();
      List<SyndPerson> entryAuthors = entry.getAuthors();
      if (entryAuthors == null) {
        entryAuthors = new ArrayList<SyndPerson>(1);
        entry.setAuthors(entryAuthors);
        if (!ConvertUtils.isEmpty(entryAuthor)) {
          SyndPerson person = new SyndPersonImpl();
          person.setName(entryAuthor);
          entryAuthors.add(person);
        }
      }
      for (SyndPerson person : entryAuthors)
        person.setUri(normalizeUrl(person.getUri()));
      if (ConvertUtils.isEmpty(entryAuthor) && !entryAuthors.isEmpty()) {
        entryAuthor = entryAuthors.get(0).getName();
        entry.setAuthor(entryAuthor);
      }

      // contributors
      List<SyndPerson> entryContributors = entry.getContributors();
      if (entryContributors == null) {
        entryContributors = new ArrayList<SyndPerson>(0);
        entry.setContributors(entryContributors);
      }
      for (SyndPerson person : entryContributors)
        person.setUri(normalizeUrl(person.getUri()));

      // use the feed author if no author was supplied for the entry
      if (entry.getAuthors().isEmpty() && !feedAuthors.isEmpty())
        entry.setAuthors(feedAuthors);

      // normalize the contents
      contents = entry.getContents();
      if (contents == null) {
        contents = new ArrayList<SyndContent>(1);
        entry.setContents(contents);
      }
      for (SyndContent content : contents)
        normalizeContent(content);
      // When an entry has no contents, its already normalized description object is added as its
      // content. The same object then appears as both description and content.
      if (contents.isEmpty() && entryDescription != null && !ConvertUtils.isEmpty(entryDescription.getValue())) {
        // add a HTML version of the description
        contents.add(entryDescription);
      }

      // normalize the enclosures
      enclosures = entry.getEnclosures();
      if (enclosures == null) {
        enclosures = new ArrayList<SyndEnclosure>(0);
        entry.setEnclosures(enclosures);
      }
      for (SyndEnclosure enclosure : enclosures) {
        // The title is localized separately for each enclosure and serves as the image alt text or
        // the link title.
        String title =
          ContextUtils.localizeMessage("component.table.specialized.Newsfeed.link.type.enclosure");
        String url = normalizeUrl(enclosure.getUrl());
        enclosure.setUrl(url);
        String type = enclosure.getType();

        // if the enclosure is an image, render it as an IMG tag
        if (type != null && RE_IMAGE_CONTENT_TYPE.matcher(type).find()) {
          // The URL has already been normalized, so an unknown scheme arrives here with the
          // "unsafe:" prefix. It is escaped because it is placed inside single-quoted attributes.
          String attrUrl = escapeAttribute(url);
          String img = new StringBuilder(64)
            .append("<a href='").append(attrUrl).append("'>")
            .append("<img src='").append(attrUrl).append("'")
            .append(" alt='").append(escapeAttribute(title)).append("'>")
            .append("</a>")
            .toString();
          SyndContent content = new SyndContentImpl();
          content.setType("text/html");
          content.setValue(img);
          contents.add(content); // add as a content
        }

        // if any other type of enclosure, add as a link
        else {
          SyndLink link = new SyndLinkImpl();
          link.setType(type);
          link.setHref(url);
          link.setTitle(title);
          link.setRel("enclosure");
          link.setLength(enclosure.getLength());
          // Enclosure links are added after the normalizeLink loop, so they are not passed through
          // it. Their href and title are set directly here instead.
          entryLinks.add(link);
        }
      }

      // enclosures have been converted to contents or links
      enclosures.clear();
    }
  } // normalize()

  /**
   * Encode a value for use inside a quoted HTML attribute.
   * @param s value to encode
   * @return String encoded value
   */
  private static
  String escapeAttribute(
    String s)
  {
    // A null value yields an empty string. For example, "a'b" becomes "a&#39;b", which is safe
    // inside either quote style.
    if (s == null) return "";
    StringBuilder b = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&':  b.append("&amp;");  break;
        case '<':  b.append("&lt;");   break;
        case '>':  b.append("&gt;");   break;
        case '"':  b.append("&quot;"); break;
        case '\'': b.append("&#39;");  break;
        default:   b.append(ch);
      }
    }
    return b.toString();
  } // escapeAttribute(String)

  /**
   * Normalize link.
   * @param link link to normalize
   * @return SyndLink normalized link
   */
  protected
  SyndLink normalizeLink(
    SyndLink link)
  {
    String href = normalizeUrl(link.getHref());
    link.setHref(href);
    String title = link.getTitle();

    // if missing title, try mapping the rel recognized values to i18n strings
    if (ConvertUtils.isEmpty(title)) {
      String rel = link.getRel();

      if (!ConvertUtils.isEmpty(rel)) {
        // The rel value is split on whitespace. The first token with a non-empty localized message
        // supplies the title, and tokens without a resource key are skipped.
        StringTokenizer tokens = new StringTokenizer(rel);

        while (tokens.hasMoreTokens()) {
          String token = tokens.nextToken().toLowerCase();

          try {
            title = ContextUtils.localizeMessage("component.table.specialized.Newsfeed.link.type." + token);
          }
          catch (MissingResourceException e) {}

          if (!ConvertUtils.isEmpty(title)) break;
        } // while
      } // if
    } // if

    // if no title, supply the default ALTERNATE link type
    if (ConvertUtils.isEmpty(title))
      title = ContextUtils.localizeMessage("component.table.specialized.Newsfeed.link.type.alternate");

    // update the link title
    link.setTitle(title);

    return link;
  } // normalizeLink()

  /**
   * Normalize URL.
   * @param url URL to normalize
   * @return String
   */
  protected
  String normalizeUrl(
    String url)
  {
    // if URL is empty, return an empty URL
    if (ConvertUtils.isEmpty(url)) return "";

    // trim leading/trailing whitespace
    url = url.trim();

    // if URL is empty, return an empty URL
    if (ConvertUtils.isEmpty(url)) return url;

    // if the URI does not have a recognized scheme, assume that it is unsafe
    if (!RE_SAFE_URI_SCHEME.matcher(url).find())
      url = "unsafe:" + url;

    // return
    return url;
  } // normalizeUrl(String)

  /**
   * Normalize content in rich HTML format.
   * @param content content to normalize
   * @return SyndContent
   */
  protected
  SyndContent normalizeContent(
    SyndContent content)
  {
    String type = content.getType();
    if (type == null) type = "";
    String value = content.getValue();
    // A null value is processed as empty text. The type is always rewritten to text/html
    // afterwards, whichever branch ran.
    if (value == null) value = "";

    // if the type indicates HTML or the contents actually contain HTML tags or
    // entities, process HTML
    if (RE_HTML_CONTENT_TYPE.matcher(type).find() || isHTML(value))
      value = processHTML(value);

    // otherwise process the content as plain text
    else
      value = processPlainText(value);

    // update the content type and value
    content.setType("text/html");
    content.setValue(value);

    return content;
  } // normalizeContent(SyndContent)

  /**
   * Normalize display string.
   * @param  s string to normalize
   * @return String normalized string
   */
  protected
  String normalizeString(
    String s)
  {
    // The string must not be null, because the pattern matcher is applied to it directly.
    return (isHTML(s)) ? processHTML(s) : processPlainText(s);
  } // normalizeString(String)

  /**
   * Check whether a string appears to contain HTML tags or entities.
   * @param  s string to check
   * @return boolean
   */
  protected
  boolean isHTML(
    String s)
  {
    return RE_CONTAINS_HTML.matcher(s).find();
  } // isHTML(String)

  /**
   * Process a plain text representation of the content.
   * @param  s plain text string to convert
   * @return String resulting string
   */
  protected
  String processPlainText(
    String s)
  {
    // build the new string
    StringBuilder b = new StringBuilder((int)(s.length() * 1.5));

    // for each character
    int     last = 0;
    int     len = s.length();
    boolean space = false;
    for (int i = 0; i < len; i++) {
      char ch = s.charAt(i);

      // replace every second consecutive space with a non-breaking space
      if (ch == ' ') {
        // Only the second space of each pair becomes &nbsp;, so whitespace still wraps. For
        // example, "a  b" becomes "a &nbsp;b", and three spaces become " &nbsp; ".
        if (space) {
          // append the substring after the last character to the buffer
          if (last < i) b.append(s.substring(last, i));

          // replace with non-breaking space entity
          b.append("&nbsp;");
          last = i + 1;
          space = false;
        }
        else {
          space = true;
        }
      }
      else {
        space = false;
      }

      // if line separator, replace with BR
      if (ch == '\n') {
        // append the substring after the last character to the buffer
        if (last < i) b.append(s.substring(last, i));

        // replace with line break
        b.append("\n<br />");
        last = i + 1;
      }

      // if TAB character, replace with &nbsp; &nbsp;
      else if (ch == '\t') {
        // append the substring after the last character to the buffer
        if (last < i) b.append(s.substring(last, i));

        // replace with non-breaking space
        b.append("&nbsp; &nbsp; ");
        last = i + 1;
      }

      // if character entity, replace with entity
      else if (ch == '&') {
        // append the substring after the last character to the buffer
        if (last < i) b.append(s.substring(last, i));

        // append the encoded entity
        b.append("&amp;");
        last = i + 1;
      }

      // if character entity, replace with entity
      else if (ch == '<') {
        // append the substring after the last character to the buffer
        if (last < i) b.append(s.substring(last, i));

        // append the encoded entity
        b.append("&lt;");
        last = i + 1;
      }

      // if character entity, replace with entity
      else if (ch == '>') {
        // append the substring after the last character to the buffer
        if (last < i) b.append(s.substring(last, i));

        // append the encoded entity
        b.append("&gt;");
        last = i + 1;
      }

      // if HTTP or FTP link, convert to a hyperlink
      else if (
        s.startsWith("http:", i) ||
        s.startsWith("https:", i) ||
        s.startsWith("ftp:", i) ||
        s.startsWith("www.", i)) {
        // append the substring after the last character to the buffer
        if (last < i) b.append(s.substring(last, i));
        // The text in front of the link has been flushed. From here, href text is copied starting
        // at last.
        last = i;
        StringBuilder href = new StringBuilder(s.length());

        // if starts with 'w', prepend 'http://'
        if (ch == 'w')
          href.append("http://");

        // add all upcoming characters to HREF up until a delimiter
        i += 4;
        for (; i < len; i++) {
          ch = s.charAt(i);

          // if whitespace, quote or angle bracket, break the loop
          if (ch == ' ' ||
              ch == '\n' ||
              ch == '\r' ||
              ch == '\t' ||
              ch == '"' ||
              ch == '\'' ||
              ch == '<' ||
              ch == '>')
            break;

          // if character entity, replace with entity
          else if (ch == '&') {
            // append the substring after the last character to the buffer
            if (last < i) href.append(s.substring(last, i));
            // Ampersands inside the URL are escaped because the href is written both as the
            // attribute value and as the link text.
            href.append("&amp;");
            last = i + 1;
          }
        } // for
        if (last < i) href.append(s.substring(last, i));

        // trim trailing punctuation
        ch = href.charAt(href.length() - 1);
        if (ch == '.' || ch == ',' || ch == ':' || ch == ';' || ch == '?') {
          href.setLength(href.length() - 1);
          i--;
        }

        // append the link
        b.append("<a href=\"").append(href)
         .append("\">").append(href)
         .append("</a>");
        // The link has consumed everything up to i, and the character at i is left for normal
        // processing.
        last = i;

        // let the outer loop process the character that ended the link
        i--;
      }
    } // for

    // if nothing was replaced, return the original string
    if (last == 0) return s;

    // append the substring after the last character to the buffer
    if (last < s.length()) b.append(s.substring(last));

    // return the new string
    return b.toString();
  } // processPlainText(String)

  /**
   * Process HTML content.
   * @param  s source string containing HTML
   * @return String normalized HTML output
   */
  protected
  String processHTML(
    String s)
  {
    try {
      // Checked parser and I/O failures are rethrown as unchecked FacesException, so content
      // normalization can fail from inside getFeed().
      return ScriptSafeHTMLSerializer.processHTML(s);
    }
    catch (SAXException e) {
      throw new FacesException(e);
    }
    catch (IOException e) {
      throw new FacesException(e);
    }
  } // processHTML(String)

  /**
   * Get errorHandler property.
   *
   * @return IErrorHandler
   */
  public
  IErrorHandler getErrorHandler()
  {
    return m_errorHandler;
  } // getErrorHandler()

  /**
   * Set errorHandler property.
   *
   * @param errorHandler The errorHandler to set.
   */
  public
  void setErrorHandler(
    IErrorHandler errorHandler)
  {
    m_errorHandler = errorHandler;
  } // setErrorHandler()

  /**
   * Get normalize property.
   *
   * @return boolean
   */
  public
  boolean isNormalize()
  {
    return m_normalize;
  } // isNormalize()

  /**
   * Set normalize property.
   *
   * @param normalize The normalize to set.
   */
  public
  void setNormalize(
    boolean normalize)
  {
    m_normalize = normalize;
  } // setNormalize(boolean)

  /**
   * Get URL property.
   *
   * @return URL
   */
  public
  String getUrl()
  {
    return m_url;
  } // getUrl()

  /**
   * Set URL property.
   * @param url The URL to set.
   */
  public
  void setUrl(
    String url)
  {
    // flag a refresh when a different URL string is set
    if ((url != m_url) &&
        (url != null) &&
        (!url.equals(m_url)))
      setNeedRefresh(true);

    m_url = url;
  } // setUrl(String)

  /**
   * Get feed property.
   *
   * @return SyndFeed
   */
  public
  SyndFeed getFeed()
  {
    // Loads lazily when no feed is held yet and a URL is set. After deserialization the transient
    // feed is null, so the first read reloads it. It also reloads when auto refresh is on and a
    // refresh has been flagged.
    if (m_feed == null && getUrl() != null ||
        isAutoRefresh() && getNeedRefresh())
      refresh();

    return m_feed;
  } // getFeed()

} // NewsfeedContentProvider
