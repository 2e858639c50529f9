/*
 * The payment contract that each channel implements: init, then JSON-driven calls to register
 * listeners and products, open a payment and report its outcome, plus lifecycle events.
 */
package com.pritatia.game.sdk;

import org.json.JSONObject;

/**
 * The channel's payment, as SdkManager calls it.
 */
public interface PayComponent
{
	public void init();

	public void registerGlobalPayListener(JSONObject info);
	public void registerAllProduct(JSONObject info);
	public void openPay(JSONObject info);
	public void paySuccessNotify(JSONObject info);
	public void payFailNotify(JSONObject info);

	//监听系统回调
	public void onResume();
	public void onPause();
	public void onDestroy();
	public void onStop();
}
