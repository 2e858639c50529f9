/*
 * Xiaomi channel component: exit requests go through the SDK's exit dialog, and the channel
 * reports that both login and payment are handled by the third-party SDK.
 */
package org.cocos2dx.lua;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.pritatia.game.sdk.SdkChannelComponent;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.AppBridge;

import org.json.JSONObject;

public class MobileChannelComponent extends SdkChannelComponent {
    @Override
    public void init() {
        super.init();
    }

    @Override
    public void onExit(JSONObject data) {
        // The dialog result arrives through the listener, and any code other than 10001 leaves the
        // game running.
        MiCommplatform.getInstance().miAppExit(SdkManager.getContext(),
                new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        // 10001: user confirmed exit
                        if (code == 10001) {
                            // The bridge is notified before the activity finishes, since
                            // killProcess ends the process and nothing after it runs.
                            AppBridge.onExit();

                            SdkManager.getContext().finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
    }

    @Override
    public boolean isThirdLoginChannel() {
        return true;
    }

    @Override
    public boolean isThirdPayChannel() {
        return true;
    }
}
