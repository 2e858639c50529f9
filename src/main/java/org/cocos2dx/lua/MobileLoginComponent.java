/*
 * Drives Xiaomi account login for the game. Both login and autoLogin call the base login, then
 * start miLogin unless the inherited isLogining flag is already set, so a second request while one
 * is pending is dropped. One shared listener handles the result. On code 0 it passes the uid, the
 * session id, a JSON holding the uid and the app id from manifest meta-data to onLoginSuccess. On
 * any other code it reports onLoginFail on the UI thread.
 */
package org.cocos2dx.lua;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pritatia.game.common.context.AppLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.pritatia.game.sdk.SdkLoginComponent;
import com.pritatia.game.sdk.SdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginComponent extends  SdkLoginComponent {
    private static String LOG_TAG = "mi_login_sdk";

    /**
     * Kept as one field so both entry points share the same result handling.
     */
    private OnLoginProcessListener loginListener = new OnLoginProcessListener() {
        @Override
        public void finishLoginProcess(int code, MiAccountInfo info) {
            if (code == 0) {
                String sid = info.getSessionId();
                String uid = info.getUid();

                JSONObject account = new JSONObject();
                try {
                    account.putOpt("uid", uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Map<String, String> userInfo = new HashMap<String, String>();

                // The meta-data value is split on '#' and index 1 is kept; if the package lookup
                // fails, login still succeeds with an empty userInfo.
                try {
                    ApplicationInfo appInfo = SdkManager.getContext().getPackageManager().getApplicationInfo(SdkManager.getContext().getPackageName(), PackageManager.GET_META_DATA);
                    String appId = appInfo.metaData.get("MI_APPID").toString().split("#")[1];

                    userInfo.put("sdkAppId", appId);
                } catch (PackageManager.NameNotFoundException err) {
                    err.printStackTrace();
                }

                onLoginSuccess(uid, sid, userInfo, account);
            }
            else {
                // The failure message embeds the SDK code, e.g. code 5 gives 登录失败(5).
                SdkManager.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginFail("登录失败(" + code + ")");
                    }
                });
            }
        }
    };

    @Override
    public void autoLogin(JSONObject data) {
        super.login(data);

        if(isLogining) {
            AppLog.info("", "tag->login bAutologin already");
            return;
        }

        isLogining = true;
        MiCommplatform.getInstance().miLogin(SdkManager.getContext(), loginListener);
    }

    @Override
    public void login(JSONObject data) {
        super.login(data);

        if(isLogining) {
            AppLog.info("" , "tag->login bAutologin already");
            return;
        }

        isLogining = true;
        MiCommplatform.getInstance().miLogin(SdkManager.getContext(), loginListener);
    }
}
