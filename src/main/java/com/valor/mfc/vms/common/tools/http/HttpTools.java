/*
 * Request helpers: the request path with the context path cut off (URI /app/api/login under
 * context /app gives /api/login), and the client's address.
 */
package com.valor.mfc.vms.common.tools.http;

import javax.servlet.http.HttpServletRequest;

public class HttpTools
{
	public static String getApiPath(HttpServletRequest request)
	{
		return request.getRequestURI().substring(request.getContextPath().length());
	}

	public static String getRemoteHost(HttpServletRequest request)
	{
		return request.getRemoteAddr();
	}
}
