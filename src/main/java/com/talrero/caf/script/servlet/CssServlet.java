/*
 * Serves stylesheets through the inherited script pipeline, labelling them text/css and minifying
 * them with CssStripper.
 */
package com.talrero.caf.script.servlet;

import com.talrero.caf.script.util.CssStripper;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class CssServlet extends ScriptServlet
{   
    private static final long serialVersionUID = 1L;

    @Override
    protected String getContentType()
    {
        return "text/css";
    }

    @Override
    protected String getContentTypeTestFileName()
    {
        return "test.css";
    }
    
    @Override
    protected void strip(Reader in, Writer out) throws IOException
    {
        // The stripper from CssStripper.stripper() does the full read, strip and write from in to
        // out.
        CssStripper.stripper().strip(in, out);
    }
}
