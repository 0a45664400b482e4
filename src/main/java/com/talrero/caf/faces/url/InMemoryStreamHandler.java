/*
 * Serves the inmemory URL scheme as an OSGi URL handler, so a resource is read from a byte copy
 * held in this service rather than from its source. parseURL runs when such a URL is built and
 * records, per URL string, the source URL it wraps. openConnection later finds that source, loads
 * its bytes once into the cache and hands them to an InMemoryURLConnection. Both maps are
 * concurrent because one handler instance is shared by every URL of the scheme.
 */
package com.talrero.caf.faces.url;

import com.talrero.caf.common.FileUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;
import org.osgi.service.url.URLStreamHandlerSetter;

@Component(immediate = true, property = {
        URLConstants.URL_HANDLER_PROTOCOL + "=" + InMemoryStreamHandler.INMEMORY_PROTOCOL, }, service = URLStreamHandlerService.class)
public class InMemoryStreamHandler extends AbstractURLStreamHandlerService {

    static final String INMEMORY_PROTOCOL = "inmemory";
    public static final String INMEMORY_PROTOCOL_PREFIX = INMEMORY_PROTOCOL + ":";
    // Bytes per inmemory URL string, filled on first open and kept from then on.
    private Map<String, byte[]> files = new ConcurrentHashMap<>();
    // Inmemory URL string to the source URL it reads from; written only by parseURL.
    private Map<String, String> originalUrls = new ConcurrentHashMap<>();

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        String inMemoryUrl = url.toString();
        String originalUrl = originalUrls.get(inMemoryUrl);
        if (originalUrl != null) {
            // Only the first open of a URL reads the source; a failed read stores nothing, so the
            // next open tries again.
            byte[] content = files.computeIfAbsent(inMemoryUrl, k -> {
                try {
                    return FileUtil.getContentToBytes(new URL(originalUrl).openStream());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            return new InMemoryURLConnection(url, content);
        }
        // A URL that parseURL never recorded cannot be opened.
        throw new IOException("Error while resolving inmemory file: " + inMemoryUrl);
    }

    /**
     * Parses an inmemory URL and remembers the original URL it stands for.
     */
    @Override
    public void parseURL(URLStreamHandlerSetter rh, URL u, String spec, int start, int limit) {
        // Kept before the inherited parse below, which writes the URL's fields through this
        // setter.
        realHandler = rh;
        String cached = originalUrls.get(spec);
        if (cached != null) {
            spec = INMEMORY_PROTOCOL_PREFIX + cached;
        }

        String origProtocol = null;
        // A spec without :// is read as relative to u and borrows the protocol of u's recorded
        // source; an unrecorded u is rejected.
        if (!spec.contains("://")) {
            String origUrl = originalUrls.get(u.toString());
            if (origUrl == null) {
                throw new RuntimeException("Malformed URL: " + u.toString());
            } else {
                origProtocol = origUrl.substring(0, origUrl.indexOf(":"));
            }
        }

        int index = spec.indexOf(":") + 1;
        int lastIndex = origProtocol != null ? spec.lastIndexOf(":") + 1 : spec.indexOf(":", index) + 1;
        parseURL(u, spec, lastIndex, limit);
        String origPath = origProtocol != null ? u.toString().replace("inmemory", origProtocol)
                : spec.substring(index);
        originalUrls.put(u.toString(), origPath);
    }
}
