// Stand-in for the vendor security SDK, which no registry serves: HMAC-SHA256 of a message.
package com.taobao.a;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class e
{
	public static byte[] a(byte[] message, byte[] secret)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			return mac.doFinal(message);
		}
		catch (GeneralSecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
