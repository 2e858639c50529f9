/*
 * Plain JUnit tests, without Robolectric, of how Server parses "host:port" strings and how
 * UserSession normalises names, reports login state and treats null amounts.
 */
package com.pritatia.game.common.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class ServerSessionTest {
	@Test
	public void serverReadsAddressAndPortDefaultingTo80() {
		// The part after the colon becomes the port, and getUrl gives the string back as given.
		Server server = new Server("proxy.local:8080");
		assertEquals("proxy.local", server.getAddress());
		assertEquals(8080, (int) server.getPort());
		assertEquals("proxy.local:8080", server.getUrl());

		// Without a port, or with an empty or non-numeric one, the port is 80; for a bare host
		// getUrl returns just the host.
		Server plain = new Server("proxy.local");
		assertEquals(80, (int) plain.getPort());
		assertEquals("proxy.local", plain.getUrl());
		assertEquals(80, (int) new Server("proxy.local:abc").getPort());
		assertEquals(80, (int) new Server("proxy.local", "").getPort());
		assertEquals(9000, (int) new Server("proxy.local", "9000").getPort());
		// A Server built with no arguments has no URL.
		assertNull(new Server().getUrl());
	}

	@Test
	public void sessionNormalisesAccountAndUserAndTellsLoggedIn() {
		UserSession session = new UserSession();
		assertFalse(session.isLoggedIn());
		// Accounts are trimmed and lower-cased, and setting one also sets the user to the same
		// value.
		session.setAccount("  Ann@Mail.Local ");
		assertEquals("ann@mail.local", session.getAccount());
		assertEquals("ann@mail.local", session.getUser());
		session.setUser(" BOB ");
		assertEquals("bob", session.getUser());
		// LOG_ING does not count as logged in; only LOG_IN does here.
		session.setState(UserSession.LOG_ING);
		assertFalse(session.isLoggedIn());
		session.setState(UserSession.LOG_IN);
		assertTrue(session.isLoggedIn());
		// Null amounts read back as BigDecimal.ZERO.
		session.setRedEnv(null);
		session.setAvailableMoney(null);
		assertEquals(BigDecimal.ZERO, session.getRedEnv());
		assertEquals(BigDecimal.ZERO, session.getAvailableMoney());
	}
}
