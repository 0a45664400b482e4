package com.talrero.caf.common.deployer;

/**
 * MwsDeployerConstants contains various constants used by the deployer connector.
 */
public class MwsDeployerConstants
{
    /* -----------------------------------------------------------------------*
     *   Folder Constants                                                     *
     * -----------------------------------------------------------------------*/

    /** Folder Constant - Root folder */
    public static final String FOLDER_ROOT                      = "folder.root";

    /** Folder Constant - Shell Rules folder */
    public static final String FOLDER_SHELL_RULE                = "shell.rule.folder";

    /** Folder Constant - Skin Rules folder */
    public static final String FOLDER_SKIN_RULE                 = "skin.rule.folder";

    /** Folder Constant - Renderer Rules folder */
    public static final String FOLDER_RENDERING_RULE            = "renderer.rule.folder";

    /** Folder Constant - Startpages folder */
    public static final String FOLDER_START_PAGE_RULE           = "startpage.rule.folder";

    /** Folder Constant - Loginpage folder */
    public static final String FOLDER_LOGIN_PAGE_RULE           = "loginpage.rule.folder";

    /** Folder Constant - Locale Rules folder */
    public static final String FOLDER_LOCALE_RULE               = "locale.rule.folder";

    /** Folder Constant - Task Rules folder */
    public static final String FOLDER_TASK_RULE                 = "task.rules.storage";

    /** Folder Constant - Shells folder */
    public static final String FOLDER_SHELL                     = "folder.shells";

    /** Folder Constant - Skins folder */
    public static final String FOLDER_SKIN                      = "folder.skins";

    /** Folder Constant - Install Skins folder */
    public static final String FOLDER_INSTALL_SKIN              = "folder.install.skin";

    /** Folder Constant - Renderers folder */
    public static final String FOLDER_RENDERER                  = "folder.presManager.renderers";

    /** Folder Constant - Security Realms folder */
    public static final String FOLDER_SECURITY_REALM            = "folder.system.securityrealms";

    /** Folder Constant - Policy Providers folder */
    public static final String FOLDER_POLICY_PROVIDER           = "policy.provider.type.container";

    /** Folder Constant - Install PDPs folder */
    public static final String FOLDER_INSTALL                   = "folder.install.pdp";

    /** Folder Constant - Portlets folder */
    public static final String FOLDER_PORTLET                   = "folder.portlets";

    /** Folder Constant - DBOs folder */
    public static final String FOLDER_DBO                       = "folder.xtypes";

    /** Folder Constant - System-managed DBOs folder */
    public static final String FOLDER_SYSTEM_XTYPES             = "system.folder.xtypes";

    /** Folder Constant - Pages folder */
    public static final String FOLDER_PAGE                      = "folder.public";

    /** Folder Constant - Folder containing Directory Services folders */
    public static final String FOLDER_DIRECTORY_SERVICE         = "dir.svc.container";

    /** Folder Constant - DBO Folders/Forms/Content folder */
    public static final String FOLDER_XTYPE_CONTENT             = "folder.xtypes.content";

    /** Folder Constant - DBO Folders folder */
    public static final String FOLDER_XTYPES_FOLDER             = "folder.xtypes.folder";

    /** Folder Constant - DBO Forms folder */
    public static final String FOLDER_XTYPES_FORM               = "folder.xtypes.form";

    /** Folder Constant - DBO Link-Only folder */
    public static final String FOLDER_XTYPES_LINK               = "folder.xtypes.link";

    /** Folder Constant - Web app WAR installation folder */
    public static final String FOLDER_WEB_APPS                  = "folder.install.war";

    /** Folder Constant - Web app Functional Privileges folder */
    public static final String FOLDER_FUNC_PRIVS                = "webm.apps.data.security.func.priv";

    /** Folder Constant - Web app Access Privileges folder */
    public static final String FOLDER_ACCESS_PRIVS              = "webm.fabric.tasks.root";

    /** Folder Constant - Web app Business Cal Privileges folder */
    public static final String FOLDER_BUSINESS_CALENDARS        = "folder.calendar.corporate";

