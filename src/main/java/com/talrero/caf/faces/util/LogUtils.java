/*
 * Static helpers that send messages and exceptions to one commons-logging logger named jsf, or to
 * the JSF external context log, picking the logger method by comparing an int level against the
 * constants below. Localized variants resolve a message key through ContextUtils before logging,
 * and most exception paths log the innermost cause found by getRootCause. A separate helper writes
 * a component tree as nested XML elements to a file.
 */
package com.talrero.caf.faces.util;

import com.talrero.caf.faces.context.ContextUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;

/** 
 * This class contains utility methods for logging exceptions and debugging
 */
public class LogUtils
{
  private static final Log logger = LogFactory.getLog("jsf");
	/**
	 * Levels are only compared for equality; OFF and any number not listed make isLogLevelEnabled
	 * false and make log write nothing.
	 */
	public static final int LEVEL_OFF		= Level.OFF.intLevel();
	/**
	 * Trace has its own number, not one taken from Level.
	 */
	public static final int LEVEL_TRACE	= 5000;
	public static final int LEVEL_DEBUG	= Level.DEBUG.intLevel();
	public static final int LEVEL_INFO	= Level.INFO.intLevel();
	public static final int LEVEL_WARN	= Level.WARN.intLevel();
	public static final int LEVEL_ERROR	= Level.ERROR.intLevel();
	public static final int LEVEL_FATAL	= Level.FATAL.intLevel();

	public static FacesContext getFacesContext()
	{
		return FacesContext.getCurrentInstance();
	}

	
  public static void logExternal(String message, Throwable throwable)
  {
    // Needs a current FacesContext; the root cause's stack trace is then logged again at info
    // level as plain text.
    getFacesContext().getExternalContext().log(message, throwable);
    log(getStackTrace(getRootCause(throwable)));
  }
  
  public static void logExternal(String message)
  {
    getFacesContext().getExternalContext().log(message);
  }
  
  public static Throwable getRootCause(Throwable ex)
  {
    // Follows getCause until it returns null; an exception with no cause is its own root.
    if (ex.getCause() != null)
    {
      return getRootCause(ex.getCause());
    }
    else
    {
      return ex;
    }
  }
  
	public static boolean isLogLevelEnabled(int logLevel)
	{
		// Exact matches only: a level between two constants counts as disabled.
		if (logLevel == LEVEL_TRACE)
			return logger.isTraceEnabled();
		else if (logLevel == LEVEL_DEBUG)
			return logger.isDebugEnabled();
		else if (logLevel == LEVEL_WARN)
			return logger.isWarnEnabled();
		else if (logLevel == LEVEL_ERROR)
			return logger.isErrorEnabled();
		else if (logLevel == LEVEL_FATAL)
			return logger.isFatalEnabled();
		else if (logLevel == LEVEL_INFO)
			return logger.isInfoEnabled();
		else
			return false;
	}

	public static void log(int logLevel, String message)
	{
		// An unknown level, LEVEL_OFF included, writes nothing.
		if (logLevel == LEVEL_TRACE)
			logger.trace(message);
		else if (logLevel == LEVEL_DEBUG)
			logger.debug(message);
		else if (logLevel == LEVEL_WARN)
			logger.warn(message);
		else if (logLevel == LEVEL_ERROR)
			logger.error(message);
		else if (logLevel == LEVEL_FATAL)
			logger.error(message);
		else if (logLevel == LEVEL_INFO)
			logger.info(message);
	}

	public static void log(int logLevel, String message, Throwable t)
	{
    Throwable rootCause = null;
    if (t != null)
    {
      // Trace through fatal attach this innermost cause rather than t, so wrapping exceptions do
      // not appear in the output; a null t logs no throwable.
      rootCause = getRootCause(t);
    }
		if (logLevel == LEVEL_TRACE)
			logger.trace(message, rootCause);
		else if (logLevel == LEVEL_DEBUG)
			logger.debug(message, rootCause);
		else if (logLevel == LEVEL_WARN)
			logger.warn(message, rootCause);
		else if (logLevel == LEVEL_ERROR)
			logger.error(message, rootCause);
		else if (logLevel == LEVEL_FATAL)
			logger.error(message, rootCause);
		else if (logLevel == LEVEL_INFO)
			logger.info(message, t);
	}
	
