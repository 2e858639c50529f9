/*
 * Checks that GameConfig, once initialised from an activity, reads the channel configuration
 * bundled with the app, and that a missing key gives null or the supplied default.
 */
package com.pritatia.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
	@Test
	public void valuesComeFromTheChannelConfigWithDefaultsForMissingKeys() {
		GameConfig config = GameConfig.getInstance();
		config.init(Robolectric.buildActivity(Activity.class).get());
		assertEquals("xiaomi", config.getValue("channel"));
		assertTrue(config.isAdjustEnabled());
		assertEquals("xmadjust0001", config.getAdjustAppId());
		// The two-argument form returns its default where the one-argument form returns null.
		assertEquals("fallback", config.getValue("missing", "fallback"));
		assertEquals(null, config.getValue("missing"));
	}
}