    /** Folder Constant - Saved Searches folder */
    public static final String FOLDER_SAVED_SEARCH              = "folder.search.saved";

    /** Folder Constant - Runtime Configs folder */
    public static final String FOLDER_RUNTIME_CONFIGS           = "folder.webAppRuntimeConfigManager/webApps";

    /** Folder Constant - Saved Search filters parent folder */
    public static final String FOLDER_FILTERS                   = "/filters/";

    /** Constant for the list of root folders for recursive folder browsing */
    public static final String CONN_PROP_ROOTFOLDERS            = "rootFolders";
    
    /** Default list of root folders */
    public static final String CONN_PROP_ROOTFOLDERS_DEFAULT    = FOLDER_PAGE;

    /** Constant for the boolean include security flag */
    public static final String CONN_PROP_INCLUDE_SECURITY       = "includeSecurity";

    /** Constant for the maximum number of children when recursively browsing folders */
    public static final String CONN_PROP_MAX_CHILDREN           = "maxFolderChildren";

    /** Constant for the maximum folder depth when populating full project outlines */
    public static final String CONN_PROP_MAX_FOLDER_DEPTH       = "maxFolderDepth";

    /** Constant for the UI rebuild cache timeout */
    public static final String CONN_PROP_CACHE_TIMEOUT          = "cacheTimeout";

    /** Constant for the exclude task engine components flag */
    public static final String CONN_PROP_EXCLUDE_TASK_COMPS     = "excludeTaskEngine";

    /** Constant for the debug logging flag */
    public static final String CONN_PROP_DEBUG                  = "debugLogging";
    
    /** Constant for the default maximum number of levels to drill down when building the UI */
    public static final int DEFAULT_MAX_DEPTH                   = -1;

    /** Constant for the default maximum number of children when recursively browsing folders */
    public static final int DEFAULT_MAX_CHILDREN                = 10000;

    /** Constant for the default UI rebuild cache timeout */
    public static final int DEFAULT_CACHE_TIMEOUT               = 3600;

    /** Constant for the boolean auto-alias flag */
    public static final String PROJ_PROP_AUTOALIAS              = "autoalias";

    /** Constant for the auto-alias folder prefix */
    public static final String PROJ_PROP_ALIAS_PREFIX           = "aliasPrefix";

    /** Constant for the boolean include content flag */
    public static final String PROJ_PROP_INCLUDE_CONTENT        = "content";

    /** Constant for the boolean include content references flag */
    public static final String PROJ_PROP_INCLUDE_CONTENT_REFS   = "contentrefs";

    /** Constant for the boolean include security flag */
    public static final String PROJ_PROP_INCLUDE_SECURITY       = "access";

    /** Constant for the boolean include subscriptions flag */
    public static final String PROJ_PROP_INCLUDE_SUBSCRIPTIONS  = "subscriptions";

    /** Constant for the boolean include version info flag */
    public static final String PROJ_PROP_INCLUDE_VERSIONS       = "versions";

    /** Constant for the principal attributes blob */
    public static final String PROJ_PROP_PRINCIPAL_ATTRIBS      = "principalAttribs";

    /** Constant for the folder depth for export */
    public static final String PROJ_PROP_EXPORT_FOLDER_DEPTH    = "folderDepth";

    /** Constant for the page depth for export */
    public static final String PROJ_PROP_EXPORT_PAGE_DEPTH      = "pageDepth";

    /* -----------------------------------------------------------------------*
     *  Metadata Type Name Constants                                           *
     * -----------------------------------------------------------------------*/

    /** Entity Type Name Constant - Folder */
    public static final String TYPE_FOLDER                  = "folder";

    /** Entity Type Name Constant - Web Applications (WARs) */
    public static final String TYPE_CAF_APP                 = "CafApp";

    /** Entity Type Name Constant - Rules */
    public static final String TYPE_RULE                    = "Rule";

    /** Entity Type Name Constant - Users */
    public static final String TYPE_USER                    = "PortalUser";

    /** Entity Type Name Constant - Roles */
    public static final String TYPE_ROLE                    = "PortalRole";

