/*
 * Parses the older pipe-separated token of exactly eleven fields into a read-only value: version,
 * sign, two timestamps, client type, login type, echo string, account id, device id, second device
 * id and user properties, in that order. valueOf is the only way to fill an instance, and the
 * getters only read it.
 */
package com.common.web.filter.sso;

import com.google.common.base.Splitter;

import java.util.List;

public class TokenV1
{
	private int		version;
	private long	sign;
	private Long	generateTimestamp;
	private Long	expireTimestamp;
	private int		clientType;
	private int		loginType;
	private String	echoStr;
	private Long	accountId;
	private String	did;
	private long	did2;
	private long	userProps;

	public static TokenV1 valueOf(String value)
	{
		List<String> values = Splitter.on("|").splitToList(value);
		// Any other field count, such as text with no pipe at all (one field), gives null instead
		// of an exception.
		if (values.size() != 11)
		{
			return null;
		}

		TokenV1 token = new TokenV1();
		// For example, 20170905|123|1700000000000|1800000000000|1|2|echo|42|abc|77|5 gives version
		// 20170905, sign 123 and account 42. An empty or non-numeric numeric field makes parsing
		// throw, and that is turned into null below; fields 6 and 8 are kept as they are, even
		// when empty.
		try
		{
			token.version = Integer.parseInt(values.get(0));
			token.sign = Long.parseLong(values.get(1));
			token.generateTimestamp = Long.valueOf(values.get(2));
			token.expireTimestamp = Long.valueOf(values.get(3));
			token.clientType = Integer.parseInt(values.get(4));
			token.loginType = Integer.parseInt(values.get(5));
			token.echoStr = values.get(6);
			token.accountId = Long.valueOf(values.get(7));
			token.did = values.get(8);
			token.did2 = Long.parseLong(values.get(9));
			token.userProps = Long.parseLong(values.get(10));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return token;
	}

	public int getVersion()
	{
		return version;
	}

	public long getSign()
	{
		return sign;
	}

	public Long getGenerateTimestamp()
	{
		return generateTimestamp;
	}

	public Long getExpireTimestamp()
	{
		return expireTimestamp;
	}

	public int getClientType()
	{
		return clientType;
	}

	public int getLoginType()
	{
		return loginType;
	}

	public String getEchoStr()
	{
		return echoStr;
	}

	public Long getAccountId()
	{
		return accountId;
	}

	public String getDid()
	{
		return did;
	}

	public long getDid2()
	{
		return did2;
	}

	public long getUserProps()
	{
		return userProps;
	}
}
