/*
 * Checks UrlBuilder, which joins a base and a path and form-encodes parameters, and UrlTool, which
 * rewrites page URLs with session data, a time value and extra parameters. The UrlTool test
 * changes AppContext's shared session, so its first addToken calls are made before logging in.
 */
package com.pritatia.game.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.types.UserSession;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlTest {
	@Test
	public void urlBuilderJoinsThePathAndEncodesTheForm() throws Exception {
		UrlBuilder builder = new UrlBuilder("http://game.local/api", "pay.html");
		assertEquals("http://game.local/api/pay.html", builder.getFullUrl());
		// Exactly one slash joins base and path whether or not the base ends with one; an empty
		// path leaves the base alone.
		assertEquals("http://game.local/api/pay.html", new UrlBuilder("http://game.local/api/", "pay.html").getFullUrl());
		assertEquals("http://game.local/api", new UrlBuilder("http://game.local/api", "").getFullUrl());

		builder.addParam("name", "a b&c=中");
		// Parameters with a null name or value are dropped.
		builder.addParam("name", null);
		builder.addParam(null, "x");
		// getData form-encodes in UTF-8 with space as + and & and = escaped, so a value cannot
		// break the form apart.
		assertEquals("name=a+b%26c%3D%E4%B8%AD", new String(builder.getData(), "utf-8"));
		// getTestUrl puts the given prefix before the form, joined by &.
		assertEquals("cmd&name=a+b%26c%3D%E4%B8%AD", builder.getTestUrl("cmd", "utf-8"));
		assertEquals("", new String(new UrlBuilder("u", "p").getData(), "utf-8"));
		// BuildUrlESCBuf escapes every UTF-8 byte of the other characters shown, space as %20
		// rather than +, and a surrogate pair becomes its four UTF-8 bytes.
		assertEquals("%C3%A9%20%26%2F%3D%3F%25%2B%23%5B%5Dz", builder.BuildUrlESCBuf("é &/=?%+#[]z"));
		assertEquals("%F0%9F%98%80a", builder.BuildUrlESCBuf("\uD83D\uDE00a"));
	}

	@Test
	public void urlToolAddsTheSessionAndTimeAndKeepsTheFragment() {
		UserSession session = AppContext.getInstance().getSession();
		// With no one logged in, addToken returns the URL unchanged, fragment included, and an
		// empty string stays empty.
		assertEquals("http://pages.local/a.html?x=1#top", UrlTool.addToken("http://pages.local/a.html?x=1#top"));
		assertEquals("", UrlTool.addToken(""));

		session.setState(UserSession.LOG_IN);
		session.setId("s9");
		session.setUser(" Ann ");
		// Once logged in, sessionId and the normalised userName are added, the old userName is
		// replaced, parameters with empty values or "=" inside survive, and the fragment stays
		// last.
		String url = UrlTool.addToken("http://pages.local/a.html?x=1&userName=old&blank=&eq=a=b#top");
		assertTrue(url, url.startsWith("http://pages.local/a.html?") && url.endsWith("#top"));
		assertTrue(url, url.contains("sessionId=s9") && url.contains("userName=ann") && url.contains("x=1"));
		assertTrue(url, !url.contains("old") && url.contains("blank=") && url.contains("eq=a=b"));

		String timed = UrlTool.addTimeAndLoginState("http://pages.local/b.html", true, false);
		// The time value is milliseconds divided by 10000, so it changes every ten seconds.
		assertEquals("http://pages.local/b.html?time=" + System.currentTimeMillis() / 10000, timed);
		// With both flags false and query and fragment present, the URL comes back unchanged.
		assertEquals("http://pages.local/b.html?q=1&r=2#top",
				UrlTool.addTimeAndLoginState("http://pages.local/b.html?q=1&r=2#top", false, false));
		// A host given as an address with a port still gets the time query after the path.
		String port = UrlTool.addTimeAndLoginState("http://127.0.0.1:8080/act/index.html", true, false);
		assertTrue(port, port.startsWith("http://127.0.0.1:8080/act/index.html?time="));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("k", "v");
		// addParams replaces an existing value of the same name rather than adding a second one.
		assertEquals("http://pages.local/c?k=v", UrlTool.addParams("http://pages.local/c?k=old", params));
	}
}