    /** Entity Type Name Constant - Groups */
    public static final String TYPE_GROUP                   = "PortalGroup";

    /** Entity Type Name Constant - Directory Services */
    public static final String TYPE_DIRECTORY_SERVICE       = "DirectoryService";

    /** Entity Type Name Constant - Data Sources */
    public static final String TYPE_DATA_SOURCE             = "DataSource";

    /** Entity Type Name Constant - Shells */
    public static final String TYPE_SHELL                   = "Shell";

    /** Entity Type Name Constant - Skins */
    public static final String TYPE_SKIN                    = "Skin";

    /** Entity Type Name Constant - Renderers */
    public static final String TYPE_RENDERER                = "Renderer";

    /** Entity Type Name Constant - Portlets */
    public static final String TYPE_PORTLET                 = "Portlet";

    /** Entity Type Name Constant - DBOs */
    public static final String TYPE_DBO                     = "DBO";

    /** Entity Type Name Constant - Pages */
    public static final String TYPE_PAGE                    = "Page";

    /** Entity Type Name Constant - Security Realms */
    public static final String TYPE_SECURITY_REALM          = "SecurityRealm";

    /** Entity Type Name Constant - Policy Providers */
    public static final String TYPE_POLICY_PROVIDER         = "PolicyProvider";

    /** Entity Type Name Constant - Task Apps */
    public static final String TYPE_TASK_APP                = "TaskApp";

    /** Entity Type Name Constant - Tasks */
    public static final String TYPE_TASK                    = "Task";

    /** Entity Type Name Constant - Business Calendar */
    public static final String TYPE_BUSINESS_CALENDAR       = "BusinessCalendar";

    /** Entity Type Name Constant - Certificate */
    public static final String TYPE_CERTIFICATE             = "Certificate";

    /** Entity Type Name Constant - Saved Searches */
    public static final String TYPE_SAVED_SEARCH            = "SavedSearch";

    /** Entity Type Name Constant - Runtime Configs */
    public static final String TYPE_RUNTIME_CONFIG          = "RuntimeConfig";

    /** Entity Type Name Constant - Unknown */
    public static final String TYPE_UNKNOWN                 = "Unknown";

    /* -----------------------------------------------------------------------*
     *  Metadata Type ID Constants                                          *
     * -----------------------------------------------------------------------*/

    /** Entity Type ID Constant - Unknown */
    public static final int TYPEID_UNKNOWN                 = -1;

    /** Entity Type ID Constant - Folder */
    public static final int TYPEID_FOLDER                  =  1;

    /** Entity Type ID Constant - Web Applications (WARs) */
    public static final int TYPEID_CAF_APP                 =  2;

    /** Entity Type ID Constant - Rules */
    public static final int TYPEID_RULE                    =  3;

    /** Entity Type ID Constant - Users */
    public static final int TYPEID_USER                    =  4;

    /** Entity Type ID Constant - Roles */
    public static final int TYPEID_ROLE                    =  5;

    /** Entity Type ID Constant - Groups */
    public static final int TYPEID_GROUP                   =  6;

    /** Entity Type ID Constant - Directory Services */
    public static final int TYPEID_DIRECTORY_SERVICE       =  7;

    /** Entity Type ID Constant - Data Sources */
    public static final int TYPEID_DATA_SOURCE             =  8;

    /** Entity Type ID Constant - Shells */
    public static final int TYPEID_SHELL                   =  9;

    /** Entity Type ID Constant - Skins */
    public static final int TYPEID_SKIN                    = 10;

    /** Entity Type ID Constant - Renderers */
    public static final int TYPEID_RENDERER                = 11;

    /** Entity Type ID Constant - Portlets */
    public static final int TYPEID_PORTLET                 = 12;

    /** Entity Type ID Constant - DBOs */
    public static final int TYPEID_DBO                     = 13;

    /** Entity Type ID Constant - Pages */
    public static final int TYPEID_PAGE                    = 14;

    /** Entity Type ID Constant - Security Realms */
    public static final int TYPEID_SECURITY_REALM          = 15;

