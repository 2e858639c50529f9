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
	 * eventName is the Adjust event token, eventValue goes as the callback parameter "value",
	 * eventCurrency is the revenue in CNY when it is a number, and eventToken is the order id.
	 */
	@Override
	public void traceEvent(String eventName, String eventValue, String eventCurrency, String eventToken) {
		AdjustEvent event = new AdjustEvent(eventName);
		event.addCallbackParameter("value", eventValue);
		try {
			event.setRevenue(Double.parseDouble(eventCurrency), "CNY");
		} catch (Exception e) {
		}
		event.setOrderId(eventToken);
		Adjust.trackEvent(event);
	}
}
