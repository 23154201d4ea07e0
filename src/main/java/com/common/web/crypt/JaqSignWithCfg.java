/*
 * Loads a signing config from a path when constructed, throwing WsgException if nothing loads,
 * then signs messages with a key that the config derives from each caller key.
 */
package com.common.web.crypt;

import com.google.common.base.Strings;
import com.taobao.a.b;
import com.taobao.a.d;
import com.taobao.a.e;
import com.taobao.wsgsvr.WsgException;

public class JaqSignWithCfg
{
	private b cfg = null;

	public JaqSignWithCfg(String sgCfgPath) throws WsgException
	{
		cfg = b.a(sgCfgPath);
		if (cfg == null)
		{
			throw new WsgException(WsgException.ErrorCode.ErrNoCfgLoaded);
		}
	}

	public String sign(String message, String jaqkey) throws WsgException
	{
		if (Strings.isNullOrEmpty(message))
		{
			return "";
		}
		String signKey = cfg.d(jaqkey);

		// getBytes without a charset uses the platform default encoding for both message and key.
		byte[] signBytes = e.a(message.getBytes(), signKey.getBytes());
		return d.a(signBytes);
	}
}