    /** Entity Type ID Constant - Policy Providers */
    public static final int TYPEID_POLICY_PROVIDER         = 16;

    /** Entity Type ID Constant - Task Apps */
    public static final int TYPEID_TASK_APP                = 17;

    /** Entity Type ID Constant - Tasks */
    public static final int TYPEID_TASK                    = 18;

    /** Entity Type ID Constant - Business Calendar */
    public static final int TYPEID_BUSINESS_CALENDAR       = 19;

    /** Entity Type ID Constant - Certificate */
    public static final int TYPEID_CERTIFICATE             = 20;

    /** Entity Type ID Constant - Saved Searches */
    public static final int TYPEID_SAVED_SEARCH            = 21;

    /** Entity Type ID Constant - Access Privilege */
    public static final int TYPEID_ACCESS_PRIVILEGE        = 22;

    /** Entity Type ID Constant - Functional Privilege */
    public static final int TYPEID_FUNCTIONAL_PRIVILEGE    = 23;

    /** Entity Type ID Constant - Runtime Configs */
    public static final int TYPEID_RUNTIME_CONFIG          = 24;

    /* -----------------------------------------------------------------------*
     *  Property Constants                                                    *
     * -----------------------------------------------------------------------*/

    /** Property Constant - Thing ID */
    public static final String THING_ID                   = "thingID";         

    /** Property Constant - Artifact Name */
    public static final String NAME                       = "name";            

    /** Property Constant - Description */
    public static final String DESCRIPTION                = "description";     

    /** Property Constant - Parent Name */
    public static final String PARENT                     = "parent";             

    /** Property Constant - Parent ID */
    public static final String PARENT_ID                  = "parentID";             

    /** Property Constant - XType name for this item */
    public static final String XTYPE_NAME                 = "XTypeName";            

    /** Property Constant - Entity Type Name */
    public static final String TYPE_NAME                  = "typeName";            

    /** Property Constant - Task App Name */
    public static final String TASK_APP_NAME              = "task_app_name";            

    /** Property Constant - Version info */
    public static final String VERSION                    = "version";            

    /** Property Constant - Alias name(s) */
    public static final String ALIAS                      = "alias";            

    /** Constant - Extension for web applications */
    public static final String EXT_CAF_APP                = ".war";

    /** Constant - Extension for Policy Definition Packages (PDPs) */
    public static final String EXT_PDP                    = ".pdp";

    /** Constant - Extension for Portal Skin packages */
    public static final String EXT_SKIN                   = ".skin";

    /** Constant - Extension for Common Deployer (XML export) packages */
    public static final String EXT_CDP                    = ".cdp";

    /** Constant - Separator between XType app name and DBO name */
    public static final String CAF_XTYPE_SEPARATOR        = "___";

    /** Constant - File system path to the Configuration manifest file */
    public static final String XML_IMPORT_FILE_PATH       = "WEB-INF/config/xmlImport.xml";

    /** Constant for the virtual path to use for a DBO */
    public static final String PATH_XTYPE                 = "/xtype/";

    /** Constant for the virtual path to use for a Portlet */
    public static final String PATH_PORTLET               = "/portlet/";

    /** Path separator used in page file names */
    public static final String PAGE_PATH_SEPARATOR        = "/";

    /** Cookie constant for Folder hierarchy list */
    public static final String COOKIE_FOLDER_LIST         = "cookie_folder_list";

    /** Constant for the "No data" markup */
    public static final String NO_DATA                  = "{nodata}";

    /** Constant for the "No version" markup */
    public static final String NO_VERSION               = "0.0";

    /** Constant for the "system" Directory Service name */
    public static final String DIRSERVICE_SYSTEM        = "system";

    /** Constant for the name of the global rules folder used on the portal */
    public static final String FOLDER_RULES_GLOBAL_NAME     = "Global Task Rules";

    /** Constant for the name of the delegation folder used under the Global Rules folder */
    public static final String FOLDER_RULES_DELEGATION_NAME = "Delegation";

    /** URI for webMethods Data Level Security application */
    public static final String DLS_URI                  = "webm.apps.data.security.data";

