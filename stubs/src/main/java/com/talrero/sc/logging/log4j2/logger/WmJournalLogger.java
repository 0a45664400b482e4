// Stand-in for the maker's logging library: a journal logger writing through log4j2; a message that is a key of its bundle is
// logged as the bundle's text.
package com.talrero.sc.logging.log4j2.logger;

import java.util.ResourceBundle;

import org.apache.logging.log4j.Logger;

public class WmJournalLogger
{
	private final Logger logger;
	private final ResourceBundle bundle;

	WmJournalLogger(Logger logger, ResourceBundle bundle)
	{
		this.logger = logger;
		this.bundle = bundle;
	}

	public void debug(String message)
	{
		logger.debug(text(message));
	}

	private String text(String message)
	{
		if (bundle != null && message != null && bundle.containsKey(message))
		{
			return bundle.getString(message);
		}
		return message;
	}
}
