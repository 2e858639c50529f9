/*
 * Connects the Lua side of a Cocos2d-x game to Android through static methods that Lua calls by
 * name. Most of them take a JSONObject holding their arguments, and many add results to that same
 * object and pass it to PSJNIHelper.callLuaFunction. setGameActivity must run first, because
 * nearly every method reaches the system through the stored gameActivity. It also creates the APK
 * downloader and clears cached update files after an install or upgrade. Resume and pause switch
 * the signal and battery listeners on and off; their latest readings stay in static fields until
 * networkAndBatteryInfo reports them.
 */
package com.pritatia.game.util;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.common.lib.R;
import com.pritatia.LDNetDiagnoService.PingTask;
import com.pritatia.game.common.activities.AvatarActivity;
import com.pritatia.game.common.activities.NPWebViewActivity;
import com.pritatia.game.common.activities.WebViewActivity;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.types.UserSession;
import com.pritatia.game.common.util.APKDownloader;
import com.pritatia.game.common.util.Tools;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.util.dataCollection.DataCollectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSJNIHelper;
import org.cocos2dx.utils.PSNative;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one activity, channel, splash view and listener pair are shared by every
 * caller in the process.
 */
public class AppBridge {
	/**
	 * Set through setDataCollectionManager; pushDataCollectEvent calls it directly, so that setter
	 * must run before any event is pushed.
	 */
	private static DataCollectionManager dataCollectionManager;

	/**
	 * Stays "" until setGameActivity runs, so getChannel and getPhoneInfo report an empty channel
	 * before then.
	 */
	private static String mchannel = "";
	private static Cocos2dxActivity gameActivity;
	private static APKDownloader loader;
	/**
	 * Non-null while the splash is on screen or fading out; showSplash and hiddenSplash use it as
	 * their guard.
	 */
	private static ImageView splashView;

	/**
	 * The activity is stored before the three calls below because init, createAPKDownloader and
	 * checkUpdatePath each read gameActivity.
	 */
	public static void setGameActivity(Cocos2dxActivity activity, String channel) {
		gameActivity = activity;
		mchannel = channel;
		AppBridge.init();

		createAPKDownloader();
		checkUpdatePath();
	}

	public static void setDataCollectionManager(DataCollectionManager manager) {
		dataCollectionManager = manager;
	}

	private static void init() {
		int nCustomerID = 1;
		Cocos2dxLuaJavaBridge.dongnanxibei(nCustomerID);
	}

	/**
	 * Device fields are written first, so the "version" key that setHTTPPublicParams reads next
	 * already holds the app's versionName, not a value from Lua. "host" and "domain" still come
	 * from Lua, and the enriched object is then handed back.
	 */
	public static void start(JSONObject json) {
		getPhoneInfo(json);
		setHTTPPublicParams(json);
		PSJNIHelper.callLuaFunction(json);
	}

	/**
	 * Missing fields arrive as "" through optString, and the chat SDK is initialised with domain,
	 * key and app id on every call before the chat screen opens.
	 */
	public static void openCustomerService(JSONObject json) {
		String userId = json.optString("userId");
		String userName = json.optString("userName");
		String desc = json.optString("desc");
		String sdkToken = json.optString("sdkToken");

		String DOMAIN = json.optString("UDESK_DOMAIN");
		String SECRET_KEY = json.optString("UDESK_SECRETKEY");

		String mAPPID = json.optString("UDESK_APPID");
		UdeskSDKManager.getInstance().initApiKey(gameActivity, DOMAIN, SECRET_KEY, mAPPID);

		// User details are passed under the key names the chat SDK receives as its default user
		// info; userId is sent as customer_token.
		Map<String, String> data = new HashMap<String, String>();
		data.put("sdk_token", sdkToken);
		data.put("nick_name", userName);
		data.put("description", desc);
		data.put("customer_token", userId);

		UdeskConfig.Builder config = new UdeskConfig.Builder();
		config.setDefualtUserInfo(data);
		config.setUseVoice(true);
		config.setUsephoto(true);
		config.setUsecamera(true);

		UdeskSDKManager.getInstance().entryChat(gameActivity, config.build(), sdkToken);
	}

