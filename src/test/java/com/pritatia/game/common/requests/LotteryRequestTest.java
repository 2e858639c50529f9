/*
 * Drives UpdateAvatarRequest against local servers and checks how each outcome becomes a
 * LotteryResponse handed to the request's observer. Outcomes covered are parsed XML results, the
 * triple-DES form of secure requests, and negative codes for network, server and parse failures. A
 * redirect yields 302, and a single-task request yields -1003 while the same request is still
 * running. Every observer appends to one shared list, so tests count its entries to know a
 * response has arrived.
 */
package com.pritatia.game.common.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.lib.R;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.network.HttpEngine;
import com.pritatia.game.common.network.LotteryHttpRequest;
import com.pritatia.game.common.responses.LotteryResponse;
import com.pritatia.game.common.security.Security;
import com.pritatia.game.common.types.Constants;
import com.pritatia.game.common.util.base64.Base64;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lua.AppTestBase;
import org.cocos2dx.lua.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LotteryRequestTest {
	/**
	 * Filled from worker threads by each request's observer and shared by all calls within a test.
	 */
	private final List<LotteryResponse> responses = new CopyOnWriteArrayList<LotteryResponse>();

	/**
	 * Sets the global base URL before building the request, so the request targets the given host;
	 * user, token, avatar bytes and file name are fixed.
	 */
	private UpdateAvatarRequest request(String host) {
		AppConfig.getInstance().setURLBase(host);
		UpdateAvatarRequest request = new UpdateAvatarRequest("u1", "tk", new byte[] { 1, 2 }, "a.jpg");
		request.setObserver(responses::add);
		return request;
	}

	/**
	 * Sends one plain avatar update and returns its response, taken as the entry appended after
	 * the list size recorded before the call.
	 */
	private LotteryResponse call(String host) throws Exception {
		int before = responses.size();
		request(host).updateAvatar();
		AppTestBase.waitFor(() -> responses.size() > before);
		return responses.get(responses.size() - 1);
	}

	/**
	 * Looks up localized text so failure descriptions can be compared with the app's strings.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void secureRequestSendsTheFormTripleDesEncryptedWithItsStamp() throws Exception {
		try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange, 200,
				"<lottery><result>100</result><resultDesc>saved</resultDesc></lottery>"))) {
			// In secure mode the body carries data and stamp fields instead of the plain form.
			UpdateAvatarRequest request = request(server.host());
			request.isSecure = true;
			request.updateAvatar();
			AppTestBase.waitFor(() -> responses.size() == 1);
			assertEquals(100, responses.get(0).getResult());
			assertEquals("saved", responses.get(0).getResultDesc());

			String data = null, stamp = null;
			// Splits the url-encoded body by hand; data is Base64 and needs url-decoding, while
			// stamp is used as it stands.
			for (String pair : server.bodies.get(0).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals("data")) data = URLDecoder.decode(kv[1], "utf-8");
				if (kv[0].equals("stamp")) stamp = kv[1];
			}
			// Decrypting with the key derived from the shared constant and the stamp must yield
			// the plain form, showing the stamp is the password the request encrypted with.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Security.genCroptyKey(Constants.ecodeStr, stamp), "DESede"));
			String form = new String(cipher.doFinal(Base64.decodeBase64(data)), "utf-8");
			assertTrue(form, form.contains("userId=u1") && form.contains("imageFilename=a.jpg"));
		}
	}

	@Test
	public void aSecureRequestWithAShortTokenIsAnsweredAndFreesItsPath() throws Exception {
		try (LocalServer server = new LocalServer((exchange, body) -> LocalServer.send(exchange, 200,
				"<lottery><result>100</result></lottery>"))) {
			UpdateAvatarRequest first = request(server.host());
			first.isSecure = true;
			first.singleTask = true;
			// A four-character request token; the test only proves such a request is still
			// answered and releases its single-task slot.
			first.setRequestToken("1234");
			first.updateAvatar();
			AppTestBase.waitFor(() -> responses.size() == 1);
			// This second single-task request is accepted only if the first released its slot;
			// otherwise it would get -1003 instead of 100.
			UpdateAvatarRequest second = request(server.host());
			second.singleTask = true;
			second.updateAvatar();
			AppTestBase.waitFor(() -> responses.size() == 2);
			assertEquals(100, responses.get(1).getResult());
		}
	}

	@Test
	public void failuresBecomeErrorCodesAndRedirectsResult302() throws Exception {
		// One-element array so the handler lambda can read the answer the test switches between
		// calls.
		String[] answer = { "" };
		try (LocalServer server = new LocalServer((exchange, body) -> {
			if (answer[0].equals("302")) {
				exchange.getResponseHeaders().add("Location", "http://elsewhere.local/");
				LocalServer.send(exchange, 302, "moved");
			} else if (answer[0].equals("500")) {
				LocalServer.send(exchange, 500, "busy");
			} else {
				LocalServer.send(exchange, 200, "not a document");
			}
		})) {
			answer[0] = "500";
			LotteryResponse response = call(server.host());
			// A 500 answer becomes result -1002 with the server-error text.
			assertEquals(-1002, response.getResult());
			assertEquals(text(R.string.server_error_hint), response.getResultDesc());
			answer[0] = "bad";
			response = call(server.host());
			// A 200 whose body is not an XML document also gives -1002, but with the unknown-error
			// text.
			assertEquals(-1002, response.getResult());
			assertEquals(text(R.string.unkown_error), response.getResultDesc());
			answer[0] = "302";
			// The redirect is not followed; its status 302 becomes the result.
			assertEquals(302, call(server.host()).getResult());

			// One engine answers redirect after redirect: each gives its connection back.
			HttpEngine engine = HttpEngine.create();
			LotteryHttpRequest redirect = new LotteryHttpRequest();
			redirect.setUrl("http://" + server.host() + "/");
			// Runs three redirected calls on another thread under a 20-second limit, so a call
			// that blocked on a held connection would end in a TimeoutException instead of hanging
			// the test.
			Executors.newSingleThreadExecutor().submit(() -> {
				for (int i = 0; i < 3; i++)
					engine.executeHttpRequest(redirect).close();
				return null;
			}).get(20, TimeUnit.SECONDS);
		}
	}

	@Test
	public void anUnreachableServerIsANetworkError() throws Exception {
		LocalServer closed = new LocalServer((exchange, body) -> {
		});
		// Closing the server before use leaves its port refusing connections.
		closed.close();
		LotteryResponse response = call(closed.host());
		// -1000 is the code for a request that never reached a server.
		assertEquals(-1000, response.getResult());
		assertEquals(text(R.string.network_error_hint), response.getResultDesc());
	}

	@Test
	public void aSingleTaskRequestIsRefusedWhileTheSameOneIsUnderWay() throws Exception {
		// Holds back the server's answer so the first request stays in flight.
		CountDownLatch release = new CountDownLatch(1);
		try (LocalServer server = new LocalServer((exchange, body) -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			LocalServer.send(exchange, 200, "<lottery><result>100</result></lottery>");
		})) {
			UpdateAvatarRequest first = request(server.host());
			first.singleTask = true;
			first.updateAvatar();
			UpdateAvatarRequest second = request(server.host());
			second.singleTask = true;
			second.updateAvatar();
			// The second request is refused at once with -1003 without reaching the server, so its
			// response is the first one recorded.
			AppTestBase.idle();
			assertEquals(-1003, responses.get(0).getResult());

			// Once released, the first request completes as the second entry, and a third
			// single-task request then succeeds, showing the slot was freed.
			release.countDown();
			AppTestBase.waitFor(() -> responses.size() == 2);
			assertEquals(100, responses.get(1).getResult());
			UpdateAvatarRequest third = request(server.host());
			third.singleTask = true;
			third.updateAvatar();
			AppTestBase.waitFor(() -> responses.size() == 3);
			assertEquals(100, responses.get(2).getResult());
		}
	}
}
