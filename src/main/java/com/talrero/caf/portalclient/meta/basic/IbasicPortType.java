package com.talrero.caf.portalclient.meta.basic;

import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.PagingCookie;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

/**
 * Portal Meta API
 */
public interface IbasicPortType {
    /**
     * Get view for the object.
     *
     * @param uri uri
     * @return View
     */
    View view(URI uri);

    /**
     * Get small icon for this object.
     *
     * @param uri       uri
     * @param imageType imagetype
     * @return String
     */
    String geticon(URI uri, String
        imageType);

    /**
     * Get paging cookie. Creates new cookie and sets it on this object.
     *
     *
     * @param dir       Direction
     * @param in        this is the cookieID.
     * @param safe      Safe
     * @param uri       URI
     * @param predicate Predicate
     * @param skip      Skip
     * @param first     Top
     * @return Paging Cookie
     */
    PagingCookie getpagingcookie(String in,
        int dir, boolean safe, URI uri, String predicate, int skip,
        String first);

    /**
     * Set externally generated paging cookie. When the selector object is created using this cookie then
     * Backward page will not be allowed.
     *
     * @param in        cookie ID (Direction)
     * @param dir       Direction
     * @param uri       URI
     * @param predicate Predicate
     * @param skip      Skip
     * @param first     Top
     */
    void setpagingcookie(String in, int dir,
        URI uri, String predicate, int skip, String first);

    /**
     * page backward.
     *
     * @param uri    URI
     * @param cookie Cookie
     */
    void pagebackward(URI uri, String cookie);

    /**
     * page forward.
     *
     * @param uri    URI
     * @param cookie Cookie
     */
    void pageforward(URI uri, String cookie);

    /**
     * List containers associated with this object (e.g. folders that this object is reachable under)
     *
     * @param uri URI
     * @return ListView
     */
    ListView listcontainers(URI uri);

    /**
     * List notes associated with this object
     *
     * @param target Target
     * @return ListView
     */
    ListView listnotes(URI target);

    /**
     * Move an object to a folder.
     *
     *
     * @param source    (Source, object to move)
     *
     * @param target  (Target, destination folder)
     */
    void movething(URI source, URI target);

    /**
     * Set object as owner's folder of other object.
     *
     *
     * @param source    (Source, object to move)
     *
     * @param owner  (Owner object)
     */
    void setowner(URI source, URI owner);

    /**
     * Update custom properties of an object. This does a 'select' before 'update', the properties passed are various types.
     */
    void updateproperties(URI uri);

    /**
     * Delete (physically) an object. Based on the horizon properties of the object, the delete will either be a local,
     * cluster, or permanent delete.
     *
     * @param uri U R I
     */
    void delete(URI uri);

    /**
     * Delete a reference (unlink the 'to' object from the 'from' object, which is the container of the reference).
     *
     *
     * @param from    pick location (From, object that contains the reference link)
     * @param to      reference object (To, object being referred)
     */
    void deletereference(URI from, URI to);

    /**
     * Create a deep clone of an object in the meta folder clipboard.
     *
     * @param uri    URI
     * @param deep   Deep
     * @param folder Folder
     */
    void cuttoclipboard(URI uri, boolean deep,
        URI folder);

    /**
     * Create a deep clone of an object in the meta folder clipboard.
     *
     * @param uri    Source
     * @param deep   Deep
     * @param folder Target
     */
    void copytoclipboard(URI uri, boolean deep,
        URI folder);

    /**
     * paste from clipboard.
     *
     * @param folder Target
     */
    void pastefromclipboard(URI folder);

    /**
     * destroy.
     *
     * @param uri U R I
     */
    void destroy(URI uri);
}
