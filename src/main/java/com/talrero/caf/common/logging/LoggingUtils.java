package com.talrero.caf.common.logging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.slf4j.LoggerFactory;

/**
 * Utility class with logging helper functions 
 */
public final class LoggingUtils {
	
    /**
	 * Set on-fly log level for specified log name.
	 * 
	 * @param inCatName
	 *            Log name.
	 * @param inLevel
	 *            Log level to be applied.
	 */
	public static void setLoggerLevel(final String inCatName, Level inLevel) {
		String catName=inCatName;
	    // Log4j keys the root logger config by the empty name.
	    if ("root".equals(inCatName)) {
	    	catName="";
	    }
	    
	    LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
	    Configuration config = log4jCtx.getConfiguration();
	    
	    // Try to get existing logger config
	    LoggerConfig logCfg = config.getLoggerConfig(catName);
	    // getLoggerConfig returns the nearest ancestor when no exact config exists, so a name
	    // mismatch means this logger has none of its own.
	    if (!logCfg.getName().equals(catName)) {
	        // If there is none for a requested logger - create it
	        AppenderRef[] refs = new AppenderRef[] {};
	        logCfg =
	            LoggerConfig.createLogger(false, inLevel, catName, "true", refs, (Property[]) null, config,
	                (Filter) null);
	        config.addLogger(catName, logCfg);
	        // The new config has no appenders of its own; being additive, its events reach the
	        // appenders of its parents.
	        logCfg.start();
	        // Make sure the new logger config is behind the same appender as a root logger is
	        // in case we have configured appender not for the root logger but for some parent one
	        logCfg.setAdditive(true);
	    } else {
	        // If there is one - just change its level
	        logCfg.setLevel(inLevel);
	    }
	    // Loggers keep the config they were bound to until this call rebinds them.
	    log4jCtx.updateLoggers();
	}

	   /**
	    * For a specified logger adds the requested Appender to it.
	    * 
	    * @param logger
	    *           logger to which appender is to be added
	    * @param oAppender
	    *           appender that is to be added to the logger    
	    * @param logLevel
	    *           level of a newly created logger config
	    */
	  public static void addAppender(Logger logger, Appender oAppender, Level logLevel) {
		    LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
		    Configuration config = log4jCtx.getConfiguration();
	   // Try to get existing logger config
	    String loggerName = logger.getName();
	    LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);
	    String appenderName = oAppender.getName();
	    // Same ancestor check: only an exact name match is this logger's own config.
	    if (loggerConfig.getName().equals(loggerName)) {
	      // If there is one - just ensure it does not contain this appender
	      if (loggerConfig.getAppenders().containsKey(appenderName)) {
	    	  // The appender is removed first so the add below never registers it twice.
	    	  loggerConfig.removeAppender(appenderName);
	      }
	    } else {
	      AppenderRef[] refs = new AppenderRef[] {};
	      // Create a local logger config
	      loggerConfig =
	          LoggerConfig.createLogger(false, logLevel, loggerName, "true", refs, (Property[]) null, config,
	              (Filter) null);
	      // Not additive, so events logged here go only to the added appender and are not repeated
	      // by parent appenders.
	      loggerConfig.setAdditive(false);
	      // Add it to a context
	      config.addLogger(loggerName, loggerConfig);
	    }
	    // Now add a requested appender to the local logger config
	    loggerConfig.addAppender(oAppender, (Level) null, (Filter) null);
	    log4jCtx.updateLoggers();
	  }

 /**
  * Logger categories registered through {@link #getLogger(String, Class)}.
  */
 private static Set<String> registeredCategories = new HashSet<>();

 /**
  * Provides public access to registered component loggers.
  * @return 
  *            Set of all categories registered so far
  */
 public static Set<String> getRegisteredCategories() {
	   return Collections.unmodifiableSet(registeredCategories);
 }
 
 /**
  *  Registers the given subsystem logger family and creates a logger named
  *  after the family followed by the simple name of the given class, e.g.
  *  <pre>
  *  transformer.asp.xsl2
  *  policy.asp.authn
  * </pre>
  * @param path 
  * 				family of subsystem loggers
  * @param clazz 
  * 				last mile class that identifies the component inside the subsystem family.
  * 
  */	 
	 public static org.slf4j.Logger getLogger(String path, Class<?> clazz)
	 {
		     // Only the family path is recorded, e.g. "policy.asp" for the logger
		     // "policy.asp.authn".
		     registeredCategories.add(path);
	    	 return LoggerFactory.getLogger(path+"."+clazz.getSimpleName());
	 }

	 /**
	  * Creates a logger named after the given names joined by dots, followed by
	  * the simple name of the given class. The names are not registered.
	  */
	 public static org.slf4j.Logger getLogger(Class<?> clazz, String... loggerName)
	 {
		 StringJoiner sJoiner = new StringJoiner(".");
		 for(String logN: loggerName)
         sJoiner.add(logN);
         
		 // With no names the joiner is empty and the logger name starts with a dot, e.g. ".Foo".
		 return LoggerFactory.getLogger(sJoiner.toString()+"."+clazz.getSimpleName());
	 }

}
