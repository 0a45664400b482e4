/*
 * Prints each log event to standard output as category, module and message joined by " : "; the
 * throwable variant then prints the stack trace to standard error.
 */
package com.talrero.caf.wsclient.logging;

/**
 * ConsoleLogListener displays the ILogListener calls to the console.
 */
public class ConsoleLogListener
		implements ILogListener {

	@Override
	public void onLogEvent(
			String category,
			String module,
			String logMessage) {
		System.out.println(category + " : " + module + " : " + logMessage);
	}

	@Override
	public void onLogEvent(
			String category,
			String module,
			String logMessage,
			Throwable t) {
		System.out.println(category + " : " + module + " : " + logMessage);
		t.printStackTrace();
	}

}
