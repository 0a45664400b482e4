/*
 * Writes the head-section markup that loads the shared client scripts and skin stylesheet and
 * passes resource URLs, number symbols and library locations to the page's script.
 * writeSharedIncludes builds one URL encoder from the front-end id, shared context path and
 * delegate, and reads the version from a system property. It hands both to encodeURL for every
 * resource, so all URLs get the same locale and version query parameters. The include of base.js
 * is written before the later script blocks, which call CAF and Library functions. On a
 * notification render the deployment-probe image is left out.
 */
package com.talrero.caf.faces.render.html;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormatSymbols;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.servlet.http.HttpServletRequest;

/**
 * This static helper class provides basic functionality to be used by all
 * renderers.
 */
public class SharedIncludesRenderHelper
{

  /**
   * One shared resource: the key it gets in the client URL map, its path under the shared context,
   * and flags telling encodeURL to add a locale (l=) and a version (v=) query parameter.
   */
  private static class ResourceInfo
  {
    String name;
    String path;
    boolean localizable;
    boolean versionable;

    ResourceInfo(String name, String path, boolean localizable,
      boolean versionable)
    {
      this.name = name;
      this.path = path;
      this.localizable = localizable;
      this.versionable = versionable;
    }
  }

  /**
   * The base and general scripts have empty names because they never enter the URL map; only their
   * paths and flags are read.
   */
  private static final ResourceInfo BASE_JS = new ResourceInfo("",
    "/dyn/base.js", true, true);
  private static final ResourceInfo GENERAL_JS = new ResourceInfo("",
    "/dyn/general.js", true, true);
  /**
   * Puts a backslash before each '/' and '.' so the path can sit inside a JavaScript regex
   * literal, e.g. "/dyn/base.js" becomes "\/dyn\/base\.js"; joined with "|" in
   * writeSharedIncludes, the emitted test matches a script whose src contains either path.
   */
  private static final String BASE_JS_REGEXP = BASE_JS.path.replaceAll("/",
    "\\\\/").replaceAll("\\.", "\\\\.");
  private static final String GENERAL_JS_REGEXP = GENERAL_JS.path.replaceAll(
    "/", "\\\\/").replaceAll("\\.", "\\\\.");

  private static final ResourceInfo SKIN_CSS = new ResourceInfo("",
    "/dyn/c/ui/css/skin.css", true, true);

  /**
   * Images published by name into CAF.urls; none is localizable and all are versionable, so each
   * gets only a v= parameter, and only when a version is set. Entry 0 also serves as the probe
   * image in writeSharedIncludes, so reordering the array changes the probe.
   */
  private static final ResourceInfo URLS[] = { new ResourceInfo("blankGif",
    "/ui/img/blank.gif", false, true), new ResourceInfo("dropshadowBL",
    "/ui/img/dropshadow/bl.png", false, true), new ResourceInfo(
    "dropshadowBR", "/ui/img/dropshadow/br.png", false, true),
    new ResourceInfo("dropshadowTR", "/ui/img/dropshadow/tr.png", false, true),
    new ResourceInfo("dropshadowB", "/ui/img/dropshadow/b.png", false, true),
    new ResourceInfo("dropshadowR", "/ui/img/dropshadow/r.png", false, true),
    new ResourceInfo("haloTL", "/ui/img/halo/tl.png", false, true),
    new ResourceInfo("haloBL", "/ui/img/halo/bl.png", false, true),
    new ResourceInfo("haloBR", "/ui/img/halo/br.png", false, true),
    new ResourceInfo("haloTR", "/ui/img/halo/tr.png", false, true),
    new ResourceInfo("haloT", "/ui/img/halo/t.png", false, true),
    new ResourceInfo("haloL", "/ui/img/halo/l.png", false, true),
    new ResourceInfo("haloB", "/ui/img/halo/b.png", false, true),
    new ResourceInfo("haloR", "/ui/img/halo/r.png", false, true),
    new ResourceInfo("closeIcon", "/ui/img/controls/Tooltip/close.gif", false,
      true), new ResourceInfo("dim", "/ui/img/controls/Dialog/dim.png", false,
      true), new ResourceInfo("progress",
      "/ui/img/controls/ProgressDialog/progress.gif", false, true) };

  /**
   * Each row registers one library: the first entry's name is the library key, and the URLs of all
   * entries in the row are joined with spaces.
   */
  private static final ResourceInfo LIBRARIES[][] = {
    { new ResourceInfo("scriptaculous/effects", "/dyn/scriptaculous/effects.js",
      true, true) },
    { new ResourceInfo("controls/dialog", "/dyn/controls/dialog.js", true, true) },
    { new ResourceInfo("controls/tooltip", "/dyn/controls/tooltip.js", true,
      true) } };

