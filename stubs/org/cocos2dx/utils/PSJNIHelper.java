/*
 * Stand-in for the engine's JNI helper that hands JSON answers to Lua functions (the Lua engine
 * is not part of this project). Each call is logged with the tag "PSJNIHelper"; that log is what
 * reached Lua.
 */
package org.cocos2dx.utils;

import android.util.Log;

import org.json.JSONObject;

public class PSJNIHelper {
	private static final String TAG = "PSJNIHelper";

	public static void callLuaFunction(JSONObject json) {
		callLuaFunction(json.toString());
	}

	public static void callLuaFunction(String json) {
		Log.i(TAG, "callLuaFunction " + json);
	}

	public static void retainFunction(String listener) {
		Log.i(TAG, "retainFunction " + listener);
	}

	public static void releaseFunction(String listener) {
		Log.i(TAG, "releaseFunction " + listener);
	}
}
