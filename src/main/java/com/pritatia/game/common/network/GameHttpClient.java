/*
 * Sends GET and POST requests through one shared asynchronous HTTP client. Before each call it
 * resets the client's user agent, timeouts and Host header, and appends common query parameters
 * for version, channel, mobile type and device id. When isTesting is true, a request is answered
 * from a file on external storage named by its request ID, and if that file cannot be read the
 * request goes to the network instead. getBytes reads such a file fully into memory.
 */
package com.pritatia.game.common.network;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GameHttpClient {

	/**
	 * Every request uses this client. setUAandTimeOut changes it before each call, so its settings
	 * are whatever the latest request set.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final String PARAM_VER = "ver";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_SUB_MOBILETYPE = "subMobileType";
	private static final String PARAM_API_LEVEL = "apiLevel";
	private static final String PARAM_API_VER = "apiVer";
	@SuppressWarnings("unused")
	private static final String PARAM_PRODUCT = "product";
	
	/*the flag of HttpTest,if true that return local data*/
	private static boolean isTesting = false;

	public static void get(String requestID, String urlString,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		setUAandTimeOut();
		urlString = addDefaultParam(urlString);
		if (params != null) {
			Log.i("GameHttpClient", "Tag-> " + urlString + params);
		} else {
			Log.i("GameHttpClient", "Tag-> " + urlString);
		}
		// In test mode the file's bytes are delivered as a success with status 100 and no headers.
		// Any exception, such as a missing file, sends the real request instead.
		if (isTesting) {
			String url = Environment.getExternalStorageDirectory()
					+ File.separator + "ntes_lottery" + File.separator
					+ requestID;
			try {
				responseHandler.sendSuccessMessage(100, null,
						GameHttpClient.getBytes(new FileInputStream(url)));
			} catch (Exception e) {
				e.printStackTrace();
				client.get(urlString, params, responseHandler);
			}
		} else {
			client.get(urlString, params, responseHandler);
		}
	}

	public static void post(String requestID, String urlString,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		setUAandTimeOut();
		urlString = addDefaultParam(urlString);
		if (params != null) {
			Log.i("GameHttpClient", "Tag-> " + urlString + params);
		} else {
			Log.i("GameHttpClient", "Tag-> " + urlString);
		}
	    if( isTesting )
		{
			String url = Environment.getExternalStorageDirectory()+File.separator+"ntes_lottery"+File.separator+requestID; 
			try{
				responseHandler.sendSuccessMessage(100, null,getBytes(new FileInputStream(url)));
			}catch(Exception e)
			{
				e.printStackTrace();
				client.post(urlString, params, responseHandler);
			}
		}
		else
		{
			client.post(urlString, params, responseHandler);
		}

		
	}
	
	private static void setUAandTimeOut() {
		// API 14以下每次请求重新创建客户端
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Below API 14 a fresh client replaces the shared one for each request, so headers and
			// settings from earlier requests are dropped there.
			client = new AsyncHttpClient();
		}

		if (!TextUtils.isEmpty(LTRepository.getUserAgent())) {
			client.setUserAgent(LTRepository.getUserAgent());
		}
		// 设置重试和超时，重试的次数是0次，不重试
		client.setMaxRetriesAndTimeout(0, 0);
		// 60000 ms gives a 60-second timeout, set after retries have been turned off.
		client.setTimeout(60000);
		// Host请求头设置为AppConfig.getInstance().getUrlDomain()
		client.addHeader("Host", AppConfig.getInstance().getUrlDomain());
		
	}
	
	private static String addDefaultParam(String urlString) {
		if (urlString.indexOf("?") < 0) {
			urlString = urlString + "?";
		} else {
			urlString = urlString + "&";
		}

		// This '&' is added in both branches, so the query always holds an empty pair just before
		// ver.
		urlString += "&";
		urlString += PARAM_VER + "=" + LTRepository.getVersion() + "&";
		urlString += PARAM_CHANNEL + "=" + LTRepository.getChannel() + "&";
		urlString += PARAM_SUB_MOBILETYPE + "=" + "1" + "&";

		DeviceInfo deviceInfo = AppContext.getInstance().getDeviceInfo();
		if (!TextUtils.isEmpty(deviceInfo.getDeviceId()))
			urlString += "deviceId" + "="
					+ deviceInfo.getDeviceId() + "&";

		return urlString;
	}
	
	/**
	 * Reads until the end of the stream, up to 1,024,000 bytes per read, copying each read into
	 * its own array and joining them at the end. An empty stream gives null, not an empty array,
	 * and the stream is not closed here.
	 */
	public static byte[] getBytes(InputStream in) throws Exception {
		Collection<byte[]> chunks = new ArrayList<byte[]>();
		byte[] buffer = new byte[1024000];
		int len = 0;
		int allLen = 0;
		while (true) {
			len = in.read(buffer);
			if (len == -1) {
				break;
			}
			// This branch is reached only for a zero-length read, which is skipped.
			if (len <= 0) {
				continue;
			}
			byte[] chunk = new byte[len];
			System.arraycopy(buffer, 0, chunk, 0, len);
			chunks.add(chunk);
			allLen += chunk.length;
		}

		byte[] all = null;

		if (allLen > 0) {
			ByteArrayOutputStream out = null;
			try {
				// The output stream is presized to the total length, so the joins need no
				// regrowth.
				out = new ByteArrayOutputStream(allLen);
				Iterator<byte[]> chunkIterator = chunks.iterator();
				while (chunkIterator.hasNext()) {
					byte[] chunk = chunkIterator.next();
					out.write(chunk);
				}
				all = out.toByteArray();
			} finally {
				if (out != null) {
					out.close();
				}
			}

		}
		return all;
	}
}
