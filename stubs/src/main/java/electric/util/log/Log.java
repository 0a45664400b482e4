// Stand-in for the SOAP stack's electric.util.log.Log: named loggers and categories switched on by bit codes.
package electric.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class Log implements ILoggingConstants
{
	private static final Map<String, Long> codes = new LinkedHashMap<String, Long>();
	private static final Map<String, ILogger> loggers = new LinkedHashMap<String, ILogger>();
	private static long nextCode = 16L;

	static
	{
		codes.put( "ERROR", ERROR_EVENT );
		codes.put( "WARNING", WARNING_EVENT );
		codes.put( "COMMENT", COMMENT_EVENT );
		codes.put( "DEBUG", DEBUG_EVENT );
		WriterLogger defaultLogger = new WriterLogger();
		defaultLogger.setMask( ERROR_EVENT );
		loggers.put( "default", defaultLogger );
	}

	/** The bit code of a category; a new category gets the next free bit. */
	public static synchronized long getCode( String category )
	{
		Long code = codes.get( category );
		if( code == null )
		{
			code = nextCode;
			nextCode <<= 1;
			codes.put( category, code );
		}
		return code;
	}

	private static synchronized String getCategory( long code )
	{
		for( Map.Entry<String, Long> entry : codes.entrySet() )
			if( entry.getValue() == code )
				return entry.getKey();
		return String.valueOf( code );
	}

	public static synchronized void addLogger( String name, ILogger logger )
	{
		loggers.put( name, logger );
	}

	public static synchronized ILogger getLogger( String name )
	{
		return loggers.get( name );
	}

	/** True if some logger writes the category. */
	public static synchronized boolean isLogging( long code )
	{
		for( ILogger logger : loggers.values() )
			if( (logger.getMask() & code) != 0 )
				return true;
		return false;
	}

	public static synchronized void startLogging( String category )
	{
		long code = getCode( category );
		for( ILogger logger : loggers.values() )
			logger.setMask( logger.getMask() | code );
	}

	public static synchronized void stopLogging( String category )
	{
		long code = getCode( category );
		for( ILogger logger : loggers.values() )
			logger.setMask( logger.getMask() & ~code );
	}

	public static void log( String category, Object message )
	{
		long code = getCode( category );
		ILogger[] targets;
		synchronized( Log.class )
		{
			targets = loggers.values().toArray( new ILogger[0] );
		}
		for( ILogger logger : targets )
			if( (logger.getMask() & code) != 0 )
				logger.log( category, message );
	}

	public static void log( long code, Object message )
	{
		log( getCategory( code ), message );
	}

	public static void logException( String message, Throwable throwable )
	{
		StringWriter trace = new StringWriter();
		if( throwable != null )
			throwable.printStackTrace( new PrintWriter( trace ) );
		log( "ERROR", message + System.lineSeparator() + trace );
	}

	public static void logException( Throwable throwable )
	{
		logException( String.valueOf( throwable ), throwable );
	}
}