  /**
   * Write the code that has to be written in the head section of the document.
   */
  public static void writeSharedIncludes(String fe,
    String sharedContextPath, Object encoderDelegate, ResponseWriter writer)
    throws IOException
  {
    // The same encoder and delegate serve every URL written below, including those written by
    // writeCalculatedJS.
    URLUtils.ISharedResourceURLEncoder encoder = URLUtils.createSharedResourceURLEncoder(
      fe, sharedContextPath, encoderDelegate);
    // Null when the property is unset; encodeURL then adds no v= parameter.
    String version = System.getProperty("wm_cafshared.version");

    // If the probe image fails to load from the shared context, its onerror handler shows a
    // localized alert, which makes a missing shared deployment visible on the page.
    if (!isNotificationRender())
    {
      writer.startElement("img", null);
      writer.writeAttribute("src",
        encodeURL(encoder, encoderDelegate, URLS[0], version), null);
      writer.writeAttribute("alt", "", null);
      writer.writeAttribute("style", "position:absolute;z-index:-1;", null);
      String notdeployed = new StringBuilder(64).append("alert('").append(
        JSUtils.quote(ContextUtils.localizeMessage("POP.016.0041", null, true)))
        .append("')").toString();
      writer.writeAttribute("onerror", notdeployed, null);
      writer.endElement("img");
    }

    // Writing script tag
    writer.startElement("script", null);
    writer.writeAttribute("type", "text/javascript", null);

    // Write code for including base.js into document
    writeConditionalJSInclude(BASE_JS_REGEXP + "|" + GENERAL_JS_REGEXP,
      encodeURL(encoder, encoderDelegate, BASE_JS, version), writer);

    // Ending script tag
    writer.endElement("script");

    // Writing script tag
    FacesContext context = FacesContext.getCurrentInstance();
    // Without a current FacesContext, for example when called outside a faces request,
    // CAF.rootContextPath is not written.
    if (context != null)
    {
      String contextPath = URLUtils.getSharedContextPath(context);
      if (contextPath != null)
      {
        writer.startElement("script", null);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("CAF.rootContextPath=", null);
        writer.writeText("\"" + contextPath + "\"", null);
        // Ending script tag
        writer.endElement("script");
      }
    }

    // Writing script tag
    writer.startElement("script", null);
    writer.writeAttribute("type", "text/javascript", null);

    // The skin stylesheet is localizable and versionable, so its URL carries l= and, when a
    // version is set, v=.
    writer.writeText("\nCAF.insertStylesheet('", null);
    writer.writeText(encodeURL(encoder, encoderDelegate, SKIN_CSS, version),
      null);
    writer.writeText("');", null);

    // Write calculated parameters, taking the version into account
    writeCalculatedJS(encoder, encoderDelegate, writer, version);

    // Ending script tag
    writer.endElement("script");
  }

  /**
   * Emits a self-invoking function that returns at once if any script element's src matches
   * regexp, so the script loads at most once per page however many fragments include it. If
   * readyState is loaded or complete, document.write would replace the page, so a script element
   * with async false is appended to head, or to the root element when there is no head; otherwise
   * document.write is used. \074 is the octal escape for '<', which keeps a literal "<script" out
   * of the enclosing script text. regexp goes in unescaped, so its '/' characters must already be
   * escaped.
   */
  public static void writeConditionalJSInclude(String regexp, String url,
    Writer writer) throws IOException
  {
    writer.write("\n(function(){");
    writer.write("for(var i=0,s,ss=document.getElementsByTagName('script');s=ss[i];i++)");
    writer.write("if(/(");
    writer.write(regexp);
    writer.write(")/.test(s.src))return;");
    writer
      .write("if (/loaded|complete/.test(document.readyState)) {");
    writer.write("var s = document.createElement('script');");
    writer.write("s.src = '");
    writer.write(url);
    writer.write("';");
    writer.write("s.async = false;");
    writer
      .write("var head = document.getElementsByTagName('head')[0] || document.documentElement;");
    writer.write("head.appendChild(s);");
    writer.write("} else {");
    writer
      .write("document.write('\\074script type=\"text/javascript\" src=\"");
    writer.write(url);
    writer.write("\">\\074/script>');");
    writer.write("}");
    writer.write("})();\n");
  }

