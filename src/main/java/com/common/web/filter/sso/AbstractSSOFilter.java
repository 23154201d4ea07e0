/*
 * Servlet filter base class that lets a request through when its API path is excluded or its token
 * verifies, and otherwise reports an error. doFilterInternal checks exclusions first, then runs
 * verify, which chains the four abstract steps getToken, decryptToken, getTokenObj and verifyToken
 * and stops at the first failure with that step's error code. Zero means success; any other code
 * is kept in the per-thread errcode, which onError reads when it throws or forwards to errorUrl.
 * Exclusions combine two built-in path suffixes with the patterns in excludedSet.
 */
package com.common.web.filter.sso;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.valor.mfc.vms.common.tools.http.HttpParameterTools;
import com.valor.mfc.vms.common.tools.http.HttpTools;

import java.io.IOException;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

public abstract class AbstractSSOFilter extends OncePerRequestFilter
{
	private static final Logger	logger	= LoggerFactory.getLogger(AbstractSSOFilter.class);

	protected String			errorUrl	= "";
	protected String			excluded	= "";
	protected int				retcode		= 2;
	/**
	 * Per-thread because one filter instance serves concurrent requests; each non-excluded request
	 * overwrites it before onError can run, so an earlier request's code never reaches the error
	 * output.
	 */
	protected final ThreadLocal<Integer>	errcode		= ThreadLocal.withInitial(() -> 0);
	protected String			message		= "Unauthorized";
	protected Set<String>		excludedSet	= Sets.newHashSet();

	public String getErrorUrl()
	{
		return errorUrl;
	}

	public void setErrorUrl(String errorUrl)
	{
		this.errorUrl = errorUrl;
	}

	public String getExcluded()
	{
		return excluded;
	}

	public void setExcluded(String excluded)
	{
		this.excluded = excluded;

		try
		{
			this.excludedSet = Sets.newHashSet(Splitter.on(",").trimResults().splitToList(excluded));
		}
		catch (Exception e)
		{
			logger.error("{}", e);
		}
	}

	public void addExcluded(String excluded)
	{
		if (!Strings.isNullOrEmpty(excluded))
		{
			excludedSet.add(excluded);
		}
	}

	public Set<String> getExcludedSet()
	{
		return excludedSet;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, FilterChain filterChain) throws ServletException, IOException
	{
		boolean isAllowRequest = false;

		final String apiPath = HttpTools.getApiPath(httpServletRequest);

		if (isExclude(apiPath))
		{
			isAllowRequest = true;
		}
		else
		{
			errcode.set(verify(httpServletRequest));

			if (errcode.get() == 0)
			{
				isAllowRequest = true;
			}
		}

		if (isAllowRequest == false)
		{
			onError(httpServletRequest, httpServletResponse);
		}
		else
		{
			filterChain.doFilter(httpServletRequest, httpServletResponse);
		}
	}

	abstract public String getToken(HttpServletRequest httpRequest);

	/**
	 * Must return an empty array rather than null for a token that fails to decrypt; verify maps a
	 * zero length to error 201.
	 */
	abstract public byte[] decryptToken(String token);

	abstract public Object getTokenObj(HttpServletRequest httpRequest, byte[] decryptedToken);

	/**
	 * Returns 0 to let the request through; any other value becomes the error code.
	 */
	abstract public int verifyToken(HttpServletRequest httpRequest, Object token);

	/**
	 * Without errorUrl the failure surfaces as an exception, e.g. "Unauthorized(2-200)" for an
	 * empty token; with it, the codes, message and path go into request attributes for the
	 * forwarded error page.
	 */
	public void onError(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException
	{
		if (Strings.isNullOrEmpty(errorUrl))
		{
			throw new IllegalArgumentException(message + "(" + retcode + "-" + errcode.get() + ")");
		}

		httpServletRequest.setAttribute("_retcode", retcode);
		httpServletRequest.setAttribute("_errcode", errcode.get());
		httpServletRequest.setAttribute("_errmsg", message);
		httpServletRequest.setAttribute("_refer", HttpTools.getApiPath(httpServletRequest));

		httpServletRequest.getServletContext().getRequestDispatcher(errorUrl).forward(httpServletRequest, httpServletResponse);
	}

	public int verify(HttpServletRequest httpRequest)
	{
		final String host = HttpTools.getRemoteHost(httpRequest);
		final String did = Strings.nullToEmpty(HttpParameterTools.getParameter(httpRequest, "did"));

		final String token = getToken(httpRequest);
		if (Strings.isNullOrEmpty(token))
		{
			logger.error("==========HOST:[{}] DID:[{}] Invalid token(empty)", host, did);
			errcode.set(200);

			return errcode.get();
		}

		final byte[] bytes = decryptToken(token);
		if (bytes.length == 0)
		{
			logger.error("==========HOST:[{}] DID:[{}] Invalid token:[{}]", host, did, token);

			errcode.set(201);
			return errcode.get();
		}

		Object tokenObj = null;
		try
		{
			tokenObj = getTokenObj(httpRequest, bytes);
		}
		catch (Exception e)
		{
			logger.error("exception:", e);
		}

		if (tokenObj == null)
		{
			logger.error("==========HOST:[{}] DID:[{}] Invalid token(convert token object exception):[{}]", host, did, token);

			errcode.set(208);
			return errcode.get();
		}

		return verifyToken(httpRequest, tokenObj);
	}

	private boolean isExclude(final String apiPath)
	{

		// These two path suffixes skip verification whatever the configured exclusions are.
		if (apiPath.endsWith("api/ping2"))
		{
			return true;
		}

		if (apiPath.endsWith("api/ns"))
		{
			return true;
		}

		for (String e : getExcludedSet())
		{
			if (isExclude(e, apiPath))
			{
				return true;
			}
		}

		return false;
	}

	private boolean isExclude(final String excludedPath, final String apiPath)
	{
		if (excludedPath.endsWith("*"))
		{
			final int pos = excludedPath.indexOf("*");
			if (pos > 0)
			{
				final String excludePrefix = excludedPath.substring(0, pos);
				if (apiPath.startsWith(excludePrefix))
				{
					return true;
				}
			}
		}
		else
		{
			if (excludedPath.equalsIgnoreCase(apiPath))
			{
				return true;
			}
		}

		return false;
	}

}
