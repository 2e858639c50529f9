package com.pritatia.game.sdk;

import org.json.JSONObject;

/**
 * Channel-specific behaviour. SdkManager forwards the lifecycle calls to it after the login and
 * pay components.
 */
public interface ChannelComponent
{
	/**
	 * 初始化
	 */
	public void init();
	
	
	/**
	 * 第三方渠道是否支持登陆
	 * @return true 支持
	 */
	boolean isThirdLoginChannel();
	
	/**
	 * 第三方渠道是否支持支付
	 * @return true 支持
	 */
	boolean isThirdPayChannel();
	
	/**
	 * 第三方渠道的游客是否可以支付
	 * @return true 支持
	 */
	boolean isThirdVisitorCanPay();
	
	/**
	 * 渠道是否有游客模式
	 * @return true 支持
	 */
	boolean isThirdHaveVisitorMode();
	
	/**
	 * 获取渠道信息
	 */
	public String getChannelInfo();
	 
	/**
	 * 退出游戏
	 */
	public void onExit(JSONObject exitInfo);
	
	
	//监听系统回调
	public void onResume();
	public void onPause();
	public void onDestroy();
	public void onStop();
	
	
}
