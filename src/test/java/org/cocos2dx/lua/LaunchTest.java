/*
 * Checks what one launch leaves behind: the logged init of MiCommplatform and Adjust, the game
 * activity registered with SdkManager and AppBridge, the splash on top, and the cleanup of
 * "fly/update" and the cached icon. leftAfterLaunch stores the last known version in the "kaixin"
 * preferences, plants the files, launches, and reports what is left.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.AppBridge;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {
	@Test
	public void launchInitialisesXiaomiAndShowsTheGameWithItsSplash() throws Exception {
		AppActivity activity = launch();

		assertTrue(logs("MiCommplatform").contains("Init appId=2882303761520000001 appKey=5152000000001"));
		assertFalse(activity.isFinishing());
		assertSame(activity, SdkManager.getContext());
		assertSame(activity, AppBridge.getGameActivity());
		assertEquals("xiaomi", SdkManager.getChannelName());
		// Index 1 of the frame layout is the splash image above the game view.
		assertTrue(activity.getmFrameLayout().getChildAt(1) instanceof ImageView);
		assertTrue(logs("Adjust").get(0).contains("appToken=xmadjust0001"));
	}

	@Test
	public void hotUpdateFolderAndIconAreDeletedOnFirstLaunchAndAfterAnUpgradeOnly() throws Exception {
		// No stored version and 0.9.0 both delete the folder, while a stored 1.0.0, the running
		// version, keeps it.
		assertEquals(false, leftAfterLaunch(null));
		assertEquals(false, leftAfterLaunch("0.9.0"));
		assertEquals(true, leftAfterLaunch("1.0.0"));
	}

	private boolean leftAfterLaunch(String lastVersion) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes at once, so launch() sees the version.
		app.getSharedPreferences("kaixin", Context.MODE_PRIVATE).edit().putString("last_app_version", lastVersion).commit();
		File update = new File(app.getFilesDir(), "fly/update/src");
		File icon = new File(app.getFilesDir(), "fly/cache/appicon.png");
		update.mkdirs();
		icon.getParentFile().mkdirs();
		icon.createNewFile();
		launch();
		assertEquals("1.0.0", app.getSharedPreferences("kaixin", Context.MODE_PRIVATE).getString("last_app_version", null));
		// The folder and the icon are deleted or kept together.
		assertEquals(update.exists(), icon.exists());
		// The result is whether "fly/update", the folder above "src", still exists.
		return update.getParentFile().exists();
	}
}
