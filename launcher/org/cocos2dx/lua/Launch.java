/*
 * The start: plays Android's part under Robolectric. The manifest's MiApplication is created,
 * AndroidActivity is launched and starts AppActivity, then AppBridge.start gets the JSON object
 * Lua hands it at boot. Every stand-in's log, among them what reached Lua (PSJNIHelper), goes to
 * standard output.
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.logging=stdout
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritatia.game.util.AppBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		// setup() drives the launcher through create, start and resume, so an activity it starts
		// in onCreate is already recorded when the next line asks for it.
		AndroidActivity launcher = Robolectric.buildActivity(AndroidActivity.class).setup().get();
		// Robolectric only records a started activity and does not run it, so the recorded Intent
		// is taken here and built by hand on the next line.
		Intent game = shadowOf(launcher).getNextStartedActivity();
		Robolectric.buildActivity(AppActivity.class, game).setup();
		// Runs the tasks queued on the main looper during setup, so they finish before the boot
		// object is handed over.
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject boot = new JSONObject();
		boot.put("listener", "onAppStart");
		// host and domain come from the game.host and game.domain system properties and fall back
		// to localhost, so -D options on the command line can point the run at another server.
		boot.put("host", System.getProperty("game.host", "localhost"));
		boot.put("domain", System.getProperty("game.domain", "localhost"));
		AppBridge.start(boot);
	}
}
