/*
 * Formats a date as yyyy-MM-dd HH:mm:ss in the default time zone, using a fresh formatter on each
 * call.
 */
package com.valor.mfc.vms.common.tools.type;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeTools
{
	public static String datetimeToString(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
