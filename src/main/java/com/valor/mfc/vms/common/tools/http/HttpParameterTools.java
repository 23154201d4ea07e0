/*
 * Reads one named request parameter straight from the servlet request, giving null when it is
 * absent.
 */
package com.valor.mfc.vms.common.tools.http;

import javax.servlet.http.HttpServletRequest;

public class HttpParameterTools
{
	public static String getParameter(HttpServletRequest request, String name)
	{
		return request.getParameter(name);
	}
}
