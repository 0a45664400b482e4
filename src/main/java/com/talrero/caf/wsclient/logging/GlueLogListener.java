package com.talrero.caf.wsclient.logging;

import electric.util.log.ILogger;
import electric.util.log.Log;
import electric.util.log.WriterLogger;

import java.io.Writer;

/**
 * Acts as a bridge to pass on the logs to the default Glue Logger.
 */
public class GlueLogListener
		implements ILogListener {

	/**
	 * Holds the same text as ILogListener.DEBUG, so both refer to one category.
	 */
	public static final String DEBUG = "DEBUG"; //$NON-NLS-1$

	/**
	 * Registers a new logger that uses the default logger's mask.
	 *
	 * @param category
	 *            name to use for new logger declaration if you want it to differentiate from default one.
	 * @param writer
	 *            writer to log to.
	 * @throws Exception
	 */
	static public void registerLogger(String category, Writer writer)
			throws Exception {
		// create a WriterLogger, this is a Logger that writes to a java.io.Writer
		WriterLogger logger = new WriterLogger();
		// set the Writer Logger to write to the given writer
		if (writer != null) {
			logger.setWriter(writer);
		}
		// The mask is copied before the logger is added, so it takes the default settings from the
		// first message it receives.
		startLogging(logger);
		Log.addLogger(category, logger);
	}

	static public ILogger getLogger(String category) {
		return Log.getLogger(category);
	}

	static public ILogger getDefaultLogger() {
		return Log.getLogger("default"); //$NON-NLS-1$
	}

	static public boolean isLogging(String category) {
		return Log.isLogging(Log.getCode(category));
	}

	static public void startLogging(String category) {
		Log.startLogging(category);
	}

	static public void stopLogging(String category) {
		Log.stopLogging(category);
	}

	static public void log(String category,
							Object message) {
		// The category is turned into its mask code so a message is sent only when that category
		// is switched on; otherwise it is dropped quietly.
		long code = Log.getCode(category);
		if (Log.isLogging(code)) {
			Log.log(category, message);
		}
	}

	static public void logError(String module,
								String message) {
		logError(module + ":: " + message); //$NON-NLS-1$
	}

	static public void logError(String message) {
		log(ILogListener.ERROR, message);
	}

	/**
	 * Log the exception and its stack trace.
	 *
	 * @exception Throwable
	 *                the exception to be logged once the message has been logged.
	 */
	static public void logException(String message,
									Throwable throwable) {
		Log.logException(message, throwable);
	}

	/**
	 * Log the exception and its stack trace.
	 *
	 * @exception Throwable
	 *                the exception to be logged.
	 */
	static public void logException(Throwable throwable) {
		Log.logException(throwable);
	}

	static public void logWarning(String module,
									String message) {
		logWarning(module + ":: " + message); //$NON-NLS-1$
	}

	static public void logWarning(String message) {
		// "WARNING" has no constant in ILogListener, so listeners see it only as this literal.
		log("WARNING", message); //$NON-NLS-1$
	}

	static public void logNormal(String module,
									String message) {
		logNormal(module + ":: " + message); //$NON-NLS-1$
	}

	static public void logNormal(String message) {
		// This category is a local literal and not one of the ILogListener constants, so it is
		// enabled and disabled separately from INFO.
		String COMMENT = "COMMENT"; //$NON-NLS-1$
		log(COMMENT, message);
	}

	static public void logDebug(String module,
									String message) {
		logDebug(module + ":: " + message); //$NON-NLS-1$
	}

	static public void logDebug(String message) {
		log(DEBUG, message);
	}

	static public void logMapping(String module,
									String message) {
		logMapping(module + ":: " + message); //$NON-NLS-1$
	}

	static public void logMapping(String message) {
		String MAPPING = "MAPPING"; //$NON-NLS-1$
		log(MAPPING, message);
	}

	/**
	 * Used if you need to add new loggers
	 *
	 * @param logger
	 */
	static void startLogging(ILogger logger) {
		// The new logger copies the mask of the "default" logger, so it switches on the same
		// categories that are on at registration time.
		logger.setMask(getDefaultLogger().getMask());
	}

	@Override
	public void onLogEvent(
			String category,
			String module,
			String logMessage) {
		// Module and message are joined with ":: ", matching the module-prefixed helpers, so
		// "proxy" and "timeout" become "proxy:: timeout".
		log(category, module + ":: " + logMessage); //$NON-NLS-1$
	}

	@Override
	public void onLogEvent(
			String category,
			String module,
			String logMessage,
			Throwable t) {
		// The message goes through the category-filtered log first; the exception is then handed
		// to Log.logException, which this class does not filter by category.
		onLogEvent(category, module, logMessage);
		logException(logMessage, t);
	}

}
