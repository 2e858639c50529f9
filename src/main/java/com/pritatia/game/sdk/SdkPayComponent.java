/*
 * Base pay component that reports payment results to script by building a JSONObject with a
 * "listener" key and passing it to PSJNIHelper.callLuaFunction. onPaySuccess and onPayFail take
 * the listener name on each call, while onGlobalPaySuccess uses the single listener kept by
 * registerGlobalPayListener. init, openPay and the lifecycle hooks do nothing here.
 */
package com.pritatia.game.sdk;

import java.util.Map;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkPayComponent implements PayComponent
{

	protected String globalPayListener = null;

	public SdkPayComponent()
	{
	}
	
	public void init()
	{
		
	}
	
	public void registerAllProduct(JSONObject info)
	{
		
	}
	
	public void openPay(JSONObject info)
	{
		
	}
	
	public void paySuccessNotify(JSONObject info)
	{
		String userId = info.optString("userId");
		String orderId = info.optString("orderId");
		int amount = info.optInt("amount");
		String currencyType = info.optString("currencyType");
		String payType = info.optString("payType");
		
		
	}
	
	protected void onPaySuccess(String listener)
	{
		onPaySuccess(listener,null);
	}
	
	/**
	 * Entries in values are written after isSuccess and listener, so a same-named entry overrides
	 * them.
	 */
	protected void onPaySuccess(String listener ,Map<String, String> values)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.putOpt("isSuccess", 1);
			info.putOpt("listener", listener);
			if ( values != null )
			{
				for ( Map.Entry<String, String> entry:values.entrySet() )
				{
					info.putOpt(entry.getKey(), entry.getValue());
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(info);
	}
	
	/**
	 * A plain failure sends only the listener; isCancel 1 is added only for cancellation, and
	 * neither case sets isSuccess.
	 */
	protected void onPayFail(String listener ,boolean isCancel)
	{
		JSONObject info = new JSONObject();
		try
		{
			if ( isCancel )
			{
				info.putOpt("isCancel", 1);
			}
			info.putOpt("listener", listener);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(info);
	}
	
	
	public void payFailNotify(JSONObject info)
	{
		
	}

	public void onResume()
	{
		
	}

	
	public void onPause()
	{
		
	}
	
	public void onDestroy()
	{
		
	}
	
	public void onStop()
	{
		
	}

	@Override
	public void registerGlobalPayListener(JSONObject info)
	{
		// The previous global listener is released before the new one is retained; a missing
		// "listener" key gives an empty string.
		if ( globalPayListener != null )
		{
			PSJNIHelper.releaseFunction(globalPayListener);
			globalPayListener = null;
		}
		
		globalPayListener = info.optString("listener");
		PSJNIHelper.retainFunction(globalPayListener);
		
	}
	protected void onGlobalPaySuccess(Map<String, String> values)
	{
		JSONObject info = new JSONObject();
		try
		{
			info.putOpt("isSuccess", 1);
			// If no global listener was registered, putOpt leaves this key out.
			info.putOpt("listener", globalPayListener);
			if ( values != null )
			{
				for ( Map.Entry<String, String> entry:values.entrySet() )
				{
					info.putOpt(entry.getKey(), entry.getValue());
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		PSJNIHelper.callLuaFunction(info);
	}
}
