package com.talrero.caf.script.servlet;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Concatenates a fixed list of scripts and language bundles, both read from servlet init
 * parameters, into one response.
 */
public class BatchScriptServlet extends ScriptServlet
{
    private static final long serialVersionUID = 1L;

    public static final String INIT_PARAM_SCRIPTS = "SCRIPTS";

    public static final String INIT_PARAM_BUNDLES = "BUNDLES";

    /**
     * When this init parameter is exactly "true", the scripts under /wm_cafshared are published as
     * a system property at init time.
     */
    public static final String INIT_PARAM_FLAG_BASE_SCRIPTS = "FLAG_BASE_SCRIPTS";

    // Matches scripts served from the /wm_cafshared context.
    protected static final Pattern RE_BASE_SCRIPT = Pattern.compile("^/wm_cafshared(.*)");

    /**
     * The dialog, tooltip and date controls are mapped to dedicated /dyn/controls paths, not the
     * generic /dyn/j prefix.
     */
    protected static final Pattern RE_BASE_SCRIPT_DIALOG = Pattern.compile("/controls/standard/dialog.js$");

    protected static final Pattern RE_BASE_SCRIPT_TOOLTIP = Pattern.compile("/controls/standard/tooltip.js$");

    protected static final Pattern RE_BASE_SCRIPT_DATE = Pattern.compile("/controls/standard/date.js$");

    // Defines the scripts collection to output.
    protected List<String> m_scripts;

    // Defines the language bundles collection to output.
    protected Map<String, String> m_bundles;

    @Override
    public void destroy()
    {
        // Releases the collections; getScripts and getBundles return null after this, so
        // includeOutput must not run once destroyed.
        m_scripts = null;
        m_bundles = null;
        super.destroy();
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException
    {
        super.init(servletConfig);
        // Scripts and bundles must be populated before flagBaseScripts, which reads getScripts.
        setScripts(getInitParameter(INIT_PARAM_SCRIPTS));
        setBundles(getInitParameter(INIT_PARAM_BUNDLES));
        if ("true".equals(getInitParameter(INIT_PARAM_FLAG_BASE_SCRIPTS)))
        {
            flagBaseScripts(getScripts());
        }
    }

    @Override
    protected void includeOutput(String src, Locale locale, Writer output, boolean debug) throws IOException
    {
        for (String script : getScripts())
        {
            // Empty entries, such as those left by trailing or doubled separators, are skipped.
            if (script.length() > 0)
            {
                includeScript(script, locale, output, debug);
            }
        }
        // Bundles are written after all scripts, and an entry with an empty key or value is
        // skipped.
        for (Map.Entry<String, String> bundle : getBundles().entrySet())
        {
            if (bundle.getKey().length() > 0 && bundle.getValue().length() > 0)
            {
                includeBundle(bundle.getKey(), bundle.getValue(), locale, output, debug);
            }
        }
    }

    /**
     * Builds a comma-separated list of rewritten paths for scripts under /wm_cafshared and stores
     * it in the system property "wm_cafshared.base.scripts". Scripts outside that prefix are
     * ignored. The property is JVM-wide, so the last servlet to initialise wins.
     */
    protected void flagBaseScripts(List<String> scripts)
    {
        StringBuilder sb = new StringBuilder(4096);
        for (String script : scripts)
        {
            Matcher matcher = RE_BASE_SCRIPT.matcher(script);
            if (matcher.matches())
            {
                // Comma only between entries, so no match at all yields an empty string.
                if (sb.length() > 0)
                {
                    sb.append(",");
                }
                if (RE_BASE_SCRIPT_DIALOG.matcher(script).find())
                {
                    sb.append("/dyn/controls/dialog.js");
                }
                else if (RE_BASE_SCRIPT_TOOLTIP.matcher(script).find())
                {
                    sb.append("/dyn/controls/tooltip.js");
                }
                else if (RE_BASE_SCRIPT_DATE.matcher(script).find())
                {
                    sb.append("/dyn/controls/date.js");
                }
                else
                {
                    // Keeps everything after the prefix, so "/wm_cafshared/x/y.js" becomes
                    // "/dyn/j/x/y.js".
                    sb.append("/dyn/j").append(matcher.group(1));
                }
            }
        }
        System.setProperty("wm_cafshared.base.scripts", sb.toString());
    }

    /**
     * Gets the language bundle collection of the servlet.
     *
     * @return the language bundle collection of the servlet
     */
    public Map<String, String> getBundles()
    {
        return m_bundles;
    }

    /**
     * Populates the servlet language bundle collection.
     *
     * @param bundles
     *        the servlet language bundle collection
     */
    public void setBundles(Map<String, String> bundles)
    {
        m_bundles = bundles;
    }

    /**
     * Populates the servlet language bundle collection from a servlet init parameter.
     *
     * @param param
     *        the servlet init parameter to be used to populate the servlet language bundle collection
     */
    public void setBundles(String param)
    {
        m_bundles = stringToMap(param);
    }

    /**
     * Gets the scripts collection of the servlet.
     *
     * @return the scripts collection of the servlet
     */
    public List<String> getScripts()
    {
        return m_scripts;
    }

    /**
     * Populates the servlet scripts collection.
     *
     * @param scripts
     *        the scripts collection
     */
    public void setScripts(List<String> scripts)
    {
        m_scripts = scripts;
    }

    /**
     * Populates the servlet scripts collection from a servlet init parameter.
     *
     * @param param
     *        the init parameter to be used to populate the servlet scripts collection
     */
    public void setScripts(String param)
    {
        m_scripts = stringToList(param);
    }
}
