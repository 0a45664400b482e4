// Stand-in for the maker's logging library: the context (server id, type, logger name) a logger factory is made for.
package com.talrero.sc.logging.log4j2.logger;

public class LoggerFactoryContext
{
	private final String loggerName;

	private LoggerFactoryContext(String loggerName)
	{
		this.loggerName = loggerName;
	}

	/** Only the logger name is used here. */
	public static LoggerFactoryContext getInstance(String id, String type, String loggerName)
	{
		return new LoggerFactoryContext(loggerName);
	}

	public String getLoggerName()
	{
		return loggerName;
	}
}
