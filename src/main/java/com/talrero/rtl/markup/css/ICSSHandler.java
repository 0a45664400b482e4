package com.talrero.rtl.markup.css;

/**
 * The ICSSHandler interface contains a set of
 * methods used to report all of the components of the stylesheet structure.
 * <p>The Stylesheet Parser will report all at rules, rulesets and declarations as they are
 * encountered while processing the stylesheet. The methods in the interface will be called by the
 * parser during its processing.
 */
public interface ICSSHandler {
    /**
     * Receives notification of the start of a stylesheet.
     * <p>A ICSSParser Object must call this method at the beginning of the parsing of
     * each string of stylesheet source code.
     */
    public void startStylesheet(String uri, String charset) throws CSSException;
    
    /**
     * Receives notification of the end of a stylesheet.
     * <p>A ICSSParser Object must call this method at the end of the parsing of
     * each string of stylesheet source code.
     */
    public void endStylesheet(String uri, String charset) throws CSSException;

    /**
     * Receives notification of the start of an at-rule.
     * <p>A ICSSParser Object must call this method to report the start of an at-rule,
     * The string given completes the at-rule declaration.
     */
    public void startAtRule(String name) throws CSSException;

    /**
     * Receives notification of the end of an at-rule.
     * <p>A ICSSParser Object must call this method to report the end of an at-rule,
     * The string given completes the at-rule declaration.
     */
    public void endAtRule(String name) throws CSSException;

    /**
     * Receives notification of the start of a ruleset.
     * <p>A ICSSParser Object must call this method to report the start of each ruleset.
     * The string given completes the ruleset declaration.
     */
    public void startRuleset(String selector) throws CSSException;

    /**
     * Receives notification of the end of a ruleset.
     * <p>A ICSSParser Object must call this method to report the end of each ruleset.
     * The string given completes the ruleset declaration.
     */
    public void endRuleset(String selector) throws CSSException;
    
	/**
	 * Receives notification of the start of a property declaration.
	 * <p>A ICSSParser Object must call this method to report the start of each property declaration.
	 * The string given completes the declaration.
	*/
	public void startDeclaration(String property) throws CSSException;

    /**
     * Receives notification of the end of a property declaration.
     * <p>A ICSSParser Object must call this method to report the end of each property declaration.
     * The string given completes the declaration.
     */
    public void endDeclaration(String property) throws CSSException;
    
    /**
     * Receives notification of a statement value.
     * <p>A ICSSParser Object must call this method to report the value of a 
     * statement or declaration.
     */
    public void value(String text) throws CSSException;
    
    /**
     * Receives notification of a comment text.
     * <p>A ICSSParser Object must call this method to report the text of a 
     * comment in the stylesheet source.
     */
    public void comment(String text) throws CSSException;
}
