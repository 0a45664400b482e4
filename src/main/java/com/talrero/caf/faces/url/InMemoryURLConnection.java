/*
 * Gives an inmemory URL's cached bytes as a stream; getInputStream connects on demand, and connect
 * builds the stream only once.
 */
package com.talrero.caf.faces.url;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class InMemoryURLConnection extends URLConnection {
    private InputStream stream;
    private byte[] file;

    InMemoryURLConnection(URL url, byte[] file) 
    {
        super(url);
        this.file = file;
    }

    @Override
    public void connect() {
        // Later connects keep the same stream and its read position.
        if (stream == null) {
            stream = new InMemoryInputStream(file);
        }
        connected = true;
    }

    @Override
    public InputStream getInputStream() 
    {
        if (!connected) {
            connect();
        }
        return stream;
    }
}
