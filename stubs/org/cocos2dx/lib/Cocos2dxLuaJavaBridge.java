/*
 * Stand-in for the cocos2d-x Lua bridge (the Lua engine is not part of this project). Each call
 * is logged with the tag "Cocos2dxLuaJavaBridge"; that log is what reached Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	/**
	 * Only logs and returns 0; the engine calls into Lua natively.
	 */
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
		return 0;
	}

	public static void dongnanxibei(int customerId) {
		Log.i(TAG, "dongnanxibei " + customerId);
	}
}
