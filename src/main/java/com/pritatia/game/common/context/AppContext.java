/*
 * A lazily created singleton that needs init with a Context before getContext, getDeviceInfo or
 * the day-distance methods are used, since all of them read that context. init also makes a new
 * session and clears screenChangeCB, so calling it again starts fresh. Only the day distance is
 * stored in the private app_context preferences and survives a restart. Everything else lasts only
 * as long as the process.
 */
package com.pritatia.game.common.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritatia.game.common.types.UserSession;

/**
 * Process-wide state: the application context, device facts, the user session and the settings
 * Lua leaves here.
 */
public class AppContext {
	private static final String PREFS_NAME = "app_context";
	private static final String KEY_DAY_DISTANCE = "day_distance";

	private static AppContext instance;

	private Context context;
	private DeviceInfo deviceInfo;
	private UserSession session = new UserSession();
	private String screenChangeCB;

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		this.deviceInfo = new DeviceInfo(context);
		this.session = new UserSession();
		this.screenChangeCB = null;
	}

	public Context getContext() {
		return context;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public UserSession getSession() {
		return session;
	}

	public AppConfig getAppConfig() {
		return AppConfig.getInstance();
	}

	public String getScreenChangeCB() {
		return screenChangeCB;
	}

	public void setScreenChangeCB(String screenChangeCB) {
		this.screenChangeCB = screenChangeCB;
	}

	public int getDayDistance() {
		// 0 until a value has been stored.
		return getPreferences().getInt(KEY_DAY_DISTANCE, 0);
	}

	public void setDayDistance(int dayDistance) {
		getPreferences().edit().putInt(KEY_DAY_DISTANCE, dayDistance).commit();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
