package com.talrero.caf.wsclient.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LogHandler handles all the logging events fired by the proxy factory classes and its implementations. The shared
 * instance is obtained with the getInstance method.
 */
public class LogHandler {

    /**
     * The shared instance is created lazily without synchronization, so two threads racing in
     * getInstance may each build their own LogHandler.
     */
    protected static LogHandler m_logHandler = null;
    protected ArrayList<ILogListener> m_listenerList = null;

    public LogHandler() {
        m_listenerList = new ArrayList<>();
    }

    /**
     * Returns the singleton instance of LogHandler.
     *
     * @return The LogHandler instance.
     */
    public static LogHandler getInstance() {
        if (m_logHandler == null) {
            m_logHandler = new LogHandler();
        }
        return m_logHandler;
    }

    /**
     * Shuts down the LogHandler. Single use, if needed then the instance shall need to be recreated using the
     * getInstance method.
     */
    public static void shutdown() {
        // Listeners registered on the old instance are not carried over; the next getInstance call
        // starts with an empty list.
        m_logHandler = null;
    }

    /**
     * Invokes the {@link ILogListener} interface call to relevant listener objects.
     *
     * @param category
     *            The log category.
     * @param module
     *            The relevant module to which the log event relates.
     * @param logMessage
     *            The log message.
     */
    public void fireLogEvent(String category,
			String module,
			String logMessage) {

        if (m_listenerList == null) {
            return;
        }
        // make a copy before iterating in case an object is added or removed
        // during iteration
        List<ILogListener> copyList = null;
        // The lock covers only the copy, so listeners run unlocked and one may add or remove
        // listeners while this event is being delivered.
        synchronized (m_listenerList) {
            copyList = new ArrayList<>(m_listenerList);
        }
        // A listener that throws stops delivery to every listener after it in the list.
        Iterator<ILogListener> iter = copyList.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj != null && obj instanceof ILogListener) {
                ILogListener listener = (ILogListener) obj;
                listener.onLogEvent(category, module, logMessage);
            }
        }
    }

    /**
     * Invokes the {@link ILogListener} interface call to relevant listener objects.
     *
     * @param category
     *            The log category.
     * @param module
     *            The relevant module to which the log event relates.
     * @param logMessage
     *            The log message.
     * @param t
     *            The exception to be logged.
     */
    public void fireLogEvent(String category,
			String module,
			String logMessage,
			Throwable t) {
        // Same delivery rules as the three-argument form; the throwable is passed on as given,
        // even when it is null.
        if (m_listenerList == null) {
            return;
        }
        // make a copy before iterating in case an object is added or removed
        // during iteration
        List<ILogListener> copyList = null;
        synchronized (m_listenerList) {
            copyList = new ArrayList<>(m_listenerList);
        }
        Iterator<ILogListener> iter = copyList.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj != null && obj instanceof ILogListener) {
                ILogListener listener = (ILogListener) obj;
                listener.onLogEvent(category, module, logMessage, t);
            }
        }
    }

    /**
     * Register a listener.
     *
     * @param listener
     *            The {@link ILogListener} to register.
     */
    public void addListener(ILogListener listener) {
        // Duplicates are skipped, so a listener receives each event once; this check and the add
        // are not done under the lock that fireLogEvent takes.
        if (!m_listenerList.contains(listener)) {
            m_listenerList.add(listener);
        }
    }

    /**
     * Remove a listener.
     *
     * @param listener
     *            The {@link ILogListener} to remove.
     */
    public void removeListener(ILogListener listener) {
        // Removal uses equals, so an equal but separate listener object also removes the
        // registered one.
        if (m_listenerList.contains(listener)) {
            m_listenerList.remove(listener);
        }
    }

    /**
     * Convenience method for recording error event of EventHandler.
     *
     * @param module
     *            The relevant module to which the log event relates.
     * @param logMessage
     *            The log message.
     */
    public static void logError(String module,
			String logMessage) {
        // Going through getInstance means a call made after shutdown quietly creates a new handler
        // that has no listeners.
        getInstance().fireLogEvent(ILogListener.ERROR, module, logMessage);
    }

    /**
     * Convenience method for recording debug event of EventHandler.
     *
     * @param module
     *            The relevant module to which the log event relates.
     * @param logMessage
     *            The log message.
     */
    public static void logDebug(String module,
			String logMessage) {
        getInstance().fireLogEvent(ILogListener.DEBUG, module, logMessage);
    }

    /**
     * Convenience method for recording exception event of EventHandler.
     *
     * @param module
     *            The relevant module to which the log event relates.
     * @param logMessage
     *            The log message.
     * @param throwable
     *            The exception to be logged.
     */
    public static void logException(String module,
			String logMessage,
			Throwable throwable) {
        getInstance().fireLogEvent(ILogListener.ERROR, module, logMessage, throwable);
    }
}
