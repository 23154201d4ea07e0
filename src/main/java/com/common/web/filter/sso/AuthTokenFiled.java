/*
 * Token field keys serialized by ordinal, so the order of constants must stay fixed; valueOf(int)
 * maps an ordinal back, or null outside 0 to 12.
 */
package com.common.web.filter.sso;

public enum AuthTokenFiled
{
	SIGN, VERSION, CREATE_TIMESTAMP, EXPIRE_TIMESTAMP, ACCOUNT_TYPE, ACCOUNT_ID, SUB_ACCOUNT_ID, PROPERTIES, DID, DEVICE_ID, ECHO_STR, CLIENT_TYPE, CLIENT_SESSION;

	public static AuthTokenFiled valueOf(final int value)
	{
		for (AuthTokenFiled item : AuthTokenFiled.values())
		{
			if (item.ordinal() == value)
			{
				return item;
			}
		}
		return null;
	}

}
