/*
 * Checks that GameHttpRequest sends GET and POST calls under the configured base URL with fixed
 * query parameters for version, channel and sub-type. It also checks that the configured domain
 * goes out as Host and the repository's user agent as User-Agent. A local server answers every
 * call with "pong" and records request lines, bodies and headers in arrival order. The async
 * handler reports into a list that the test polls.
 */
package com.pritatia.game.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.document.LTRepository;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppTestBase;
import org.cocos2dx.lua.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameHttpRequestTest {
	@Test
	public void getAndPostCarryTheDefaultParametersUserAgentAndHost() throws Exception {
		try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange, 200, "pong"))) {
			// The base URL points at the local server while the Host header is overridden by the
			// domain, so the request reaches the local socket but names game.local.
			AppConfig.getInstance().setURLBase("http://" + server.host() + "/");
			AppConfig.getInstance().setUrlDomain("game.local");
			LTRepository.setChannel("xiaomi");
			// Handler callbacks run off the test thread, hence a copy-on-write list.
			final List<String> answers = new CopyOnWriteArrayList<String>();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
					answers.add(statusCode + " " + new String(body));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					answers.add("failure " + error);
				}
			};

			new GameHttpRequest("api/ping").request(new RequestParams("a", "1"), handler);
			// Waiting for the first answer before sending the second keeps the server's records in
			// GET-then-POST order.
			AppTestBase.waitFor(() -> answers.size() == 1);
			new GameHttpRequest("api/post").requestByPost(new RequestParams("b", "2"), handler);
			AppTestBase.waitFor(() -> answers.size() == 2);

			assertEquals("200 pong", answers.get(0));
			assertEquals("200 pong", answers.get(1));
			String get = server.requests.get(0);
			// The fixed parameters come first after "?&" and the caller's a=1 follows them; the
			// message argument prints the whole request line when the check fails.
			assertTrue(get, get.startsWith("GET /api/ping?&ver=1.0.0&channel=xiaomi&subMobileType=1&") && get.contains("a=1"));
			assertTrue(server.requests.get(1).startsWith("POST /api/post?&ver=1.0.0&channel=xiaomi&subMobileType=1&"));
			// POST parameters travel in the body while the fixed ones still ride on the query
			// string.
			assertEquals("b=2", server.bodies.get(1));
			assertEquals("game.local", server.headers.get(0).getFirst("Host"));
			assertEquals(LTRepository.getUserAgent(), server.headers.get(1).getFirst("User-Agent"));
		}
	}
}
