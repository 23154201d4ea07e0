/*
 * Turns one token field's text into its typed value, chosen by field ordinal: Integer for three
 * fields, the text itself for three, and Long for every other field.
 */
package com.common.web.filter.sso;

public class TokenFiledTools
{
	public static Object getFieldValue(int fieldOrdinal, String text)
	{
		switch (AuthTokenFiled.valueOf(fieldOrdinal))
		{
			case VERSION:
			case ACCOUNT_TYPE:
			case CLIENT_TYPE:
				return Integer.valueOf(text);
			case DID:
			case ECHO_STR:
			case CLIENT_SESSION:
				return text;
			default:
				return Long.valueOf(text);
		}
	}
}
