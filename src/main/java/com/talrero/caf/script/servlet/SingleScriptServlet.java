package com.talrero.caf.script.servlet;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Date;

/**
 * An extension of the script servlet whose version is based on the last
 * modified date of the single script specified in the init parameter.
 */
public class SingleScriptServlet extends ScriptServlet 
{
    // constants

    /** Constant <code>serialVersionUID</code>. */
    private static final long serialVersionUID = 1L;

    /** Web.xml init parameter "SCRIPT". */
    public static final String INIT_PARAM_SCRIPT = "SCRIPT";

    @Override
    protected String getVersion() {

        // get the script being served up
        String script = getInitParameter( INIT_PARAM_SCRIPT );

        try {

            // and use its content version to make sure when content
            // changes that browsers are forced to get the changes
            URLConnection conn = getServletContext().getResource( script ).openConnection();
            // A missing Last-Modified gives 0, which is formatted as the epoch in local time
            // rather than skipped.
            long lastModified = conn.getHeaderFieldDate( "Last-Modified", 0 );

            return ScriptServletCache.getVersionDateFormat().format( new Date( lastModified ) );
        }
        catch( IOException e ) {

            e.printStackTrace();
        }

        // last effort: fall back to the current timestamp
        return String.valueOf( System.currentTimeMillis() );
    }
}