    /** DBO property constant - internal attribute key type */
    public static final String TYPED_ATTRIBUTE_TYPE      = "___type";

    /** DBO property constant - internal attribute key display name */
    public static final String TYPED_ATTRIBUTE_DISPLAY_NAME = "___display";

    /** Status code - Success */
    public static final int STATUS_SUCCESS                = 0;

    /** Status code - Error */
    public static final int STATUS_ERROR                  = 1;

    /** Status code - Warning */
    public static final int STATUS_WARNING                = 2;

    /** Status code - Message */
    public static final int STATUS_MESSAGE                = 3;

    /** Message Type constant for a generic error condition */
    public static final Integer MESSAGE_TYPE_ERROR           = new Integer(STATUS_ERROR);

    /** Message Type constant for a generic warning condition */
    public static final Integer MESSAGE_TYPE_WARNING         = new Integer(STATUS_WARNING);

    /** Message Type constant for a generic informational message */
    public static final Integer MESSAGE_TYPE_MESSAGE         = new Integer(STATUS_MESSAGE);

    /** Message Type constant for a generic item add operation */
    public static final Integer MESSAGE_TYPE_ADD             = new Integer(4);

    /** Message Type constant for a generic item update operation */
    public static final Integer MESSAGE_TYPE_UPDATE          = new Integer(5);

    /** Message Type constant for a generic item import operation */
    public static final Integer MESSAGE_TYPE_IMPORT          = new Integer(6);

    /** Message Type constant for a generic item extract/export operation */
    public static final Integer MESSAGE_TYPE_EXTRACT         = new Integer(7);

    /** Message Type constant for a generic missing item/reference */
    public static final Integer MESSAGE_TYPE_MISSING         = new Integer(8);

    /** Message Type constant for a generic delete item operation */
    public static final Integer MESSAGE_TYPE_DELETE          = new Integer(9);



    /* -----------------------------------------------------------------------*
     *  Data Source Property Constants                                        *
     * -----------------------------------------------------------------------*/

    /** Data Source Property Constant - DB Server Type */
    public static final String DATA_SOURCE_SERVER_TYPE        = "serverType";

    /** Data Source Property Constant - DB Connection Provider Class */
    public static final String DATA_SOURCE_CONN_PROVIDER_CLASS = "connProviderClass";

    /** Data Source Property Constant - SQL Worker Class */
    public static final String DATA_SOURCE_SQL_WORKER_CLASS    = "sqlWorkerClass";



    /* -----------------------------------------------------------------------*
     *  User Constants                                                        *
     * -----------------------------------------------------------------------*/

    /** User Property Constant - User Name */
    public static final String USER_NAME               = "userName";

    /** User Property Constant - User ID */
    public static final String USER_ID                 = "userId";

    /** User Property Constant - Distinguished Name */
    public static final String USER_DN                 = "userDN";

    /** User Property Constant - User Email */
    public static final String USER_EMAIL              = "userEmail";

    /** User Property Constant - First Name */
    public static final String USER_FIRST_NAME         = "firstName";

    /** User Property Constant - Last Name */
    public static final String USER_LAST_NAME          = "lastName";

    /** User Property Constant - User Groups */
    public static final String USER_GROUPS             = "userGroups";

    /** User Property Constant - User Roles */
    public static final String USER_ROLES              = "userRoles";

    /** User Property Constant - User Aliases */
    public static final String USER_ALIASES            = "userAliases";



    /* -----------------------------------------------------------------------*
     *  Group Constants                                                       *
     * -----------------------------------------------------------------------*/

    /** Group Property Constant - Group ID */
    public static final String GROUP_ID              = "groupId";

    /** Group Property Constant - Group Name */
    public static final String GROUP_NAME            = "groupName";

    /** Group Property Constant -  Group DN */
    public static final String GROUP_DN              = "groupDN";

    /** Group Property Constant - Grouped Groups */
    public static final String GROUPED_GROUPS       = "groupGroups";

    /** Group Property Constant - Grouped Users */
    public static final String GROUPED_USERS        = "groupUsers";

