// Stand-in for the vendor security SDK, which no registry serves: the text form (hex) of a signature.
package com.taobao.a;

import java.util.HexFormat;

public class d
{
	public static String a(byte[] bytes)
	{
		return HexFormat.of().formatHex(bytes);
	}
}
