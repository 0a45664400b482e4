/*
 * Serves font files as raw bytes. The requested path is reduced to its file name and looked up
 * under /ui/fonts in the servlet context. The file is copied unchanged into a byte array, GZIP is
 * refused, and the gzip and debug flags given to buildOutput go unused.
 */
package com.talrero.caf.script.servlet;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class FontServlet extends ScriptServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected byte[] buildOutput(String src, Locale locale, boolean gzip, boolean debug) throws IOException {
        src = getResourceLocation(src, locale);
        ByteArrayOutputStream output = new ByteArrayOutputStream(16 * 1024);
        includeOutput(src, locale, output, false);
        return output.toByteArray();
    }

    @Override
    protected String getContentType() {
        return "font/woff2";
    }

    @Override
    protected String getResourceLocation(String resource, Locale locale) {
        if (resource == null || "".equals(resource)) {
            return resource;
        }

        // Only the last path segment is kept, so /a/b/icons.woff2 maps to /ui/fonts/icons.woff2.
        String[] parts = resource.split("/");
        String fileName = parts[parts.length - 1];
        return "/ui/fonts/" + fileName;
    }

    @Override
    protected boolean supportsGZIP(HttpServletRequest request) {
        return false;
    }

    protected void includeOutput(String src, Locale locale, ByteArrayOutputStream output, boolean debug) throws IOException {
        InputStream stream = getServletContext().getResourceAsStream(src);

        // A missing resource fails with FileNotFoundException instead of giving an empty body.
        if (stream == null) {
            throw new FileNotFoundException("Cannot find path: " + src);
        }

        if (stream != null) {

            try {
                byte[] buffer = new byte[1024];
                // Copies the stream in 1 KB chunks until read returns -1. The finally block closes
                // it even if a write throws.
                for (int read = stream.read(buffer); read != -1; read = stream.read(buffer)) {
                    output.write(buffer, 0, read);
                }
            } finally {
                stream.close();
            }
        }
    }
}