  /**
   * Writes three parts: an Object.extend that merges name-to-URL pairs into CAF.urls, CAF.symbols
   * with separators from DecimalFormatSymbols for the response locale, and one Library.register
   * call per library row. For a US English locale the symbols come out as decimalSeparator '.',
   * groupingSeparator ',' and monetaryDecimalSeparator '.'.
   */
  public static void writeCalculatedJS(
    URLUtils.ISharedResourceURLEncoder encoder, Object encoderDelegate,
    Writer writer, String version) throws IOException
  {
    writer.write("\nObject.extend(CAF.urls,{\n");
    boolean firstResource = true;
    for (ResourceInfo resource : URLS)
    {
      // The flag puts ",\n" between entries and not before the first one, so the object literal
      // has no leading separator.
      if (firstResource)
      {
        firstResource = false;
      }
      else
      {
        writer.write(",\n");
      }
      writer.write("'");
      writer.write(resource.name);
      writer.write("':'");
      writer.write(encodeURL(encoder, encoderDelegate, resource, version));
      writer.write("'");
    }
    writer.write("\n});\n");

    DecimalFormatSymbols dfs = new DecimalFormatSymbols(
      encoder.getResponseLocale(encoderDelegate));
    writer.write("CAF.symbols={ ");
    writer.write("decimalSeparator:'");
    writer
      .write(JSUtils.quote(String.valueOf(dfs.getDecimalSeparator())));
    writer.write("'");
    writer.write(", ");
    writer.write("groupingSeparator:'");
    writer
      .write(JSUtils.quote(String.valueOf(dfs.getGroupingSeparator())));
    writer.write("'");
    writer.write(", ");
    writer.write("monetaryDecimalSeparator:'");
    writer.write(JSUtils.quote(String.valueOf(dfs
      .getMonetaryDecimalSeparator())));
    writer.write("'");
    writer.write(" };\n");

    for (ResourceInfo[] resources : LIBRARIES)
    {
      // Output looks like Library.register('controls/dialog','<encoded url>'); with a single entry
      // per row there are no spaces.
      writer.write("Library.register('");
      writer.write(resources[0].name);
      writer.write("','");
      boolean firstLibrary = true;
      for (ResourceInfo resource : resources)
      {
        if (firstLibrary)
        {
          firstLibrary = false;
        }
        else
        {
          writer.write(" ");
        }
        writer.write(encodeURL(encoder, encoderDelegate, resource, version));
      }
      writer.write("');\n");
    }
  }

  /**
   * When the resource is not localizable and no version parameter will be added, the path goes to
   * the encoder unchanged. Otherwise l=<locale> and then v=<version> are appended, using '?' for
   * the first parameter and '&' after it. Example: "/dyn/base.js" with locale en_US and version
   * "9" becomes "/dyn/base.js?l=en_US&v=9" before encoding; the blank gif with a null version
   * stays "/ui/img/blank.gif".
   */
  public static String encodeURL(URLUtils.ISharedResourceURLEncoder encoder,
    Object encoderDelegate, ResourceInfo resource, String version)
    throws IOException
  {
    if (!resource.localizable
      && (!resource.versionable || version == null))
    {
      return encoder.encodeResourceURL(encoderDelegate, resource.path);
    }
    String path = resource.path;
    int q = path.indexOf('?');
    StringBuilder b = new StringBuilder(path.length() + 32).append(path);
    if (resource.localizable)
    {
      b.append(q != -1 ? '&' : '?').append("l=").append(
        encoder.getResponseLocale(encoderDelegate));
      // Any value other than -1 marks that a query has begun, so the following v= is joined with
      // '&'.
      q = 0;
    }
    if (resource.versionable && version != null)
    {
      b.append(q != -1 ? '&' : '?').append("v=").append(version);
    }
    return encoder.encodeResourceURL(encoderDelegate, b.toString());
  }

  /**
   * Determines if the render is a render for preparing notifications for
   * rerender.
   */
  protected static boolean isNotificationRender()
  {
    boolean isNotif = false;
    FacesContext fContext = FacesContext.getCurrentInstance();
    if (fContext != null)
    {
      Object o = fContext.getExternalContext().getRequest();
      if (o instanceof HttpServletRequest)
      {
        HttpServletRequest req = (HttpServletRequest)o;
        // Boolean.TRUE.equals gives false for a missing attribute and for a non-Boolean value such
        // as the string "true".
        isNotif = Boolean.TRUE.equals(req.getAttribute("notification"));
      }
    }
    return isNotif;
  }

}
