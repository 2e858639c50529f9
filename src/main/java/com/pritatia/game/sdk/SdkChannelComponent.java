/*
 * Base channel component whose defaults report login and payment as supported, no visitor mode,
 * visitors unable to pay and no channel info, while init, onExit and the lifecycle hooks do
 * nothing.
 */
package com.pritatia.game.sdk;

import org.json.JSONObject;

public abstract class SdkChannelComponent implements ChannelComponent
{
	public SdkChannelComponent()
	{
		
	}
	
	public void init()
	{
		
	}
	
	public boolean isThirdLoginChannel()
	{
		return true;//默认支持登陆
	}
	
	public boolean isThirdVisitorCanPay()
	{
		return false;//默认游客不能支付
	}
	
	public boolean isThirdPayChannel()
	{
		return true;//默认支持支付
	}
	
	public boolean isThirdHaveVisitorMode()
	{
		return false;//默认渠道没有游客模式登陆
	}
	
	public String getChannelInfo()
	{
		return null;//默认没有渠道特有信息
	}
	
	public void onExit(JSONObject exitInfo)
	{
		
	}
	
	//监听系统回调
	public void onPause(){}
	public void onResume(){}
	public void onDestroy(){}
	public void onStop(){}
	
}
