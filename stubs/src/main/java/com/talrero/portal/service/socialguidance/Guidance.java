/* Stand-in for the portal server's Guidance (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.socialguidance;

/** An expert for some keywords: the user's thing number and how many of the keywords the user applied. */
public class Guidance
{
	private final String m_userId;
	private final int m_score;

	public Guidance(String userId, int score)
	{
		m_userId = userId;
		m_score = score;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public int getScore()
	{
		return m_score;
	}
}
