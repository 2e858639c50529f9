/*
 * Wires the game together after Cocos2dxActivity's own setup. It reads the channel from
 * GameConfig, stores it in LTRepository and starts SdkManager with this channel's components. It
 * then registers itself with AppBridge, adds data collection when enabled, and shows the splash.
 * Lifecycle calls and activity results go to AppBridge and SdkManager after the superclass has
 * handled them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.AppBridge;
import com.pritatia.game.util.GameConfig;
import com.pritatia.game.util.dataCollection.DataCollectionManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: joins the channel's SDK components, AppBridge and data collection, and
 * shows the splash until Lua renders its first scene.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GameConfig is initialised here, before the first getValue, because every later setting
		// in this method is read from it.
		GameConfig.getInstance().init(this);
		String channel = (String) GameConfig.getInstance().getValue("channel");
		LTRepository.setChannel(channel);

		SdkManager.initSdk(this, new MobileChannelComponent(), new MobileLoginComponent(),
				new MobilePayComponent(), channel);
		AppBridge.setGameActivity(this, channel);
		// When Adjust is disabled, AppBridge gets no DataCollectionManager at all.
		if (GameConfig.getInstance().isAdjustEnabled()) {
			AppBridge.setDataCollectionManager(
					new DataCollectionManager(this, GameConfig.getInstance().getAdjustAppId()));
		}
		AppBridge.showSplash();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppBridge.onGameActivityResume();
		SdkManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppBridge.onGameActivityPause();
		SdkManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppBridge.onGameActivityDestroy();
		SdkManager.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on so that SDK screens started for a result, such as a channel sign-in,
		// can finish their flow.
		SdkManager.onActivityResult(requestCode, resultCode, data);
	}
}
