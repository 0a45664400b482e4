package com.talrero.rtl.markup.css;

/**
 * The ICSSSource interface contains methods for getting and setting a ICSSHandler.
 * <p>This is implemented both by the Stylesheet Parser and by Filter that
 * combines the functions of ICSSHandler and ICSSSource.
 */
public interface ICSSSource {
    /**
     * Returns the current handler used to received notification events.
     * <p>When the stylesheet processor detect a stylesheet structure, it
     * will call the corresponding method on this handler. There is
     * only one handler for each stream source.
     */
    public ICSSHandler getHandler();

    /**
     * Sets the handler to use to receive notification events.
     * <p>When the stylesheet processor detect a stylesheet structure, it
     * will call the corresponding method on the specified handler. There is
     * only one handler for each stream source.
     */
    public void setHandler(ICSSHandler handler);
}
