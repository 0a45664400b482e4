package com.talrero.caf.faces.data.dir;

import com.talrero.portal.system.IURI;

/**
 * Data model of a portal user.
 */
public class UserModel extends PrincipalModel
{
	private static final long serialVersionUID = 1L;

	public UserModel()
	{
	}

	/**
	 * Identifies the user by its principal URI, which is handed to the principal model.
	 */
	public UserModel(IURI principalURI)
	{
		super(principalURI);
	}
}
