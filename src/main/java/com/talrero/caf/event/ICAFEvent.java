package com.talrero.caf.event;

/**
 * An event fired through CAF. The firing code binds the event under the EL name
 * <code>event</code> while its handlers run; handler beans read it from there
 * (see {@link com.talrero.caf.faces.bean.BaseEventHandlerBean#getEvent()}).
 * Implementations describe themselves through <code>toString()</code>.
 */
public interface ICAFEvent {
}
