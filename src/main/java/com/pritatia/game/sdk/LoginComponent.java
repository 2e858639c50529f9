/*
 * The sign-in contract that each channel implements: init first, then JSON-driven calls for
 * listeners, login, logout, binding and result notices, plus forwarded activity results and
 * lifecycle events.
 */
package com.pritatia.game.sdk;

import android.content.Intent;

import org.json.JSONObject;

/**
 * The channel's sign-in, as SdkManager calls it.
 */
public interface LoginComponent
{
	public void init();

	public void registerLoginListener(JSONObject info);
	public void registerLogoutListener(JSONObject info);

	public void autoLogin(JSONObject info);
	public void login(JSONObject info);
	public void logout(JSONObject info);
	public void logoutFinishedNotify(JSONObject info);
	public void openBind(JSONObject info);
	public void loginSuccessNotify(JSONObject info);
	public void loginFailNotify(JSONObject info);

	/**
	 * Receives activity results that the game activity passes on, so a sign-in screen opened for a
	 * result can report back.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	//监听系统回调
	public void onResume();
	public void onPause();
	public void onDestroy();
	public void onStop();
}
