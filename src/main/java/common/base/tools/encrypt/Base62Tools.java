/*
 * Converts non-negative longs to and from base-62 text, most significant digit first, using the
 * digit order 0-9, a-z, A-Z.
 */
package common.base.tools.encrypt;

import com.google.common.base.Preconditions;

public class Base62Tools
{
	private static final String	DIGITS	= "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static String longToBase62(long value)
	{
		Preconditions.checkArgument(value >= 0, "negative value %s", value);

		StringBuilder sb = new StringBuilder();
		// The do-while makes 0 still yield "0". Digits come out least significant first, hence the
		// reverse: 62 gives remainder 0 and then 1, which reverses to "10".
		do
		{
			sb.append(DIGITS.charAt((int) (value % 62)));
			value /= 62;
		}
		while (value > 0);

		return sb.reverse().toString();
	}

	public static long base62ToLong(String text)
	{
		long value = 0;
		for (char c : text.toCharArray())
		{
			final int digit = DIGITS.indexOf(c);
			Preconditions.checkArgument(digit >= 0, "not a Base62 digit: %s", c);
			// Text worth more than Long.MAX_VALUE wraps around in long arithmetic; an empty string
			// gives 0.
			value = value * 62 + digit;
		}
		return value;
	}
}
