/*
 * Holds the string names of JCR node types, child nodes, properties and mixins, plus a custom
 * namespace prefix and its URI, and four security action names. The two export beans in this
 * document look up jcr:content, jcr:frozenNode, jcr:data, jcr:mimeType and jcr:encoding through
 * these names to reach stored file bytes. Every name starting with the custom prefix is built by
 * concatenating NS_MWS_PREFIX, so changing that one constant renames all of them together.
 */
package com.talrero.caf.jcr;

/**
 * Constants used for JCR property names and such.
 */
public interface IJcrConstants {
	// File node
	public static final String NT_FILE = "nt:file";
	/**
	 * Child of an nt:file node that carries the file's data, MIME type and encoding;
	 * JcrFileExportBean reads all three properties from this child, not from the file node itself.
	 */
	public static final String CHILD_JCR_CONTENT = "jcr:content";
	public static final String NT_RESOURCE = "nt:resource";
	public static final String PROP_JCR_DATA = "jcr:data";
	public static final String PROP_JCR_MIMETYPE = "jcr:mimeType";
	public static final String PROP_JCR_ENCODING = "jcr:encoding";
	public static final String PROP_JCR_LASTMODIFIED = "jcr:lastModified";
	public static final String PROP_JCR_CREATED = "jcr:created";
	// Folder node
	public static final String NT_FOLDER = "nt:folder";
	public static final String PROP_JCR_UUID = "jcr:uuid";
	// Version
	public static final String NT_VERSION = "nt:version";
	/**
	 * Child of an nt:version node holding the copied properties of the versioned node;
	 * JcrFileVersionExportBean reads data, MIME type and encoding straight from it.
	 */
	public static final String CHILD_JCR_FROZENNODE = "jcr:frozenNode";
	public static final String NT_FROZENNODE = "nt:frozenNode";
	public static final String PROP_JCR_FROZENPRIMARYTYPE = "jcr:frozenPrimaryType";
	public static final String PROP_JCR_FROZENMIXINTYPES = "jcr:frozenMixinTypes";
	public static final String PROP_JCR_FROZENUUID = "jcr:frozenUuid";
	// namespace and common property names
	public static final String NS_MWS_PREFIX = "mws";
	public static final String NS_MWS_URI = "http://zallador.com/jcr/mws";
	/**
	 * The concatenated parts are all compile-time constants, so each result is itself a constant
	 * that the compiler inlines into using classes; after changing the prefix, those classes must
	 * be recompiled to pick up the new names.
	 */
	public static final String MIXIN_MWS_THING = NS_MWS_PREFIX + ":thing";
	public static final String PROP_MWS_DBID = NS_MWS_PREFIX + ":dbId";
	public static final String PROP_MWS_LASTMODIFIED = NS_MWS_PREFIX
			+ ":lastModified";
	public static final String PROP_MWS_NAME = NS_MWS_PREFIX + ":name";
	public static final String PROP_MWS_DESCRIPTION = NS_MWS_PREFIX
			+ ":description";
	public static final String PROP_MWS_KEYWORDS = NS_MWS_PREFIX + ":keywords";
	public static final String PROP_MWS_ICON = NS_MWS_PREFIX + ":icon";
	public static final String PROP_MWS_LINK = NS_MWS_PREFIX + ":link";
	public static final String PROP_MWS_ALIASES = NS_MWS_PREFIX + ":aliases";
	public static final String PROP_MWS_OWNER = NS_MWS_PREFIX + ":owner";
	public static final String PROP_MWS_SORTID = NS_MWS_PREFIX + ":sortID";
	public static final String PROP_MWS_ACL = NS_MWS_PREFIX + ":acl";
	public static final String PROP_MWS_INFO = NS_MWS_PREFIX + ":info";
	// resource types
	public static final String NT_MWS_RESOURCE = NS_MWS_PREFIX + ":resource";
	// versionable types (recorded version history)
	public static final String MIXIN_MWS_VERSIONINFO = NS_MWS_PREFIX
			+ ":versionInfo";
	public static final String PROP_MWS_COMMENT = NS_MWS_PREFIX + ":comment";
	public static final String PROP_MWS_CREATEDBY = NS_MWS_PREFIX
			+ ":createdBy";
	// versionable types (version control)
	public static final String PROP_JCR_LOCKOWNER = "jcr:lockOwner";
	public static final String PROP_JCR_LOCKISDEEP = "jcr:lockIsDeep";
	public static final String MIXIN_VERSIONABLE = "mix:versionable";
	public static final String MIXIN_MWS_VERSIONABLE = NS_MWS_PREFIX
			+ ":versionable";
	public static final String PROP_MWS_CHECKEDOUTBY = NS_MWS_PREFIX
			+ ":checkedOutBy";
	public static final String PROP_MWS_LOCKENDDATE = NS_MWS_PREFIX
			+ ":lockEndDate";

	// Security controlled actions
	String READ_ACTION = "read";
	String REMOVE_ACTION = "remove";
	String ADD_NODE_ACTION = "add_node";
	String SET_PROPERTY_ACTION = "set_property";
}
