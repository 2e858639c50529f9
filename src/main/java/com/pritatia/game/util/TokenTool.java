/*
 * Builds random numeric passwords and encrypts a key-value table with them. genEncryptedData turns
 * the table into a URL-encoded query string, encrypts its UTF-8 bytes with DESede under a key
 * derived from Constants.ecodeStr and the password, and returns Base64 text. It returns null when
 * those bytes can't be produced.
 */
package com.pritatia.game.util;

import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.security.Security;
import com.pritatia.game.common.types.Constants;
import com.pritatia.game.common.util.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * Token生成及密码相关逻辑
 * 
 * 
 */
public class TokenTool {
	private static String TAG = TokenTool.class.getName();

	/**
	 * 随机9到18位数值密码
	 */
	public static String genToken() {
		Random r = new SecureRandom();
		int sz = 9 + r.nextInt(10);
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < sz; i++) {
			// Each step appends one digit from 0 to 9, so the result can start with zero and must
			// stay a string.
			password.append(r.nextInt(10));
		}
		return password.toString();
	}

	/**
	 * 加密数据
	 */
	public static String genEncryptedData(Hashtable<String, String> args, String password) {
		byte[] data = getData(args);
		if (data != null) {
			byte[] mbuf = Security.encrypt(data, Security.genCroptyKey(Constants.ecodeStr, password), "DESede");
			return Base64.encodeBase64String(mbuf);
		}
		return null;
	}

	private static byte[] getData(Hashtable<String, String> args) {
		byte[] ret = null;
		StringBuffer mParams = new StringBuffer();
		// Pairs follow the Hashtable's own enumeration order, so the order of pairs in the string
		// is not set by the caller.
		Enumeration<String> keys = args.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (key != null) {
				String value = args.get(key);
				mParams.append(key).append('=');
				try {
					mParams.append(URLEncoder.encode(value, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					mParams.append("");
				}
				mParams.append('&');
			}
		}
		// Drops the trailing '&'; for example, {a: "x y"} becomes "a=x+y". An empty table yields
		// an empty string and zero bytes.
		if (mParams.length() > 1) {
			mParams.deleteCharAt(mParams.length() - 1);
		}
		try {
			String data = mParams.toString();
			ret = data.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			AppLog.debug(TAG, "encoding is unsupported. ", e);
		}
		return ret;
	}
	
}
