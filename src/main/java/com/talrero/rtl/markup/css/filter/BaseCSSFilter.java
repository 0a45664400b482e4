package com.talrero.rtl.markup.css.filter;

import com.talrero.rtl.markup.css.CSSException;
import com.talrero.rtl.markup.css.ICSSFilter;
import com.talrero.rtl.markup.css.ICSSHandler;

/**
 * The BaseCSSFilter class is a base class that implements the ICSSFilter interface and that can be
 * subclassed to write new filters. The filter can be subclassed to modify or add events
 * before passing them on to the parent ICSSHandler. Initially, the BaseCSSFilter acts as a
 * simple pass through, with each method call being relayed directly to the parent ICSSHandler.
 * However, the subclass can change this behavior by overriding one or more methods.
 */
public abstract class BaseCSSFilter implements ICSSFilter {
    /**
     * May stay null; every pass-through method then drops the event silently instead of failing.
     */
    protected ICSSHandler m_handler = null;

    /**
     * Gets the Handler currently used for stylesheet parsing events by the Filter.
     * 
     */
    public ICSSHandler getHandler() {
        return m_handler;
    }

    /**
     * Sets the Handler to be used for stylesheet parsing events by the Filter.
     * 
     */
    public void setHandler(ICSSHandler handler) {
        // Replaces the downstream handler; events already relayed to the previous one are not
        // replayed.
        m_handler = handler;
    }

    /**
     * Passes on the notification of the start of a stylesheet to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.startStylesheet method.
     * 
     */
    public void startStylesheet(String uri, String charset) throws CSSException {
        // Each forwarding method below follows the same rule: relay only when a handler is set,
        // and let any CSSException from it propagate unchanged.
        if (m_handler != null) {
            m_handler.startStylesheet(uri, charset);
        }
    }

    /**
     * Passes on the notification of the end of a stylesheet to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.endStylesheet method.
     * 
     */
    public void endStylesheet(String uri, String charset) throws CSSException {
        if (m_handler != null) {
            m_handler.endStylesheet(uri, charset);
        }
    }

    /**
     * Passes on the notification of the start of an at-rule to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.startAtRule method.
     * 
     */
    public void startAtRule(String name) throws CSSException {
        if (m_handler != null) {
            m_handler.startAtRule(name);
        }
    }

    /**
     * Passes on the notification of the end of an at-rule to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.endAtRule method.
     * 
     */
    public void endAtRule(String name) throws CSSException {
        if (m_handler != null) {
            m_handler.endAtRule(name);
        }
    }

    /**
     * Passes on the notification of the start of a Ruleset to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.startRuleset method.
     * 
     */
    public void startRuleset(String selector) throws CSSException {
        if (m_handler != null) {
            m_handler.startRuleset(selector);
        }
    }

    /**
     * Passes on the notification of the end of a Ruleset to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.endRuleset method.
     * 
     */
    public void endRuleset(String selector) throws CSSException {
        if (m_handler != null) {
            m_handler.endRuleset(selector);
        }
    }

    /**
     * Passes on the notification of the start of a declaration to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.startDeclaration method.
     * 
     */
    public void startDeclaration(String property) throws CSSException {
        if (m_handler != null) {
            m_handler.startDeclaration(property);
        }
    }

    /**
     * Passes on the notification of the end of a declaration to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.endDeclaration method.
     * 
     */
    public void endDeclaration(String property) throws CSSException {
        if (m_handler != null) {
            m_handler.endDeclaration(property);
        }
    }

    /**
     * Passes on the notification of a declaration value to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.value method.
     * 
     */
    public void value(String value) throws CSSException {
        if (m_handler != null) {
            m_handler.value(value);
        }
    }

    /**
     * Passes on the notification of a comment text to the parent ICSSHandler.
     * The parameters are the same as for the underlying ICSSHandler.comment method.
     * 
     */
    public void comment(String comment) throws CSSException {
        if (m_handler != null) {
            m_handler.comment(comment);
        }
    }
}
