/*
 * Static hub that holds the activity plus one channel, login and pay component, and forwards each
 * script-facing call to the matching component. initSdk must run before anything else, because the
 * forwarding methods dereference the component fields directly. Lifecycle calls fan out to all
 * three components in the order login, pay, channel, while onActivityResult goes only to the login
 * component.
 */
package com.pritatia.game.sdk;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class SdkManager
{

	/**
	 * All null until initSdk assigns them.
	 */
	static private ChannelComponent channelComponent = null;
	static private LoginComponent   loginComponent   = null;
	static private PayComponent     payComponent     = null;
	static private Cocos2dxActivity context          = null;
	/**
	 * The sdkChannelName given to initSdk, returned by getChannelName.
	 */
	static private String           mChannel         = null;
	static private String           mSdkPayVersion = null;
	
	public static ChannelComponent getChannelComponent()
	{
		return channelComponent;
	}

	public static LoginComponent getLoginComponent()
	{
		return loginComponent;
	}

	public static PayComponent getPayComponent()
	{
		return payComponent;
	}

	public static String getChannelName()
	{
		return mChannel;
	}

	public static Cocos2dxActivity getContext()
	{
		return context;
	}

	/**
	 * login, pay and channel must be non-null, since init is called on each; every field is
	 * assigned before any init runs, so a component can already use getContext inside its init.
	 */
	public static void initSdk( Cocos2dxActivity con,
						 ChannelComponent channel,
						 LoginComponent login, 
						 PayComponent pay, 
						 String sdkChannelName )
	{

		context          = con;
		channelComponent = channel;
		loginComponent   = login;
		payComponent     = pay;
		mChannel         = sdkChannelName;
		
		// Components initialise in the order login, pay, channel.
		loginComponent.init();
		payComponent.init();
		channelComponent.init();

	}

	public static boolean isThirdLoginChannel()
	{
		return channelComponent.isThirdLoginChannel();
	}

	public static boolean isThirdPayChannel()
	{
		return channelComponent.isThirdPayChannel();
	}

	public static boolean isThirdVisitorCanPay()
	{
		return channelComponent.isThirdVisitorCanPay();
	}

	public static boolean isThirdHaveVisitorMode()
	{
		return channelComponent.isThirdHaveVisitorMode();
	}

	public static void registerLoginListener(JSONObject info)
	{
		// Each call replaces the previous listener; the base SdkLoginComponent releases the old
		// one first.
		loginComponent.registerLoginListener(info);
	}
	
	public static void registerLogoutListener(JSONObject info)
	{
		loginComponent.registerLogoutListener(info);
	}
	
	public static void registerGlobalPayListener(JSONObject info)
	{
		payComponent.registerGlobalPayListener(info);
	}

	public static void autoLogin(JSONObject info)
	{
		loginComponent.autoLogin(info);
	}

	public static void login(JSONObject info)
	{
		loginComponent.login(info);
	}

	public static void logout(JSONObject info)
	{
		loginComponent.logout(info);
	}
	public static void logoutFinishedNotify( JSONObject info )
	{
		loginComponent.logoutFinishedNotify(info);
	}
	
	public static void openBind(JSONObject info)
	{
		loginComponent.openBind(info);
	}
	
	public static void loginSuccessNotify(JSONObject info )
	{
		loginComponent.loginSuccessNotify(info);
	}

	public static void loginFailNotify(JSONObject info )
	{
		loginComponent.loginFailNotify(info);
	}
	
	
	public static void registerAllProduct( JSONObject info )
	{
		payComponent.registerAllProduct(info);
	}
	public static void openPay(JSONObject info)
	{
		payComponent.openPay(info);
	}

	public static void paySuccessNotify( JSONObject info )
	{
		payComponent.paySuccessNotify(info);
	}

	public static void payFailNotify( JSONObject info )
	{
		payComponent.payFailNotify(info);
	}
	
	
	public static void onExit(JSONObject info)
	{
		channelComponent.onExit(info);
	}
	

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		loginComponent.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onResume()
	{
		loginComponent.onResume();
		payComponent.onResume();
		channelComponent.onResume();
	}

	public static void onPause()
	{
		loginComponent.onPause();
		payComponent.onPause();
		channelComponent.onPause();
	}

	public static void onDestroy()
	{
		loginComponent.onDestroy();
		payComponent.onDestroy();
		channelComponent.onDestroy();
	}

	public static void onStop()
	{
		loginComponent.onStop();
		payComponent.onStop();
		channelComponent.onStop();
	}

	public static String GetPaySDKVersion()
	{
		// Set only through SetPaySDKVersion; initSdk leaves it null.
		return mSdkPayVersion;
	}
	public static void SetPaySDKVersion(String version)
	{
		mSdkPayVersion = version;
	}
	public static String getChannelInfo(){
		// With the SdkChannelComponent default this returns null.
		return channelComponent.getChannelInfo();
	}
}
