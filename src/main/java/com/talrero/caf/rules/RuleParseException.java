/*
 * Parse failure carrying the rule text and the failing character position, which callers can read
 * back after catching.
 */
package com.talrero.caf.rules;

public class RuleParseException extends RuleException {
	
    private String m_ruleText;
    private int m_charPos;

	public RuleParseException(String ruleText, int charPos)
	{
		// Position is the first message argument and the text the second.
		super("POP.015.0015", new Object[]{Integer.valueOf(charPos), ruleText});
		m_ruleText = ruleText;
		m_charPos = charPos;
	}


	public int getCharPos()
	{
		return m_charPos;
	}


	public String getRuleText()
	{
		return m_ruleText;
	}
	
}
