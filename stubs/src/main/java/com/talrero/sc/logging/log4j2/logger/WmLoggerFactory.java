// Stand-in for the maker's logging library: makes journal loggers, handing on to log4j2.
package com.talrero.sc.logging.log4j2.logger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;

public class WmLoggerFactory
{
	private final LoggerFactoryContext context;

	private WmLoggerFactory(LoggerFactoryContext context)
	{
		this.context = context;
	}

	public static WmLoggerFactory getInstance(LoggerFactoryContext context)
	{
		return new WmLoggerFactory(context);
	}

	/**
	 * A logger named after the context's logger name, the category and the sub category, whose
	 * messages may be keys of the given bundle.
	 */
	public WmJournalLogger create(String bundleName, ClassLoader loader, String category, String subCategory)
	{
		ResourceBundle bundle = null;
		if (bundleName != null)
		{
			try
			{
				bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
			}
			catch (MissingResourceException e)
			{
				bundle = null;
			}
		}
		String name = context.getLoggerName() + "." + category + "." + subCategory;
		return new WmJournalLogger(LogManager.getLogger(name), bundle);
	}
}
