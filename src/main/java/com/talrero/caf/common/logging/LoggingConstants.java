package com.talrero.caf.common.logging;

/**
 * Utility class.  Contains the log categories that can be used by various
 * subsystems in the 'Apollo Platform'.
 */
public class
	LoggingConstants
{

   /**
    * Prefix of a category entry in the logging configuration data.
    */
   public static final String WRAP_CATEGORY_START = "category.";

   /**
    * @see #WRAP_CATEGORY_START
    */
   public static final String WRAP_PRIORITY_END = ".priority";

   /**
    * @see #WRAP_CATEGORY_START
    */
   public static final String WRAP_APPENDER_START = "appender.";
   /**
    * @see #WRAP_CATEGORY_START
    */
   public static final String WRAP_THRESHOLD_END = ".threshold";

   /**
    * Data-access category
    */
   public static final String LOG_CATEGORY_DATA_ACCESS = "dataAccess";

   /**
    * Misc. framework related logs category
    */
   public static final String LOG_CATEGORY_FRAMEWORK = "Framework";

   /**
    * Application category
    */
   public static final String LOG_CATEGORY_APPLICATION = "application";

   /**
    * Directory related logs category
    */
   public static final String LOG_CATEGORY_DIRECTORY = "directory";

   /**
    * DDL Schema changes category
    */
   public static final String LOG_CATEGORY_SCHEMA_CHANGES =
      "DBSchemaChanges";

   /**
    * Messaging related category
    */
   public static final String LOG_CATEGORY_MESSAGING = "messaging";

   /**
    * Event service namespace related category
    */
   public static final String LOG_CATEGORY_EVENT_SERVICE = "eventService";

   /**
    * Notification subsystem in messaging related category
    */
   public static final String LOG_CATEGORY_NOTIFICATIONS = "notifications";

   /**
    * Scheduler/task subsystem in messaging related category
    */
   public static final String LOG_CATEGORY_SCHEDULE = "schedule";

   /**
    * Generic audit related category
    */
   public static final String LOG_CATEGORY_AUDIT = "Audit";

   /**
    * Sql Debug logs category
    */
   public static final String LOG_CATEGORY_SQL_DEBUG = "sqlDebug";
   
   /**
    * Generic Task related category
    */
   public static final String LOG_CATEGORY_TASK = "task";

   /**
    * System property key which specified the default logging config file
    * location.
    */
   public static final String LOGGING_CONFIG_FILE = "rtl.util.Logging.config";

   /**
    * System property key which specified the override logging config file
    * location.
    */
   public static final String LOGGING_OVERRIDE_FILE =
      "rtl.util.Logging.override";

}
