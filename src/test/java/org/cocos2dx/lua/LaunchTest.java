package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.AppBridge;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
	@Test
	public void launchInitialisesXiaomiAndShowsTheGameWithItsSplash() throws Exception {
		AppActivity activity = launch();

		assertTrue(logs("MiCommplatform").contains("Init appId=2882303761520000001 appKey=5152000000001"));
		assertFalse(activity.isFinishing());
		assertSame(activity, SdkManager.getContext());
		assertSame(activity, AppBridge.getGameActivity());
		assertEquals("xiaomi", SdkManager.getChannelName());
		assertTrue(activity.getmFrameLayout().getChildAt(1) instanceof ImageView);
		assertTrue(logs("Adjust").get(0).contains("appToken=xmadjust0001"));
	}
}