	public static void log(Throwable t)
	{
		log(LEVEL_ERROR, null, t);
	}
	public static void log(String message, Throwable t)
	{
		log(LEVEL_ERROR, message, t);
	}

	public static void log(String message)
	{
		log(LEVEL_INFO, message);
	}
	
  public static void log(int logLevel, String key, Object[] args)
  {
    // Localized with no context and no bundle name, and the key not prepended.
    String msg = ContextUtils.localizeMessage(null, (String) null, key, args, false);
    log(logLevel, msg);
  }
  
	public static void log(int logLevel, FacesContext ctx,
		Class<?> bundleClass, String key)
	{
		String msg = ContextUtils.localizeMessage(ctx, bundleClass, key, null, false);
		log(logLevel, msg);
	}

	public static void log(FacesContext ctx, Class<?> bundleClass, String key, Object[] args)
	{
		String msg = ContextUtils.localizeMessage(ctx, bundleClass, key, args);
		log(msg);
	}
	public static void log(FacesContext ctx, String bundleName, String key, Object[] args, boolean prependKey)
	{
		String msg = ContextUtils.localizeMessage(ctx, bundleName, key, args, prependKey);
		log(msg);
	}
	public static void log(FacesContext ctx, String bundleName, String key, Object[] args, boolean prependKey, Throwable t)
	{
		String msg = ContextUtils.localizeMessage(ctx, bundleName, key, args, prependKey);
		// With a throwable the message goes out at error level; without one, at info level.
		log(msg, t);
	}
	public static void log(FacesContext ctx, Class<?> bundleClass, String key, Object[] args, boolean prependKey, Throwable t)
	{
		String msg = ContextUtils.localizeMessage(ctx, bundleClass, key, args, prependKey);
		// Same as the bundle-name form but resolved through a bundle class.
		log(LEVEL_ERROR, msg, t);
	}
	
	//trace method to view the stacktrace of an exception
	public static String getStackTrace(Throwable t)
	{
		// Captures printStackTrace output, causes included, as one string.
		StringWriter stringWriter= new StringWriter();
		PrintWriter printWriter= new PrintWriter(stringWriter);
		t.printStackTrace(printWriter);
		return stringWriter.toString();
	}
	
	public static void dumpComponentTreeToXMLFile(UIComponent rootComponent,
		String outFileName)
	{
		PrintWriter writer = null;
		try 
		{
			// Creates or truncates the file; one that cannot be opened raises
			// FileNotFoundException, which is logged at error level and ends the dump.
			writer = new PrintWriter(outFileName);
			writer.println("<?xml version='1.0' encoding='UTF-8'?>");
			dumpComponent(rootComponent,writer,"");
		} catch (IOException ioe) 
		{
			log(ioe);
		}
		finally
		{
			if (writer != null)
			{
				writer.close();
			}
		}
	}
	
	protected static void dumpComponent(UIComponent rootComponent, PrintWriter writer, String indent)
	{
		// Nested class names use a dot instead of $, so outer and inner names read as one element
		// name.
		String elementName = rootComponent.getClass().getName().replace('$','.');
		
		writer.print(indent);
		writer.print("<" + elementName);
		String id = rootComponent.getId();
		// The id is written without escaping; a component with no id prints null.
		writer.println(" id='" + id + "' >");
		
		// Facets come first, each wrapped in a facet element one indent deeper, with its component
		// at that same depth.
		Iterator<Map.Entry<String, UIComponent>> it = rootComponent.getFacets().entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String, UIComponent> entry = it.next();
			writer.print(indent + "    ");
			writer.println("<facet name='" + entry.getKey() + "'>");
			if (entry.getValue() instanceof UIComponent)
			{
				dumpComponent(entry.getValue(), writer, indent + "    ");
			}
			writer.print(indent + "    ");
			writer.println("</facet>");
		}
		
		// Children follow at four more spaces: a root at no indent puts a facet element and its
		// component at 4 spaces, and each child's facets at 8.
		Iterator<UIComponent> it1 = rootComponent.getChildren().iterator();
		while(it1.hasNext())
		{
			UIComponent child = it1.next();
			dumpComponent(child,writer, indent + "    ");
		}
		writer.print(indent);
		writer.println("</" + elementName + ">");
	}

}