	public static Cocos2dxActivity getGameActivity() {
		return gameActivity;
	}

	public static void onGameActivityDestroy() {
	}

	/**
	 * Reports "on" to the Lua screen callback, then starts the signal and battery listeners;
	 * onGameActivityPause reverses both steps, so receiver registration stays balanced.
	 */
	public static void onGameActivityResume() {
		onScreenStateChange("on");
		registerListeners();
	}

	public static void onGameActivityPause() {
		onScreenStateChange("off");
		unregisterListeners();
	}

	/**
	 * Signal and battery values are whatever the listeners last stored: 0 before their first
	 * update, and the last reading after a pause. An exception while filling is printed, and the
	 * object is still sent, possibly missing later keys.
	 */
	public static void networkAndBatteryInfo(JSONObject json) {
		try {
			json.put("signalLevel", signalLevel);
			json.put("batteryPercentage", batteryPercentage);
			json.put("wifiLevel", getWifiLevel());
			json.put("networkType", PSNative.getNetworkType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(json);
	}

	private static MyPhoneStateListener phoneStateListener = null;
	private static MyBatteryStateReciever batteryListener = null;
	/**
	 * Written only from MyPhoneStateListener; keeps its last value after the listeners are
	 * removed.
	 */
	private static int signalLevel;
	private static double batteryPercentage; // 0~1

	/**
	 * Each listener is created lazily and kept in its field, so unregisterListeners can pass the
	 * same instance back to the system.
	 */
	private static void registerListeners() {
		if (phoneStateListener == null) {
			phoneStateListener = new MyPhoneStateListener();
		}
		TelephonyManager telephonyManager = ((TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		if (batteryListener == null) {
			batteryListener = new MyBatteryStateReciever();
		}
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// soon after registration rather than only at the next change.
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		gameActivity.registerReceiver(batteryListener, batteryFilter);
	}

	/**
	 * The fields are nulled after removal, so the next resume builds new listeners. A pause that
	 * comes with no listeners registered skips both removals.
	 */
	private static void unregisterListeners() {
		if (phoneStateListener != null) {
			TelephonyManager telephonyManager = ((TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			phoneStateListener = null;
		}

		if (batteryListener != null) {
			gameActivity.unregisterReceiver(batteryListener);
			batteryListener = null;
		}
	}

	private static class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			MySignalStrength mySignalStrength = new MySignalStrength(signalStrength);
			// Stores the level that MySignalStrength derives from the raw readings;
			// networkAndBatteryInfo reads it later.
			signalLevel = mySignalStrength.getLevel();
		}
	}

	private static class MyBatteryStateReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			// Missing extras give -1 and leave the previous value in place. The guard on scale
			// also rules out a division by zero; for example, level 45 and scale 100 give 0.45.
			if (level >= 0 && scale > 0) {
				batteryPercentage = 1.0 * level / scale;
			}
		}
	}

	/**
	 * Maps the connection's RSSI in dBm to a 0–4 level. For example, -65 falls in the second band
	 * and gives 2. Level 3 is never returned, and any value above 0 or below -80 gives 0.
	 */
	private static int getWifiLevel() {
		WifiManager wifiManager = (WifiManager) gameActivity.getApplicationContext().getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ss = wifiInfo.getRssi();
		if (ss <= 0 && ss >= -50) {
			return 4;
		} else if (ss < -50 && ss >= -70) {
			return 2;
		} else if (ss < -70 && ss >= -80) {
			return 1;
		} else {
			return 0;
		}
	}

	public static void openPay(JSONObject json) {
		SdkManager.getPayComponent().openPay(json);
	}

	/**
	 * The argument is ignored; the first rendered scene is the signal to fade out the splash.
	 */
	public static void onFirstSceneRendered(JSONObject json) {
		hiddenSplash();
	}

	/**
	 * Key in the private preferences file that checkUpdatePath opens; it holds the versionName
	 * seen at the previous launch.
	 */
	private static String LAST_APP_VERSION_KEY = "last_app_version";

	/**
	 * Cleanup runs when no version has been stored yet or the stored one differs from the current
	 * versionName (an upgrade). The current versionName is stored on every call.
	 */
	private static void checkUpdatePath() {
		Log.d("AppBridge", "checkUpdatePath");

		try {
			SharedPreferences sharedPreferences = gameActivity.getSharedPreferences("kaixin", Activity.MODE_PRIVATE);
			String lastVersion = sharedPreferences.getString(LAST_APP_VERSION_KEY, null);
			String currentVersion = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
			// A null value means nothing has been stored yet, such as on first launch or after app
			// data is cleared. Either that case or a changed versionName removes files left by the
			// earlier version.
			if (lastVersion == null || !lastVersion.equals(currentVersion)) {
				Log.d("AppBridge", "lastVersion null");
				String filesDirPath = gameActivity.getFilesDir().getAbsolutePath() + "/";
				// Resolves to <filesDir>/<writableFolderName>/update; the whole folder is removed.
				String path = filesDirPath + GameData.writableFolderName + "/update";
				File dir = new File(path);
				recursionDeleteFile(dir);

				// This is the same path getAppIconPath builds, so deleting it makes the next icon
				// request write a fresh PNG.
				String appIconPath = gameActivity.getFilesDir().getAbsolutePath() + "/" + GameData.writableFolderName + "/cache/appicon.png";
				File appIconFile = new File(appIconPath);
				recursionDeleteFile(appIconFile);
			} else {
				Log.d("AppBridge", "lastVersion " + lastVersion);
			}

			Log.d("AppBridge", "currentVersion " + currentVersion);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(LAST_APP_VERSION_KEY, currentVersion);
			// commit writes synchronously, so the new version is on disk before setGameActivity
			// goes on.
			editor.commit();
		} catch (NameNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes depth-first because a directory can only be deleted once it is empty. A path that
	 * does not exist is neither file nor directory, so nothing happens. Results of delete are not
	 * checked.
	 */
	private static void recursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// listFiles returns null when the directory cannot be read; in that case and for an
			// empty directory, a single delete is tried.
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				recursionDeleteFile(f);
			}
			file.delete();
		}
	}

	private static void createAPKDownloader() {
		loader = new APKDownloader(gameActivity, "");
	}

	/**
	 * Uses the downloader made in setGameActivity; missing fields are passed on as "".
	 */
	public static void checkDownLoadAPK(JSONObject jsonObject) {
		String fileMD5 = jsonObject.optString("fileMD5");
		String fileUrl = jsonObject.optString("fileUrl");

		loader.checkDownLoadAPK(fileMD5, fileUrl);
	}

	public static void installDownLoadAPK(JSONObject jsonObject) {
		String fileMD5 = jsonObject.optString("fileMD5");
		String fileUrl = jsonObject.optString("fileUrl");

		loader.installDownLoadAPK(fileMD5, fileUrl);
	}

	/**
	 * Replies with the channel given to setGameActivity plus the device maker and model.
	 */
	public static void getChannel(JSONObject jsonObject) {
		try {
			jsonObject.putOpt("channel", mchannel);

			jsonObject.putOpt("deviceManufacturer", android.os.Build.MANUFACTURER);
			jsonObject.putOpt("deviceModel", android.os.Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PSJNIHelper.callLuaFunction(jsonObject);
	}

	/**
	 * Collects device, network, package and SDK details into json. putOpt skips null values, so
	 * any detail the system returns as null simply leaves its key out.
	 */
	private static void getPhoneInfo(JSONObject json) {
		WifiManager wifiManager = (WifiManager) gameActivity.getApplicationContext().getSystemService(Service.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddr = wifiInfo.getMacAddress();

		String udid = Secure.getString(gameActivity.getContentResolver(), Secure.ANDROID_ID);

		ConnectivityManager cm = (ConnectivityManager) gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		String networkType = "";
		if (activeInfo != null) {
			// Any mobile connection is reported as "3g" whatever its generation. Other types, or
			// no active network, leave "".
			if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = "3g";
			} else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "wifi";
			}
		}

		String deviceId = AppContext.getInstance().getDeviceInfo().getDeviceId();

		PackageInfo packageInfo = null;
		try {
			packageInfo = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		String spreadName = Tools.getSpreadName(gameActivity);

		PackageManager packageManager = gameActivity.getPackageManager();
		ApplicationInfo appInfo = gameActivity.getApplicationInfo();
		String displayName = (String) packageManager.getApplicationLabel(appInfo);

		try {
			json.putOpt("deviceModel", android.os.Build.MODEL);
			json.putOpt("deviceManufacturer", android.os.Build.MANUFACTURER);
			// 45 is added as top margin when NotchUtil reports a notch, otherwise 0.
			json.putOpt("marginTop", NotchUtil.hasNotch(gameActivity) ? 45 : 0);
			json.putOpt("osver", android.os.Build.VERSION.RELEASE);
			json.putOpt("macAddr", macAddr);
			json.putOpt("udid", udid);
			json.putOpt("network", networkType);
			json.putOpt("deviceId", deviceId);
			json.putOpt("channel", mchannel);
			json.putOpt("version", packageInfo.versionName);
			json.putOpt("sdkType", LTRepository.getSdkType());

			json.putOpt("displayName", displayName);
			// Has its own try block, so an exception from getChannelInfo does not stop the later
			// keys from being written.
			try {
				json.putOpt("channelInfo", SdkManager.getChannelInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Added only when present and non-empty, so Lua sees no key instead of an empty
			// string.
			if (spreadName != null && !spreadName.equals("")) {
				json.putOpt("spreadName", spreadName);
			}
			// Flags are sent as 1 or 0 instead of booleans.
			json.putOpt("isThirdLoginChannel", SdkManager.isThirdLoginChannel() ? 1 : 0);
			json.putOpt("isThirdPayChannel", SdkManager.isThirdPayChannel() ? 1 : 0);
			json.putOpt("isThirdVisitorCanPay", SdkManager.isThirdVisitorCanPay() ? 1 : 0);
			json.putOpt("isThirdHaveVisitorMode", SdkManager.isThirdHaveVisitorMode() ? 1 : 0);
			json.putOpt("sdkPayVersion", SdkManager.GetPaySDKVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ping runs inside PingTask; this method returns at once and sends nothing to Lua itself.
	 */
	public static void ping(JSONObject json) {
		String host = json.optString("host");
		String listener = json.optString("listener");
		new PingTask(listener).execute(host);
	}

	public static void vibrate(JSONObject json) {
		// "times" is used as the vibration length in milliseconds; a missing field gives 0.
		int milliseconds = json.optInt("times");
		Vibrator vib = (Vibrator) gameActivity.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	public static void cancelVibrate(JSONObject json) {
		Vibrator vib = (Vibrator) gameActivity.getSystemService(Service.VIBRATOR_SERVICE);
		vib.cancel();
	}

	/**
	 * Opens the avatar screen with the user's credentials; the Lua listener id travels as the
	 * extra luaFuncIdUpdateAvatar.
	 */
	public static void updateAvatar(JSONObject json) {
		AppLog.info("", "Tag->updateAvatar: " + json.optString("listener"));

		Intent intent = new Intent(gameActivity, AvatarActivity.class);
		intent.putExtra("isUpdateAvatar", true);
		intent.putExtra("optype", json.optString("type"));
		intent.putExtra("userID", json.optString("userId"));
		intent.putExtra("userToken", json.optString("userToken"));
		intent.putExtra("luaFuncIdUpdateAvatar", json.optString("listener"));

		gameActivity.startActivity(intent);
	}

	/**
	 * Each field is applied only when non-empty, so an empty value keeps the earlier setting. host
	 * goes to both LTRepository and the AppConfig URL base.
	 */
	private static void setHTTPPublicParams(JSONObject json) {
		String version = json.optString("version"); // 版本号
		String host = json.optString("host"); // 域名列表
		String domain = json.optString("domain"); // 活动域名

		if (!Tools.isEmpty(version)) {
			LTRepository.setVersion(version);
		}
		if (!Tools.isEmpty(host)) {
			LTRepository.setHost(host);
			AppConfig.getInstance().setURLBase(host);
		}
		if (!Tools.isEmpty(domain)) {
			AppConfig.getInstance().setUrlDomain(domain);
		}
	}

	/**
	 * Keeps Lua's screen-change callback in AppContext, releasing the previous one first.
	 */
	public static void registerScreenChangeListener(JSONObject json) {
		String previous = AppContext.getInstance().getScreenChangeCB();
		if (previous != null) {
			PSJNIHelper.releaseFunction(previous);
		}
		String listener = json.optString("listener");
		AppContext.getInstance().setScreenChangeCB(listener);
		PSJNIHelper.retainFunction(listener);
	}

	/**
	 * With no callback registered, listener is null and put with a null value leaves the key out,
	 * so only "status" is sent.
	 */
	public static void onScreenStateChange(String status) {
		String listener = AppContext.getInstance().getScreenChangeCB();
		JSONObject setdata = new JSONObject();
		try {
			setdata.put("listener", listener);
			setdata.put("status", status);

			PSJNIHelper.callLuaFunction(setdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the landscape web view with its right button shown; the Lua listener goes along as
	 * luaCallBackId.
	 */
	public static void openWebView(JSONObject json) {
		String url = json.optString("url");
		String title = json.optString("title");
		String listener = json.optString("listener");

		Intent webviewIntent = new Intent(gameActivity, WebViewActivity.class);
		webviewIntent.putExtra("url", url);
		webviewIntent.putExtra("title", title);
		webviewIntent.putExtra("single_top", false);
		webviewIntent.putExtra("isLandscape", true);
		webviewIntent.putExtra("luaCallBackId", listener);
		webviewIntent.putExtra("isShowRightBtn", true);

		gameActivity.startActivity(webviewIntent);
	}

	public static void openNPWebView(JSONObject json) {
		String url = json.optString("url");
		String listener = json.optString("listener");

		Intent intent = new Intent(gameActivity, NPWebViewActivity.class);
		intent.putExtra("luaCallBackId", listener);
		intent.putExtra("url", url);

		gameActivity.startActivity(intent);
	}

	public static void share(JSONObject json) {
	}

	/**
	 * Receivers come as one comma-separated string, so "a,b" becomes two entries, with no trimming
	 * of spaces. An empty string adds no recipients, and an empty filePath adds no attachment. An
	 * exception such as no app handling ACTION_SEND is only printed.
	 */
	public static void sendMail(JSONObject json) {
		try {
			String to = json.optString("receivers");

			String[] receivers = null;
			if (!to.equals("")) {
				receivers = to.split(",");
			}
			String title = json.optString("title");
			String text = json.optString("content");
			String attachmentFile = json.optString("filePath");

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			if (receivers != null) {
				emailIntent.putExtra(Intent.EXTRA_EMAIL, receivers);
			}
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			if (!attachmentFile.equals("")) {
				Uri uri = Uri.fromFile(new File(attachmentFile));
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}

			gameActivity.startActivity(emailIntent);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Ends the VM with status 0; systemExit instead kills the process by pid and uses exit status
	 * -1 only if that throws.
	 */
	public static void exitProgram() {
		Log.i("AppActivity", "exitProgram");
		System.exit(0);
	}

	public static void closeIME() {
		InputMethodManager imm = (InputMethodManager) gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(gameActivity.getCurrentFocus().getWindowToken(), 0);
	}

	public static void onExit() {
	}

	public static void systemExit() {
		AppLog.info("systemExit", "systemExit");
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			AppLog.info("systemExit", "systemExit->failed");
			e.printStackTrace();
			System.exit(-1);
		}

	}

	/**
	 * The session is written only when all three strings are non-null, with the state passed.
	 */
	public static void setTouristLogin(String userId, String userToken, String account, int state) {
		if (userId != null && userToken != null && account != null) {
			AppLog.info("setTouristLogin", "Tag->setTouristLogin success");
			UserSession session = AppContext.getInstance().getSession();
			session.setUserId(userId);
			session.setUserToken(userToken);
			session.setAccount(account);
			session.setState(state);
		}
	}

	/**
	 * Compares today's day-of-year with the one setDateDistance stored. For example, stored 45 and
	 * today 46 give "different". The Lua function id is released after the single call, so each id
	 * serves one query.
	 */
	public static void getDateDistance(int luaFunctionId) {
		int distance = AppContext.getInstance().getDayDistance();
		int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (nowDay - distance != 0)
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "different");
		else
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "same");
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
	}

	/**
	 * Marks today: stores today's day-of-year, which getDateDistance compares with.
	 */
	public static void setDateDistance() {
		int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		AppLog.info("distance", nowDay + "");
		AppContext.getInstance().setDayDistance(nowDay);
	}

	/**
	 * Returns an empty map for JSONObject.NULL; any other object is converted in depth by toMap.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		if (json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}

	/**
	 * Converts recursively: nested objects become maps and arrays become lists, while other
	 * values, JSONObject.NULL included, are kept as they are. For example, {"a":[1,{"b":2}]}
	 * becomes {a=[1, {b=2}]}.
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Keeps the array's order and is the mirror of toMap, so arrays nested at any depth are
	 * converted too.
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	public static void registerLocalPush(JSONObject json) {
	}

	public static void cancelAllLocalPush(JSONObject json) {
	}

	public static void cancelLocalPush(JSONObject json) {
	}

	/**
	 * Writes success as 1 or 0 from the installed-app check and sends the object's string form.
	 */
	public static void checkCanOpenApp(JSONObject setdata) {
		try {
			String packageName = setdata.optString("pkg");

			boolean ret = Tools.checkInstalledApp(gameActivity, packageName);
			setdata.put("success", ret ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PSJNIHelper.callLuaFunction(setdata.toString());
	}

	public static void copyToClipboard(JSONObject setdata) {
		try {
			String text = setdata.optString("text");
			// From Honeycomb on, text goes in as a labelled ClipData; older releases use the
			// text-only clipboard service. No reply goes to Lua.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cm = (ClipboardManager) gameActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("copied text", text);
				cm.setPrimaryClip(clipData);
			} else {
				@SuppressWarnings("deprecation")
				android.text.ClipboardManager cm = (android.text.ClipboardManager) gameActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
				cm.setText(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first clip item, coerced to text. An empty clipboard, or an item with no
	 * text, leaves "".
	 */
	public static void getClipboard(JSONObject setdata) {
		try {
			String text = "";
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cm = (ClipboardManager) gameActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData data = cm.getPrimaryClip();
				if (data != null) {
					ClipData.Item item = data.getItemAt(0);
					if (item != null) {
						CharSequence sequence = item.coerceToText(gameActivity);
						if (sequence != null) {
							text = sequence.toString();
						}
					}
				}
			} else {
				@SuppressWarnings("deprecation")
				android.text.ClipboardManager cm = (android.text.ClipboardManager) gameActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
				text = cm.getText().toString();
			}
			setdata.putOpt("text", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(setdata.toString());
	}

	/**
	 * Copies the image byte by byte into a folder under external storage, under a file name made
	 * from the current time in milliseconds. It then broadcasts a media-scanner request so the
	 * copy is indexed. On success, success becomes 1 and code becomes 0. An IOException is printed
	 * and those keys stay unset in the reply.
	 */
	public static void saveImageToAlbum(JSONObject setdata) {
		try {
			String path = setdata.optString("imagePath");
			int success = 0;
			int code = -1;
			if (path != null) {
				String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gamewin3";

				File dir = new File(folder);
				if (!dir.exists()) {
					// mkdir creates only this last folder level, under the storage root.
					dir.mkdir();
				}

				String fileName = System.currentTimeMillis() + ".jpg";
				File destFile = new File(dir, fileName);
				try (FileInputStream in = new FileInputStream(new File(path));
						FileOutputStream out = new FileOutputStream(destFile)) {
					byte[] b = new byte[1024];
					int len;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}
				}

				Uri uri = Uri.fromFile(destFile);
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				gameActivity.sendBroadcast(scanIntent);

				success = 1;
				code = 0;
			}

			setdata.put("success", success);
			setdata.put("code", code);

		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(setdata.toString());
	}

	/**
	 * Starts the named activity as a MAIN intent in a new task, but only when the package is
	 * installed; otherwise success is 0.
	 */
	public static void openApp(JSONObject setdata) {
		try {
			String packageName = setdata.optString("pkg");
			String className = setdata.optString("cls");
			boolean success = false;
			if (Tools.checkInstalledApp(gameActivity, packageName)) {
				Intent intent = new Intent();
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				intent.setAction("android.intent.action.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gameActivity.startActivity(intent);
				success = true;
			}

			setdata.put("success", success ? 1 : 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(setdata.toString());
	}

	/**
	 * The icon is written once as a PNG and reused on later calls. checkUpdatePath deletes this
	 * same file on first launch and after an upgrade, so the next call writes it again.
	 */
	public static void getAppIconPath(JSONObject setdata) {
		try {
			String path = gameActivity.getFilesDir().getAbsolutePath() + "/" + GameData.writableFolderName + "/cache/appicon.png";

			File file = new File(path);

			// The icon is decoded and written only when no cached file exists. The parent folders
			// are created first, since a cleanup by checkUpdatePath or a first run may have left
			// them missing.
			if (!file.exists()) {
				String packageName = gameActivity.getPackageName();
				Drawable icon = gameActivity.getPackageManager().getApplicationIcon(packageName);
				if (icon != null) {
					Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(path);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} else {
					// A null icon gives an empty iconPath instead of a path to a file that was
					// never written.
					path = "";
				}
			}

			setdata.put("iconPath", path);
		} catch (JSONException | NameNotFoundException | IOException e) {
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(setdata.toString());
	}

	/**
	 * Missing fields reach traceEvent as "", so revenue and orderId may be empty for events that
	 * carry neither.
	 */
	public static void pushDataCollectEvent(JSONObject setdata) {
		String eventName = setdata.optString("eventName");
		String eventString = setdata.optString("eventString");
		String revenue = setdata.optString("revenue");
		String orderId = setdata.optString("orderId");

		dataCollectionManager.traceEvent(eventName, eventString, revenue, orderId);
	}

	/**
	 * Lays a full-screen launch image over the game's frame layout. Returning early while one
	 * exists keeps at most one splash view.
	 */
	public static void showSplash() {
		if (splashView != null) {
			return;
		}
		splashView = new ImageView(gameActivity);
		splashView.setImageResource(R.drawable.launch_screen);
		splashView.setScaleType(ImageView.ScaleType.FIT_XY);
		splashView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		gameActivity.getmFrameLayout().addView(splashView);
	}

	/**
	 * Fades the splash from opaque to clear over 500 ms. setFillAfter holds it invisible until the
	 * end callback removes it. A view that already has an animation is fading out, so a second
	 * call returns instead of restarting the fade.
	 */
	public static void hiddenSplash() {
		if (splashView == null) {
			return;
		}

		if (splashView.getAnimation() != null) {
			return;
		}

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		splashView.startAnimation(alphaAnim);

		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the field after removal lets showSplash add a new splash later.
				gameActivity.getmFrameLayout().removeView(splashView);
				splashView = null;
			}
		});
	}
}
