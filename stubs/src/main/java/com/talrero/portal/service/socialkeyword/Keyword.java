/* Stand-in for the portal server's Keyword (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.socialkeyword;

public class Keyword
{
	private final int m_keywordID;
	private final String m_keywordName;

	public Keyword(int keywordID, String keywordName)
	{
		m_keywordID = keywordID;
		m_keywordName = keywordName;
	}

	public int getKeywordID()
	{
		return m_keywordID;
	}

	public String getKeywordName()
	{
		return m_keywordName;
	}
}
