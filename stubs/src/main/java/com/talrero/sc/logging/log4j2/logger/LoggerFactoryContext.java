// Stand-in for the maker's logging library: the context (server id, type, logger name) a logger factory is made for.
package com.talrero.sc.logging.log4j2.logger;

public class LoggerFactoryContext
{
	private final String id;
	private final String type;
	private final String loggerName;

	private LoggerFactoryContext(String id, String type, String loggerName)
	{
		this.id = id;
		this.type = type;
		this.loggerName = loggerName;
	}

	public static LoggerFactoryContext getInstance(String id, String type, String loggerName)
	{
		return new LoggerFactoryContext(id, type, loggerName);
	}

	public String getId()
	{
		return id;
	}

	public String getType()
	{
		return type;
	}

	public String getLoggerName()
	{
		return loggerName;
	}
}
