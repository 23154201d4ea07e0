/*
 * Static facade over three config-driven helpers that the encrypt, decrypt, sign and checkSign
 * methods delegate to, each with a caller-supplied key. init must run before the other calls and
 * builds all three helpers from one config path; a later init call throws and names the path
 * already in use. Every other method catches any exception, prints its stack trace and returns a
 * failure value instead of throwing: null from byte encrypt, decrypt and sign, an empty string
 * from string encrypt, and false from checkSign.
 */
package com.common.web.crypt;

import com.google.common.base.Strings;
import com.taobao.wsg.signcheck.CheckWithConfig;
import com.taobao.wsgsvr.SignCheckWithCfg;

public class JaqSecurity
{

	private static CheckWithConfig		checkWithConfig	= null;

	private static SignCheckWithCfg		signCheckWithCfg	= null;
	private static JaqSignWithCfg		jaqSignWithCfg	= null;

	private static String				m_cfgPath;

	public static synchronized void init(String cfgPath)
	{
		if (checkWithConfig == null && signCheckWithCfg == null)
		{

			try
			{
				checkWithConfig = new CheckWithConfig(cfgPath);
				signCheckWithCfg = new SignCheckWithCfg(cfgPath);
				jaqSignWithCfg = new JaqSignWithCfg(cfgPath);
				m_cfgPath = cfgPath;
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Init failed by cfg " + cfgPath, e);
			}
		}
		else
		{
			throw new IllegalStateException("Has init by cfg " + m_cfgPath);
		}
	}

	public static byte[] encrypt(byte input[], String jaqKey)
	{
		byte encrypted[] = null;
		try
		{
			encrypted = checkWithConfig.encrypt(input, jaqKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return encrypted;
	}

	public static String encrypt(String input, String jaqKey)
	{

		try
		{
			// Null or empty input returns an empty string without touching the helper, so this
			// case works even before init.
			if (Strings.isNullOrEmpty(input))
			{
				return "";
			}
			return checkWithConfig.encrypt(input, jaqKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";

	}

	public static String sign(String input, String jaqKey)
	{
		try
		{
			return jaqSignWithCfg.sign(input, jaqKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] decrypt(byte input[], String jaqKey)
	{
		try
		{
			return checkWithConfig.decrypt(input, jaqKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static boolean checkSign(String input, String jaqKey, String sign)
	{

		try
		{
			return signCheckWithCfg.doSignCheck(input, jaqKey, sign);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}
}
