/* Stand-in for the portal server's mail service (the host the code runs inside): keeps the mails it is given instead of sending them. */
package com.talrero.portal.mech.impl;

import com.talrero.rtl.mail.api.IMailUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailOutbox implements IMailUtil
{
	private final Map<String, String> m_settings = new HashMap<String, String>();
	private final List<String[]> m_sent = new ArrayList<String[]>();

	public MailOutbox(String senderAddress)
	{
		m_settings.put("dcs.email.address", senderAddress);
	}

	@Override
	public synchronized void sendMail(String to, String cc, String from, String subject, String body) throws Exception
	{
		if (to == null || to.trim().isEmpty() || from == null) {
			throw new IllegalArgumentException("a mail needs a sender and a recipient");
		}
		m_sent.add(new String[] {to, cc, from, subject, body});
	}

	@Override
	public String getEmailProperty(String name)
	{
		return m_settings.get(name);
	}
}
