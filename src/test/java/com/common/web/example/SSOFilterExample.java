/*
 * Wires a TokenSSOFilter in front of a single servlet inside an embedded Jetty server. Each
 * request passes the filter first. Excluded paths and accepted tokens reach ExampleServlet, which
 * branches on the API path: it issues tokens, renders the error page from request attributes, or
 * echoes the path with the account taken from the token the filter stored. start initialises
 * JaqSecurity before building the filter, and both sides use JAQ_KEY, so the tokens the servlet
 * issues can be decrypted by the filter.
 */
package com.common.web.example;

import com.common.web.crypt.JaqSecurity;
import com.common.web.filter.sso.AbstractSSOFilter;
import com.common.web.filter.sso.TokenV2;
import com.common.web.tools.ErrorMsgBuilder;
import com.valor.mfc.vms.common.tools.http.HttpTools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The SSO filter as a caller uses it, hosted in Jetty: /api/login hands out an encrypted TokenV2,
 * every other path needs it in the "token" header, and a refused request is answered by /error.
 */
public class SSOFilterExample
{
	/**
	 * Key name shared by token encryption in the servlet and token decryption in the filter; if
	 * the two differ, every issued token is refused.
	 */
	public static final String	JAQ_KEY	= "sample";

	public static class TokenSSOFilter extends AbstractSSOFilter
	{
		@Override
		public String getToken(HttpServletRequest httpRequest)
		{
			// A missing header gives null, which the filter refuses with error 200 in the tests.
			return httpRequest.getHeader("token");
		}

		@Override
		public byte[] decryptToken(String token)
		{
			// Both failure paths return an empty array instead of throwing: Base64 decoding throws
			// IllegalArgumentException on text that is not Base64, such as notatoken, and decrypt
			// gives null for bytes it cannot open. The tests show either case ending as error 201.
			try
			{
				byte[] bytes = JaqSecurity.decrypt(Base64.getDecoder().decode(token), JAQ_KEY);
				return bytes == null ? new byte[0] : bytes;
			}
			catch (IllegalArgumentException e)
			{
				return new byte[0];
			}
		}

		@Override
		public Object getTokenObj(HttpServletRequest httpRequest, byte[] decryptedToken)
		{
			// Decrypted text that is not a token, such as encrypted hello in the tests, ends in a
			// refusal with error 208.
			return TokenV2.valueOf(decryptedToken);
		}

		@Override
		public int verifyToken(HttpServletRequest httpRequest, Object token)
		{
			// Returning 0 accepts every parsed token; storing it under the attribute token lets
			// ExampleServlet print its account.
			httpRequest.setAttribute("token", token);
			return 0;
		}
	}

	public static class ExampleServlet extends HttpServlet
	{
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			final String path = HttpTools.getApiPath(request);
			response.setContentType("text/plain");

			if (path.equals("/api/login"))
			{
				TokenV2 token = new TokenV2();
				// Long.valueOf throws NumberFormatException when the account parameter is missing
				// or not a number. The token is valid for one day from now.
				token.setAccountId(Long.valueOf(request.getParameter("account")));
				token.setDid(request.getParameter("did"));
				token.setGenerateTimestamp(System.currentTimeMillis());
				token.setExpireTimestamp(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
				// The encrypted text is Base64, which is the form decryptToken decodes again.
				response.getWriter().println(JaqSecurity.encrypt(token.toSerializeString(), JAQ_KEY));
			}
			else if (path.equals("/error"))
			{
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				// The _retcode, _errcode and _errmsg attributes are set by the filter before it
				// forwards here, and the (int) casts need them to be present.
				response.getWriter().println(ErrorMsgBuilder.buildErrMsg(request.getParameter("lang"), request.getParameter("did"),
						(int) request.getAttribute("_retcode"), (int) request.getAttribute("_errcode"), (String) request.getAttribute("_errmsg")));
			}
			else
			{
				// The attribute is null when the path was excluded, so the account part is left
				// out.
				TokenV2 token = (TokenV2) request.getAttribute("token");
				response.getWriter().println("path " + path + (token == null ? "" : " account " + token.getAccountId()));
			}
		}
	}

	public static Server start(int port) throws Exception
	{
		// JaqSecurity refuses a second init, so start can run only once per JVM.
		JaqSecurity.init("stubs/jaq.cfg");

		TokenSSOFilter filter = new TokenSSOFilter();
		filter.setExcluded("/api/login");
		filter.addExcluded("/static/*");
		filter.setErrorUrl("/error");

		ServletContextHandler context = new ServletContextHandler();
		// Only REQUEST dispatches are filtered, so the forward to /error reaches the servlet
		// without a second token check.
		context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(ExampleServlet.class, "/*");

		// Port 0 lets the system choose a free port, which callers read back from the connector.
		Server server = new Server(new InetSocketAddress("localhost", port));
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
	}
}
