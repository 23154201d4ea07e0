// Stand-in for the vendor security SDK, which no registry serves: checks an HMAC-SHA256 signature
// (hex) made with a key's secret from the configuration file.
package com.taobao.wsgsvr;

import com.taobao.a.b;
import com.taobao.a.d;
import com.taobao.a.e;

import java.security.MessageDigest;

public class SignCheckWithCfg
{
	private final b	cfg;

	public SignCheckWithCfg(String cfgPath) throws WsgException
	{
		cfg = b.a(cfgPath);
		if (cfg == null)
		{
			throw new WsgException(WsgException.ErrorCode.ErrNoCfgLoaded);
		}
	}

	public boolean doSignCheck(String input, String jaqKey, String sign)
	{
		String expected = d.a(e.a(input.getBytes(), cfg.d(jaqKey).getBytes()));
		return MessageDigest.isEqual(expected.getBytes(), sign.getBytes());
	}
}