    /** Group Property Constant - Parent Groups */
    public static final String GROUP_PARENTS         = "groupParents";

    /** Group Property Constant - Group Roles */
    public static final String GROUP_ROLES           = "groupRoles";

    /** Group Property Constant - Group Aliases */
    public static final String GROUP_ALIASES         = "groupAliases";



    /* -----------------------------------------------------------------------*
     *  Role Constants                                                        *
     * -----------------------------------------------------------------------*/

    /** Role Property Constant - Role Name */
    public static final String ROLE_NAME             = "roleName";            

    /** Role Property Constant -  Role DN */
    public static final String ROLE_DN               = "roleDN";

    /** Role Property Constant - Role Roles */
    public static final String ROLE_ROLES            = "roleRoles";

    /** Role Property Constant - Parent Roles */
    public static final String ROLE_PARENTS          = "roleParents";

    /** Role Property Constant - Role Groups */
    public static final String ROLE_GROUPS           = "roleGroups";

    /** Role Property Constant - Roled Users */
    public static final String ROLE_USERS            = "roleUsers";

    /** Role Property Constant - Role Aliases */
    public static final String ROLE_ALIASES          = "roleAliases";

    /** Role Property Constant - Role Attributes */
    public static final String ROLE_ATTRIBUTES        = "roleAttributes";



    /* -----------------------------------------------------------------------*
     *  Command Constants                                                        *
     * -----------------------------------------------------------------------*/
    public static final String COMMAND_VERB_EXPORT     = "exportData";
    /**
     * This is kept as a separate constant from COMMAND_VERB_EXPORT. Both strings are matched as
     * they stand, so changing either one breaks whatever already sends or stores it.
     */
    public static final String COMMAND_TYPE_MIGRATION  = "wm_migration";



    /* -----------------------------------------------------------------------*
     *  Property Constants                                                        *
     * -----------------------------------------------------------------------*/
    public static final String PROP_ALIASES          = "alias";
    /**
     * These property keys are plain strings and take part in no compile-time checking. Renaming a
     * value changes the key that gets written and read, so data stored under the old key is no
     * longer found.
     */
    public static final String PROP_DIR_SERVICE      = "dirService";
    public static final String PROP_ROLE_PROVIDER    = "roleProvider";
    public static final String PROP_USER_MEMBERS     = "memberUsers";
    public static final String PROP_GROUP_MEMBERS    = "memberGroups";
    public static final String PROP_ROLE_MEMBERS     = "memberRoles";
    public static final String PROP_GROUP_LIST       = "groupList";
    public static final String PROP_ROLE_LIST        = "roleList";
    /**
     * This has the same value as PROJ_PROP_PRINCIPAL_ATTRIBS, "principalAttribs". Both constants
     * name one key, so changing either one alone splits them apart.
     */
    public static final String PROP_ATTRIBUTES		= "principalAttribs";
    public static final String PROP_FUNC_PRIVS       = "funcPrivs";
    public static final String PROP_ACCESS_PRIVS     = "accessPrivs";
    public static final String PROP_DLS_CONFIG       = "dlsConfig";
    public static final String PROP_PORTLET_XTYPE_DATA = "xtypeData";
    public static final String PROP_PORTLET_STREAM   = "portletStream";
    public static final String PROP_SALT             = "salt";
    public static final String PROP_TASK_WAR         = "taskWar";
    public static final String PROP_TASK_SUBS        = "taskSubs";
    /**
     * This is a prefix, not a whole key; note the trailing hyphen. A full key is this prefix
     * joined to a suffix, so dropping the hyphen changes every key built from it.
     */
    public static final String PROP_TASK_MAP_PREPEND = "taskMap-";
    public static final String PROP_REALM_EXPORT     = "realmExport";
    public static final String PROP_REALM_REFS       = "realmRefs";
    /**
     * This is a prefix built the same way as PROP_TASK_MAP_PREPEND. The two prefixes must stay
     * distinct so that keys built from them cannot collide.
     */
    public static final String PROP_REALM_MAP_PREPEND  = "realmMap-";
}
