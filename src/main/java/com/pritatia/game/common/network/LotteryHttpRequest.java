/*
 * A plain mutable holder that is filled before sending: url, an optional body, and the charset
 * name, which stays utf-8 unless set. appendHeader has no setter, so it stays null.
 */
package com.pritatia.game.common.network;

import java.util.Map;

/**
 * One request for HttpEngine: a POST when data is set, else a GET.
 */
public class LotteryHttpRequest {
	private String url;
	private byte[] data;
	private String encode = "utf-8";
	private Map<String, String> appendHeader;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	/** Extra headers for this request; null when none. */
	public Map<String, String> getAppendHeader() {
		return appendHeader;
	}
}
