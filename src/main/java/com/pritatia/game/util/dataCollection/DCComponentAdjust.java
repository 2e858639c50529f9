/*
 * Data collection through Adjust. init starts the SDK in production mode with the given app token,
 * traceEvent sends events, and the login and payment hooks do nothing.
 */
package com.pritatia.game.util.dataCollection;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class DCComponentAdjust implements DCComponentInterface {

	@Override
	public void init(Context context, String appid) {
		AdjustConfig config = new AdjustConfig(context, appid, AdjustConfig.ENVIRONMENT_PRODUCTION);
		Adjust.onCreate(config);
	}

	@Override
	public void onLogin(String userId, String userName, String via) {
	}

	@Override
	public void onPaySuccess(String orderID, String paymentType, int orderAmount, String currencyType, String extra) {
	}

	/**
	 * eventName is the Adjust event token and eventValue goes as the callback parameter "value";
	 * revenue counts in CNY when it is a number.
	 */
	@Override
	public void traceEvent(String eventName, String eventValue, String revenue, String orderId) {
		AdjustEvent event = new AdjustEvent(eventName);
		event.addCallbackParameter("value", eventValue);
		try {
			// A null or non-numeric revenue throws, and the empty catch then sends the event
			// without revenue.
			event.setRevenue(Double.parseDouble(revenue), "CNY");
		} catch (Exception e) {
		}
		event.setOrderId(orderId);
		Adjust.trackEvent(event);
	}
}
