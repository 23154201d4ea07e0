/*
 * Tests AbstractSSOFilter in two ways: end to end over HTTP through the Jetty example, and
 * directly with Spring mock requests and a MockFilterChain. A request that is let through leaves
 * its request in the chain. A refused request leaves the chain empty and carries the _retcode,
 * _errcode and _refer attributes. The server is started once on a free port before all tests and
 * stopped after them.
 */
package com.common.web.filter.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.common.web.crypt.JaqSecurity;
import com.common.web.example.SSOFilterExample;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class AbstractSSOFilterTest
{
	private static Server	server;

	@BeforeAll
	static void startExample() throws Exception
	{
		// Port 0 picks a free port; get reads the actual port back from the first connector.
		server = SSOFilterExample.start(0);
	}

	@AfterAll
	static void stopExample() throws Exception
	{
		server.stop();
	}

	private static HttpResponse<String> get(String path, String token) throws Exception
	{
		final int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
		if (token != null)
		{
			request.header("token", token);
		}
		// Creates a new client for each call; the token, when given, goes in the header the
		// example filter reads.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void exampleLetsTokenFromLoginThroughAndRefusesNoToken() throws Exception
	{
		// Login is excluded, so it needs no token and returns the encrypted token as its body;
		// trim drops the newline that println adds.
		String token = get("/api/login?account=42&did=abc123", null).body().trim();

		// The accepted token reaches the servlet, which prints account 42 from it.
		assertEquals("path /hello account 42", get("/hello", token).body().trim());

		HttpResponse<String> refused = get("/hello?did=abc123", null);
		assertEquals(401, refused.statusCode());
		// Without a token the filter forwards to /error, which answers 401 with a message ending
		// in module 2, error 200 and its English description; did=abc123 supplies the device part.
		assertTrue(refused.body().trim().endsWith(".2.200:No token was given"), refused.body());
	}

	/**
	 * Same exclusions and error URL as SSOFilterExample.start, but with no server.
	 */
	private static SSOFilterExample.TokenSSOFilter newFilter()
	{
		SSOFilterExample.TokenSSOFilter filter = new SSOFilterExample.TokenSSOFilter();
		filter.setExcluded("/api/login");
		filter.addExcluded("/static/*");
		filter.setErrorUrl("/error");
		return filter;
	}

	/**
	 * Runs one request through the filter and returns that request, so callers can read the
	 * attributes the filter set on it.
	 */
	private static MockHttpServletRequest filter(AbstractSSOFilter filter, String path, String token, MockFilterChain chain) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		if (token != null)
		{
			request.addHeader("token", token);
		}
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		return request;
	}

	@Test
	void excludedPathsPassWithoutToken() throws Exception
	{
		// /api/ping2 passes without a token even though it is not listed in newFilter, so the
		// filter excludes it on its own.
		for (String path : new String[] { "/api/login", "/api/ping2", "/static/app.js" })
		{
			MockFilterChain chain = new MockFilterChain();
			filter(newFilter(), path, null, chain);
			assertNotNull(chain.getRequest(), path);
		}

		MockFilterChain chain = new MockFilterChain();
		// /api/login2 is refused, because the exclusion of /api/login is an exact match and not a
		// prefix.
		filter(newFilter(), "/api/login2", null, chain);
		assertNull(chain.getRequest());
	}

	@Test
	void refusedTokensAreForwardedWithTheirCodes() throws Exception
	{
		// Each case pairs a token with its expected error code: no token gives 200, text that is
		// not Base64 gives 201, and a properly encrypted body that is not a token (hello) gives
		// 208.
		String[][] cases = { { null, "200" }, { "notatoken", "201" }, { JaqSecurity.encrypt("hello", SSOFilterExample.JAQ_KEY), "208" } };
		for (String[] c : cases)
		{
			MockFilterChain chain = new MockFilterChain();
			MockHttpServletRequest request = filter(newFilter(), "/hello", c[0], chain);

			assertNull(chain.getRequest(), c[1]);
			// Every refusal here sets retCode 2 and keeps the original path in _refer.
			assertEquals(2, request.getAttribute("_retcode"));
			assertEquals(Integer.valueOf(c[1]), request.getAttribute("_errcode"));
			assertEquals("/hello", request.getAttribute("_refer"));
		}
	}

	@Test
	void concurrentRequestKeepsItsOwnCode() throws Exception
	{
		// Holds the second request. It is set to an empty mock first, so the nested refusal, which
		// calls this same onError, sees a non-null value and does not start a third request.
		final AtomicReference<MockHttpServletRequest> other = new AtomicReference<>();
		SSOFilterExample.TokenSSOFilter filter = new SSOFilterExample.TokenSSOFilter()
		{
			@Override
			public void onError(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				if (other.get() == null)
				{
					// another request is refused on its own thread while this one is being refused
					other.set(new MockHttpServletRequest());
					ExecutorService executor = Executors.newSingleThreadExecutor();
					try
					{
						// Blocks until the other thread's refusal with error 201 has finished,
						// while this thread is still inside its own refusal.
						other.set(executor.submit(() -> filter(this, "/hello", "notatoken", new MockFilterChain())).get());
					}
					catch (Exception e)
					{
						throw new IllegalStateException(e);
					}
					finally
					{
						executor.shutdown();
					}
				}
				// Only now does the outer request forward, so its 200 must survive the nested 201
				// refusal made on the same filter instance.
				super.onError(request, response);
			}
		};
		// One error URL set on the single filter instance serves both requests.
		filter.setErrorUrl("/error");

		assertEquals(200, filter(filter, "/hello", null, new MockFilterChain()).getAttribute("_errcode"));
		assertEquals(201, other.get().getAttribute("_errcode"));
	}

	@Test
	void refusedWithoutErrorUrlThrows()
	{
		SSOFilterExample.TokenSSOFilter filter = new SSOFilterExample.TokenSSOFilter();
		// Without an error URL a refusal cannot be forwarded, and it ends in
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> filter(filter, "/hello", null, new MockFilterChain()));
	}
}
