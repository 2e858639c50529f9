/*
 * Stand-in for Xiaomi's game-center SDK (sign-in, billing and exit dialog), which this machine
 * can't have. Every call is logged with the tag "MiCommplatform" and answers its listener later on
 * the main thread, as the SDK does. Sign-in fails unless a test has set a code and an account, a
 * payment answers unpaid (-18003) unless a test has set another code, the exit dialog answers
 * that the player confirmed (10001) and Init answers 0.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	public static final int LOGIN_FAILED = -102;
	public static final int PAY_UNPAID = -18003;
	public static final int EXIT_CONFIRMED = 10001;

	private static MiCommplatform sInstance = new MiCommplatform();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int loginCode = LOGIN_FAILED;
	private MiAccountInfo account = null;
	private int payCode = PAY_UNPAID;

	public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
		// A new instance on each Init drops codes set by setLoginResult or setPayResult, so tests
		// set them after Init.
		sInstance = new MiCommplatform();
		Log.i(TAG, "Init " + appInfo);
		sInstance.handler.post(new Runnable() {
			@Override
			public void run() {
				// onMiSplashEnd is never called here, while the SDK calls it when its splash
				// screen ends.
				listener.finishInitProcess(new ArrayList<String>(), 0);
			}
		});
	}

	public static MiCommplatform getInstance() {
		return sInstance;
	}

	/** For tests only: the answer of the next sign-ins. */
	public void setLoginResult(int code, MiAccountInfo account) {
		this.loginCode = code;
		this.account = account;
	}

	/** For tests only: the answer of the next payments. */
	public void setPayResult(int code) {
		this.payCode = code;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		Log.i(TAG, "miLogin");
		final int code = loginCode;
		final MiAccountInfo info = account;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishLoginProcess(code, info);
			}
		});
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay " + buyInfo);
		final int code = payCode;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}

	public void miAppExit(Activity activity, final OnExitListner listener) {
		Log.i(TAG, "miAppExit");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onExit(EXIT_CONFIRMED);
			}
		});
	}
}
