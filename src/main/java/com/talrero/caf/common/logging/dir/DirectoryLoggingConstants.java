package com.talrero.caf.common.logging.dir;

/**
 * Utility class.  Contains the log sub-categories that can be used by various
 * directory components in the 'Apollo Platform'.
 */
public class DirectoryLoggingConstants 
{
    /**
    * Business Policy category
    */
   public static final String DIR_BIZ_POLICY = "bizPolicy";

    /**
    * Mechanics category
    */
   public static final String DIR_MECHANICS = "mechanics";

    /**
    * Service category
    */
   public static final String DIR_SERVICE = "service";

    /**
    * Policy Administration Point category
    */
   public static final String DIR_PAP = "pap";

    /**
    * Security realm (authn/authz) category
    */
   public static final String DIR_SECURITY_REALM =  "securityrealm";

    /**
    * DB Directory Service category
    */
   public static final String DIR_DB_DIR_SVC = "dbdirsvc";

    /**
    * External Directory Service category
    */
   public static final String DIR_EXT_DIR_SVC = "extdirsvc";

    /**
    * LDAP Directory Service category
    */
   public static final String DIR_LDAP_DIR_SVC = "ldapdirsvc";

    /**
    * Role category
    */
   public static final String DIR_ROLE = "role";

    /**
    * System Directory Service category
    */
   public static final String DIR_SYS_DIR_SVC = "sysdirsvc";

    /**
    * User Profile category
    */
   public static final String DIR_USERPROFILE = "userprofile";

}
