/*
 * Starts the app the way Android would and turns logged messages into values tests can check.
 * launch() builds the launcher activity, follows the intent it started into AppActivity and keeps
 * that controller in game so tests can pause or resume it. Work posted to the main looper runs
 * only when idle() or waitFor runs it, so tests call them after anything that posts. lua() and
 * lua(listener) parse replies from the PSJNIHelper log, and json() builds bridge arguments.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pritatia.game.util.AppBridge;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches the app as Android does and reads what the stand-ins logged, among them what reached Lua. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<AppActivity> game;

	protected AppActivity launch() throws Exception {
		// The static splash field of AppBridge is cleared first, so no view from an earlier launch
		// is carried into the next one.
		Field splash = AppBridge.class.getDeclaredField("splashView");
		splash.setAccessible(true);
		splash.set(null, null);
		AndroidActivity launcher = Robolectric.buildActivity(AndroidActivity.class).setup().get();
		Intent game = shadowOf(launcher).getNextStartedActivity();
		this.game = Robolectric.buildActivity(AppActivity.class, game).setup();
		idle();
		return this.game.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done, while background work goes on; 10 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms make the ten-second limit; on timeout it returns quietly and the
		// caller's next check fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Every answer that reached Lua, oldest first. */
	protected static List<JSONObject> lua() {
		List<JSONObject> answers = new ArrayList<JSONObject>();
		for (String msg : logs("PSJNIHelper")) {
			if (msg.startsWith("callLuaFunction ")) {
				try {
					// Only messages starting with "callLuaFunction " count; one whose rest is not
					// JSON fails the test with that message.
					answers.add(new JSONObject(msg.substring("callLuaFunction ".length())));
				} catch (JSONException e) {
					throw new AssertionError(msg, e);
				}
			}
		}
		return answers;
	}

	/** The last answer Lua's listener got, or null. */
	protected static JSONObject lua(String listener) {
		JSONObject found = null;
		for (JSONObject answer : lua()) {
			// optString gives "" when there is no "listener" key, so such replies never match a
			// name, and a later match replaces an earlier one.
			if (listener.equals(answer.optString("listener"))) {
				found = answer;
			}
		}
		return found;
	}

	protected static JSONObject json(Object... keyValues) throws Exception {
		JSONObject json = new JSONObject();
		// Arguments are key, value pairs; a key that is not a String, or an odd count, throws.
		for (int i = 0; i < keyValues.length; i += 2) {
			json.put((String) keyValues[i], keyValues[i + 1]);
		}
		return json;
	}
}
