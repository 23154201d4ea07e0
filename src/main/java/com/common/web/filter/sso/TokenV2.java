/*
 * Authentication token held as a map from field ordinal to value and serialized as ordinal/value
 * pairs in ascending key order. Serializing first stores an Adler-32 checksum of every other field
 * under the SIGN key, and parsing recomputes it and rejects a mismatch. Strings that start with
 * the older version number take a separate path: TokenV1 parses them and the fields are copied
 * across, with the stored sign carried over and no checksum comparison here. New tokens start with
 * VERSION set to V20180808.
 */
package com.common.web.filter.sso;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;
import com.valor.mfc.vms.api.common.client.IStringSerializable;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TokenV2 implements IStringSerializable
{
	public final static int					TOKEN_FOR_WEB		= 1;
	public final static int					TOKEN_FOR_DEVICE	= 2;
	public final static int					TOKEN_FOR_ACCOUNT	= 3;
	public final static int					TOKEN_FOR_LOGINCODE	= 4;
	
	/**
	 * A value containing either sequence would split wrongly on parse, so field values must avoid
	 * them.
	 */
	private final static String				FIELD_SEPARATOR		= "#&#";
	private final static String				KV_SEPARATOR		= "#=#";

	public final static int					V20170905				= 20170905;
	public final static int					V20180808				= 20180808;

	/**
	 * A TreeMap keeps keys in ascending ordinal order, which makes the joined string, and so the
	 * checksum, deterministic.
	 */
	private Map<Integer, Object>			fieldMap				= Maps.newTreeMap();

	public TokenV2()
	{
		//设置版本号
		put(AuthTokenFiled.VERSION, V20180808);
	}

	public void put(AuthTokenFiled filed, Object fieldValue)
	{
		fieldMap.put(filed.ordinal(), fieldValue);
	}

	/**
	 * Keys by the constant's exact name, e.g. "DID" stores under ordinal 8.
	 */
	public void put(String filedName, Object fieldValue)
	{
		final AuthTokenFiled filed = AuthTokenFiled.valueOf(filedName);
		if (filed != null)
		{
			fieldMap.put(filed.ordinal(), fieldValue);
		}
	}

	public Object get(int ordinal)
	{
		return fieldMap.get(ordinal);
	}
	
	public Object get(String filedName)
	{
		final AuthTokenFiled filed = AuthTokenFiled.valueOf(filedName);
		if (filed == null)
		{
			return null;
		}
		
		return fieldMap.get(filed.ordinal());
	}

	/**
	 * Example: {0=5, 1=20180808} becomes "0#=#5#&#1#=#20180808"; each value is written in its
	 * toString form.
	 */
	private String fields2String(Map<Integer, Object> fields)
	{
		//转换成字符串,按照KEY排序
		return Joiner.on(FIELD_SEPARATOR).withKeyValueSeparator(KV_SEPARATOR).join(fields);
	}
	
	private String getSignStr()
	{
		Map<Integer, Object> map = Maps.newTreeMap();
		
		fieldMap.forEach((k,v) -> {
			//SIGN字段(Key=0)计算时不参与
			if (AuthTokenFiled.SIGN.ordinal() != k.intValue())
			{
				map.put(k, v);
			}
		});
		return fields2String(map);
	}
	
	/**
	 * Adler-32 gives 32 bits and padToLong widens them without sign extension, so the result lies
	 * between 0 and 2^32-1.
	 */
	public long sign()
	{
		//计算Adler32签名
		return Hashing.adler32().hashString(getSignStr(), Charsets.UTF_8).padToLong();
	}

	@Override
	public String toSerializeString()
	{	
		// 更新签名
		fieldMap.put(AuthTokenFiled.SIGN.ordinal(), sign());
		
		// The map now holds the sign under key 0, so it leads the output, and the sign stays
		// stored in this object after the call.
		return fields2String(fieldMap);
	}

	@Override
	public byte[] toSerializeBytes()
	{
		try
		{
			return toSerializeString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return new byte[] {};
		}
	}

	/**
	 * Throws IllegalArgumentException for null or empty input or a checksum mismatch; Splitter
	 * also throws on an entry without the key/value separator or with a repeated key, and
	 * Integer.parseInt throws on a non-numeric key.
	 */
	public static TokenV2 valueOf(String value)
	{
		if (Strings.isNullOrEmpty(value))
		{
			throw new IllegalArgumentException("[TOKEN2] Empty.");
		}
		
		// Old-format strings begin with the digits 20170905 and go to the TokenV1 parser, whose
		// null result is returned as is.
		if (value.startsWith(String.valueOf(V20170905)))
		{
			return parseToTokenV2(value);
		}
		
		Map<String, String> filedDataMap = Splitter.on(FIELD_SEPARATOR).withKeyValueSeparator(KV_SEPARATOR).split(value);
		
		// The constructor's default VERSION stays in place when the input has no VERSION entry,
		// and it then takes part in the checksum comparison.
		TokenV2 token = new TokenV2();
		
		//转换为TokenV2
		filedDataMap.forEach((k, v) -> {
			
			AuthTokenFiled filed = AuthTokenFiled.valueOf(Integer.parseInt(k));
			if (filed != null)
			{
				token.put(filed, TokenFiledTools.getFieldValue(filed.ordinal(), v));
			}

		});
		
		// The checksum is recomputed from string forms of the parsed values, so each value
		// TokenFiledTools returns must print the same way as the value that was signed.
		if (token.getSign() != token.sign())
		{
			throw new IllegalArgumentException("[TOKEN2] Invalid Sign");
		}
		
		return token;
	}
	
	private static TokenV2 parseToTokenV2(String value)
	{
		//使用TokenV1解析
		TokenV1 tokenV1 = TokenV1.valueOf(value);
		if (tokenV1 == null)
		{
			return null;
		}
		
		//转换为TokenV2
		TokenV2 tokenV2 = new TokenV2();
		
		// Copies the TokenV1 getters into the matching keys; getLoginType feeds ACCOUNT_TYPE and
		// getDid2 feeds DEVICE_ID.
		tokenV2.put(AuthTokenFiled.VERSION, tokenV1.getVersion());
		tokenV2.put(AuthTokenFiled.SIGN, tokenV1.getSign());
		tokenV2.put(AuthTokenFiled.CREATE_TIMESTAMP, tokenV1.getGenerateTimestamp());
		tokenV2.put(AuthTokenFiled.EXPIRE_TIMESTAMP, tokenV1.getExpireTimestamp());
		tokenV2.put(AuthTokenFiled.CLIENT_TYPE, tokenV1.getClientType());
		tokenV2.put(AuthTokenFiled.ACCOUNT_TYPE, tokenV1.getLoginType());
		tokenV2.put(AuthTokenFiled.ECHO_STR, tokenV1.getEchoStr());
		tokenV2.put(AuthTokenFiled.ACCOUNT_ID, tokenV1.getAccountId());
		tokenV2.put(AuthTokenFiled.DID, tokenV1.getDid());
		tokenV2.put(AuthTokenFiled.DEVICE_ID, tokenV1.getDid2());
		tokenV2.put(AuthTokenFiled.PROPERTIES, tokenV1.getUserProps());
		
		return tokenV2;
	}

	public static TokenV2 valueOf(byte[] bytes)
	{
		return valueOf(new String(bytes, Charsets.UTF_8));
	}

	/**
	 * Returns 0 when no SIGN is stored, e.g. on a fresh TokenV2 before it is serialized.
	 */
	public long getSign()
	{
		return (long) fieldMap.getOrDefault(AuthTokenFiled.SIGN.ordinal(), 0L);
	}

	public void setSign(long sign)
	{
		put(AuthTokenFiled.SIGN, sign);
	}

	public int getVersion()
	{
		return (int) fieldMap.getOrDefault(AuthTokenFiled.VERSION.ordinal(), 0);
	}
	
	public void setVersion(int version)
	{
		put(AuthTokenFiled.VERSION, version);
	}
	
	public Long getGenerateTimestamp()
	{
		return (Long) get(AuthTokenFiled.CREATE_TIMESTAMP.ordinal());
	}

	public void setGenerateTimestamp(Long generateTimestamp)
	{
		put(AuthTokenFiled.CREATE_TIMESTAMP, generateTimestamp);
	}

	public Long getExpireTimestamp()
	{
		return (Long) get(AuthTokenFiled.EXPIRE_TIMESTAMP.name());
	}
	
	public void setExpireTimestamp(Long expireTimestamp)
	{
		put(AuthTokenFiled.EXPIRE_TIMESTAMP.name(), expireTimestamp);
	}

	
	/**
	 * These accessors cast the stored object directly, so a value of another type fails with
	 * ClassCastException, and the int and long getters unbox, so an absent field throws
	 * NullPointerException.
	 */
	public int getClientType()
	{
		return (int) get(AuthTokenFiled.CLIENT_TYPE.name());
	}
	
	public void setClientType(int clientType)
	{
		put(AuthTokenFiled.CLIENT_TYPE.name(), clientType);
	}
	
	public String getEchoStr()
	{
		return (String) get(AuthTokenFiled.ECHO_STR.name());
	}
	
	public void setEchoStr(String echoStr)
	{
		put(AuthTokenFiled.ECHO_STR.name(), echoStr);
	}
	
	public int getLoginType()
	{
		return (int) get(AuthTokenFiled.ACCOUNT_TYPE.name());
	}
	
	public void setLoginType(int loginType)
	{
		put(AuthTokenFiled.ACCOUNT_TYPE.name(), loginType);
	}
	
	public Long getAccountId()
	{
		return (Long) get(AuthTokenFiled.ACCOUNT_ID.name());
	}
	
	public void setAccountId(Long accountId)
	{
		put(AuthTokenFiled.ACCOUNT_ID.name(), accountId);
	}
	
	public Long getSubAccountId()
	{
		return (Long) get(AuthTokenFiled.SUB_ACCOUNT_ID.name());
	}
	
	public void setSubAccountId(Long subAccountId)
	{
		put(AuthTokenFiled.SUB_ACCOUNT_ID.name(), subAccountId);
	}
	
	public Long getUserProps()
	{
		return (Long) get(AuthTokenFiled.PROPERTIES.name());
	}
	
	public void setUserProps(Long userProps)
	{
		put(AuthTokenFiled.PROPERTIES.name(), userProps);
	}

	public String getDid()
	{
		return (String) get(AuthTokenFiled.DID.name());
	}
	
	public void setDid(String did)
	{
		put(AuthTokenFiled.DID.name(), did);
	}
	
	public long getDid2()
	{
		return (long) get(AuthTokenFiled.DEVICE_ID.name());
	}
	
	public void setDid2(Long deviceId)
	{
		put(AuthTokenFiled.DEVICE_ID.name(), deviceId);
	}

	/**
	 * Renders fields in key order under their enum names, e.g. "SIGN=123|VERSION=20180808" on one
	 * line.
	 */
	public String dump(boolean multiLine)
	{
		StringBuilder sb = new StringBuilder();
		fieldMap.forEach((k, v) -> {
				if (sb.length() != 0)
				{
					if (multiLine)
					{
						sb.append(System.lineSeparator());
					}
					else
					{
						sb.append("|");
					}
				}
				sb.append(AuthTokenFiled.valueOf(k));
				sb.append("=");
				sb.append(v);
			} );
		return sb.toString();
	}

}
