/*
 * Times one reachability check of a host on a background thread and hands the result to Lua on the
 * main thread. doInBackground builds the JSON and onPostExecute passes it to
 * PSJNIHelper.callLuaFunction. Pass the host as the first execute argument.
 */
package com.pritatia.LDNetDiagnoService;

import android.os.AsyncTask;

import java.net.InetAddress;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times one reachability check of a host and answers the Lua listener with
 * {"listener", "host", "success": 1|0, "time": ms}.
 */
public class PingTask extends AsyncTask<String, Void, JSONObject> {
	private static final int TIMEOUT = 3000;

	private final String listener;

	public PingTask(String listener) {
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... hosts) {
		String host = hosts[0];
		boolean success = false;
		long start = System.currentTimeMillis();
		try {
			// An unknown host or an I/O error is only printed. success then stays false and time
			// still covers the failed attempt, so a 3 s timeout reports 0 with about 3000 ms.
			success = InetAddress.getByName(host).isReachable(TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long time = System.currentTimeMillis() - start;

		JSONObject json = new JSONObject();
		try {
			json.put("listener", listener);
			json.put("host", host);
			json.put("success", success ? 1 : 0);
			json.put("time", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		PSJNIHelper.callLuaFunction(json);
	}
}
