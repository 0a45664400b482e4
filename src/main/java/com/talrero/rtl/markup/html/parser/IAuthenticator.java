package com.talrero.rtl.markup.html.parser;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

/**
 * This interface allows an HTMLInputSource to use a custom open method.
 */
public interface IAuthenticator {
    
    //
    //
    //  OPS 
    //
    //
    
    
    /**
     * Opens the URL, performing the custom authentication.
     *
     * @param systemId The URL to open.
     * @return The URLConnection.
     * @throws IOException Connection error to the URL.
     */
    public URLConnection openConnection(String systemId) throws IOException;


    /**
     * Opens the URL, setting any custom headers, and performing the custom 
     * authentication.
     *
     * @param systemId The URL to open.
     * @param headers The map of key/value pairs to set into the HTTP headers.
     * @return The URLConnection.
     * @throws IOException Connection error to the URL.
     */
    public URLConnection openConnection(String systemId, Map<String, String> headers) throws IOException;

}
