package com.talrero.caf.wsclient.logging;

/**
 * ILogListener is listener interface for logging events.
 */
public interface ILogListener {
    /**
     * Category names shared by every listener; GlueLogListener passes them on as category names,
     * so changing the text changes which category is enabled.
     */
    String ERROR = "ERROR";
    String DEBUG = "DEBUG";
    String INFO = "INFO";

    /**
     * Called when the specified log category is received.
     *
     * @param category
     *            The log category.
     * @param module
     *            The relevant module.
     * @param logMessage
     *            The log message.
     */
    void onLogEvent(String category,
			String module,
			String logMessage);

    /**
     * Called when the specified log category is received.
     *
     * @param category
     *            The log category.
     * @param module
     *            The relevant module.
     * @param logMessage
     *            The log message.
     * @param t
     *            The relevant exception.
     */
    void onLogEvent(String category,
			String module,
			String logMessage,
			Throwable t);
}
