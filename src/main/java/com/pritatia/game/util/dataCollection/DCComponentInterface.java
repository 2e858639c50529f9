/*
 * Contract each analytics back end implements: it is set up with an app id and then receives
 * login, payment and named-event reports.
 */
package com.pritatia.game.util.dataCollection;

import android.content.Context;

public interface DCComponentInterface {
	public void init(Context context, String appid);
	
	public void onLogin(String userId, String userName, String via);
	
	public void onPaySuccess(String orderID, String paymentType, int orderAmount, String currencyType, String extra);
	
	public void traceEvent(String eventName, String eventValue, String revenue, String orderId);
}
