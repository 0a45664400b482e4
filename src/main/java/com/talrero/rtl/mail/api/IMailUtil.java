package com.talrero.rtl.mail.api;

/**
 * Mail service of the server, looked up as an OSGi service.
 */
public interface IMailUtil
{
	/**
	 * Sends a mail.
	 * @param to comma separated addresses
	 * @param cc comma separated addresses, or null
	 * @param from the sender's address
	 * @param subject the subject
	 * @param body the text
	 */
	public void sendMail(String to, String cc, String from, String subject, String body) throws Exception;

	/**
	 * @param name a mail setting, as "dcs.email.address"
	 * @return its value, or null
	 */
	public String getEmailProperty(String name);
}
