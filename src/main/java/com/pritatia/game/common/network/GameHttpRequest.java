/*
 * Holds a base URL and a relative URL and sends them as one absolute URL through GameHttpClient,
 * by GET with request or by POST with requestByPost, with or without parameters. The relative URL
 * also serves as the request ID that names the test-mode response file.
 */
package com.pritatia.game.common.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.context.AppConfig;

public class GameHttpRequest {
	protected String baseUrl;
	protected String relativeUrl;

	/**
	 * Both URLs stay null here, and string concatenation would then put "null" into the address.
	 * They must be filled in first, through setRelativeUrl or by a subclass.
	 */
	public GameHttpRequest() {

	}

	public GameHttpRequest(String relativeUrl) {
		this.relativeUrl = relativeUrl;
		// The base URL is read from the AppConfig singleton once, at construction, so later
		// changes there do not affect this object.
		this.baseUrl = AppConfig.getInstance().getURLBase();
	}
	
	public GameHttpRequest(String baseUrl, String relativeUrl) {
		this.relativeUrl = relativeUrl;
		this.baseUrl = baseUrl;
	}

	public void request(AsyncHttpResponseHandler responseHandler) {
		GameHttpClient.get(relativeUrl, getCircleAbsoluteUrl(relativeUrl),
				null, responseHandler);
	}

	public void request(RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		GameHttpClient.get(relativeUrl,
				getCircleAbsoluteUrl(relativeUrl), params, responseHandler);
	}
	
	public void requestByPost(AsyncHttpResponseHandler responseHandler) {
		GameHttpClient.post(relativeUrl,
				getCircleAbsoluteUrl(relativeUrl), null, responseHandler);
	}
	
	public void requestByPost(RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		GameHttpClient.post(relativeUrl,
				getCircleAbsoluteUrl(relativeUrl), params, responseHandler);
	}
	
	
	protected String getCircleAbsoluteUrl(String relativeUrl){
		return baseUrl + relativeUrl;
	}
	

	public String getRelativeUrl() {
		return relativeUrl;
	}

	public void setRelativeUrl(String relativeUrl) {
		this.relativeUrl = relativeUrl;
	}

}
