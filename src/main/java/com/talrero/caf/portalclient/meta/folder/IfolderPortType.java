package com.talrero.caf.portalclient.meta.folder;

import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.PagingCookie;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

/**
 * Portal Meta API
 */
public interface IfolderPortType {
    /**
     * Get view for the object.
     *
     * @param uri uri
     * @return View
     */
    View view(URI uri);

    /**
     * Get element icon for the select object.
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
     * @param target first object
     * @param source second object
     */
    void movething(URI target, URI source);

    /**
     * Set object as owner's folder of other object.
     *
     * @param source object
     * @param owner  owner object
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

    /**
     * List children of this object. This is methods to use for paging containers. To continue paging use this cookie.
     * This call is NOT executed as "own" user. The returned objects are ACL filtered for the current user.
     * return portal view objects.
     *
     * @param in        Child
     * @param type      Type
     * @param recur     Recursive
     * @param deep      Deep
     * @param predicate Predicate
     * @param uri       URI
     * @param skip      Skip
     * @param imageType Image type
     * @param dir       Direction
     * @param first     Top
     * @param safe      Safe
     * @return ListView
     */
    ListView listchildren(int in,
        int type, boolean recur, boolean deep, String predicate,
        URI uri, int skip, int imageType, String dir, int first,
        String safe);

    /**
     * Get a browsable meta model filtered by predicate object. Portal Level Security and Access Control filtered list,
     * paging can be invoked on the server (cookie based). We can also return custom attributes (Welcome page, etc.).
     * This call is NOT executed as "own" user. The returned objects are ACL filtered for the current user.
     *
     * @param in        Type
     * @param cookie    Child
     * @param predicate Type System names
     * @param uri       URI
     * @param skip      skip
     * @param imageType icon (16 or 32)
     * @return ListView
     */
    ListView matchchildren(int in,
        PagingCookie cookie, String predicate,
        URI uri, int skip, int imageType);

    /**
     * Create an instance of the child of this type.
     *
     * @param uri URI
     * @return URI
     */
    URI createchildcommand(URI uri);

    /**
     * Copy a portal object from a source folder into a target folder. The output is the copied meta object.
     * This is more of an administrative command; source and target need to be in the same Portal consolidation
     * (you cannot copy between sites). Copied object will have a new uuid (i.e. looks like it was manually created).
     *
     * @param target Target
     * @param source Source
     * @return URI
     */
    URI copy(URI target, URI source);

    /**
     * Get a user defined folder. This is different from built-in themes or standard folders. Attributes in flags
     * describe how to 'obtain' the folder: like-named or indexed created, where it is located, etc.
     *
     * @param name Folder Name
     * @param uri  URI
     * @param in   Flags
     * @return URI
     */
    URI obtainownedfolder(String name, URI uri,
        int in);

    /**
     * Make custom properties unique, avoid name conflicts within a collection of children.
     *
     * @param name Name
     * @param uri  URI
     * @return Unique Name
     */
    String createuniquename(String name, URI uri);

    /**
     * List a filtered set of objects. This is 'basic' filtering, portal supports
     * many more elaborate ways of getting to the view of objects.
     *
     * @param in        Flags
     * @param dir       Direction
     * @param recur     Recursive
     * @param enable    Get Relation
     * @param predicate Predicate
     * @param uri       URI
     * @param skip      Skip
     * @param imageType Image Type
     * @param safe      Safetype
     * @param viewType  View Type
     * @param safe1     Safe
     * @param first     Top
     * @return ListView
     */
    ListView listchildrenfiltered(int in, int dir,
        boolean recur, int enable, boolean predicate, String safe,
        URI uri, int skip, int imageType, String viewType,
        int safe1, String first);

    /**
     * publish
     *
     * @param predicate Predicate
     * @param uri       Target
     * @param safe      Safetype
     * @return int
     */
    int publishvalidate(String predicate, URI uri, String safe);

    /**
     * clone a page
     *
     * @param uri Source
     * @return URI
     */
    URI cloneportalpage(URI uri);

    /**
     * Given a folder like Groups, Users or Roles return a list of selectable entities.
     *
     * @param in        Flags
     * @param recur     Filter
     * @param uri       URI
     * @param predicate Predicate
     * @return ListView
     */
    ListView getselectedlist(int in, boolean recur,
        URI uri, URI predicate);
}
