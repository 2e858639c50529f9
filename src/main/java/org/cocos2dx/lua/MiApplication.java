/*
 * Application entry point that installs MultiDex and initializes the Xiaomi game SDK. In onCreate
 * it reads the app id and key from the manifest meta-data and keeps the part after '#'. It wraps
 * them in a MiAppInfo and passes that to MiCommplatform.Init, whose callbacks only log.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.pritatia.game.common.context.Lottery;

import java.util.List;

public class MiApplication extends Lottery {
    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);

        // Done in attachBaseContext, the earliest application hook, so classes in secondary dex
        // files can load before onCreate.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        String appId = "";
        String appKey = "";
        // Any failure here is only printed, and Init still runs with whatever was assigned before
        // it, e.g. the raw value when it has no '#' and index 1 throws.
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("MI_APPID");
            appKey = appInfo.metaData.getString("MI_APPKEY");
            // meta-data values carry a prefix before '#'
            appId = appId.split("#")[1];
            appKey = appKey.split("#")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {

            @Override
            public void finishInitProcess(List<String> list, int code) {
                Log.e("Xiaomi_SDK", "init FInish");
            }

            @Override
            public void onMiSplashEnd() {
                Log.e("Xiaomi_SDK","onMiSplashEnd");
            }
        });
    }
}
