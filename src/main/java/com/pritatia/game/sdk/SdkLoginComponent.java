/*
 * Base login component that keeps the script-side callback names registered through
 * registerLoginListener and registerLogoutListener. It reports SDK outcomes by building a
 * JSONObject whose "listener" key names the callback and passing it to
 * PSJNIHelper.callLuaFunction. Subclasses override login and the other hooks and call
 * onLoginSuccess, onLoginFail, onLoginCancel or onLogout when their SDK finishes; each of these
 * clears isLogining. Unless overridden, autoLogin falls back to login and logout to onLogout.
 */
package com.pritatia.game.sdk;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.Map;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoginComponent implements LoginComponent
{
	/**
	 * This class only ever sets it to false.
	 */
	protected boolean isLogining = false;

	/**
	 * 登陆回调
	 */
	protected String loginCallback    = null;
	protected String logoutCallback   = null;

	public SdkLoginComponent()
	{
		
	}

	public void init()
	{
		
	}

	public void registerLoginListener(JSONObject info)
	{
		// An earlier name is released before the new one is retained, so replacing the listener
		// keeps retain and release calls paired.
		if ( loginCallback != null )
		{
			PSJNIHelper.releaseFunction(loginCallback);
			loginCallback = null;
		}
		
		// A missing "listener" key yields an empty string from optString, which is still stored
		// and retained.
		loginCallback = info.optString("listener");
		PSJNIHelper.retainFunction(loginCallback);
	}

	public void registerLogoutListener(JSONObject info)
	{
		if ( logoutCallback != null )
		{
			PSJNIHelper.releaseFunction(logoutCallback);
			logoutCallback = null;
		}
		logoutCallback = info.optString("listener");
		PSJNIHelper.retainFunction(logoutCallback);
	}

	public void autoLogin(JSONObject info)
	{
		login(info);
	}

	public void login(JSONObject info) 
	{
		
	}

	public void logout(JSONObject info)
	{
		onLogout();
	}

	public void logoutFinishedNotify(JSONObject info)
	{

	}

	public void openBind(JSONObject info) 
	{
	}


	public void loginSuccessNotify(JSONObject info)
	{

	}

	public void loginFailNotify(JSONObject info)
	{

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	public void onLoginSuccess(String sdkUid, String sdkToken)
	{
		onLoginSuccess(sdkUid, sdkToken, null);
	}
	public void onLoginSuccess(String sdkUid, String sdkToken, Map<String, String> values)
	{
		onLoginSuccess(sdkUid, sdkToken, values, null);
	}
	/**
	 * putOpt skips null values, so with no login listener registered the payload carries no
	 * "listener" key.
	 */
	public void onLoginSuccess(String sdkUid, String sdkToken, Map<String, String> values, JSONObject payInfos)
	{

		isLogining = false;

		JSONObject info = new JSONObject();
		try
		{
			info.putOpt("listener",loginCallback);
			info.putOpt("isSuccess", 1);
			info.putOpt("sdkUid", sdkUid);
			info.putOpt("sdkToken", sdkToken);
			
			// loginType comes from the app manifest's SDK_TYPE meta-data; an exception here skips
			// it and every key after it, but the partial info is still sent below.
			PackageManager packageManager = SdkManager.getContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(SdkManager.getContext().getPackageName(), PackageManager.GET_META_DATA);
			String name = applicationInfo.metaData.get("SDK_TYPE").toString();
			info.putOpt("loginType",name);
			if ( values != null )
			{
				// Extra values are written after the fixed keys, so an entry named "sdkUid"
				// replaces the one set above.
				for ( Map.Entry<String, String> entry:values.entrySet() )
				{
					info.putOpt(entry.getKey(), entry.getValue());
				}
			}
			if ( payInfos != null)
			{
				info.putOpt("payInfos",payInfos);
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		PSJNIHelper.callLuaFunction(info);
	}

	public void onLoginFail( final String errMsg )
	{

		isLogining = false;

		SdkManager.getContext().runOnUiThread(new Runnable()  
		{
			@Override
			public void run()
			{
				if ( errMsg == null || errMsg.length() <= 0 )
				{
					Toast.makeText(SdkManager.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(SdkManager.getContext(), errMsg, Toast.LENGTH_SHORT).show();
				}

			}
		});		

		JSONObject info = new JSONObject();
		try
		{
			// The error text only reaches the toast; the script sees just isSuccess 0.
			info.putOpt("isSuccess", 0);
			info.putOpt("listener",loginCallback);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		PSJNIHelper.callLuaFunction(info);
	}


	public void onLoginCancel()
	{

		isLogining = false;

		JSONObject info = new JSONObject();
		try
		{
			// Cancel sets isCancel and no isSuccess key, which lets the script tell it apart from
			// failure.
			info.putOpt("isCancel", 1);
			info.putOpt("listener",loginCallback);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		PSJNIHelper.callLuaFunction(info);
	}

	public void onLogout()
	{
		isLogining = false;
		// With no logout listener registered, nothing is sent.
		if ( logoutCallback != null )
		{
			try
			{
				JSONObject info = new JSONObject();
				info.putOpt("isSuccess", 1);
				info.putOpt("listener", logoutCallback);
				PSJNIHelper.callLuaFunction(info);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() 
	{

	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public void onStop()
	{

	}
}
