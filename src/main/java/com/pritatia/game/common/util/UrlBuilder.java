/*
 * Collects query parameters and joins them into a "key=value&key=value" string with URLEncoder,
 * returned as bytes by getData or appended to a command by getTestUrl. getFullUrl separately joins
 * the base URL and the API path. Parameters live in a Hashtable, so pairs come out in its
 * enumeration order, not in the order they were added. BuildUrlESCBuf is a standalone
 * percent-escaper that the other methods here do not call.
 */
package com.pritatia.game.common.util;

import android.util.Log;

import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.context.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class UrlBuilder
{
	public static final String TAG = UrlBuilder.class.getName();
	/**
	 * Hex digits indexed by value, so HEX.substring(12, 13) is "C".
	 */
	private String HEX = "0123456789ABCDEF";

	String url;
	String path;
	// 记录所有参数列表
	private Hashtable<String, String> values;

	public UrlBuilder(String baseurl, String apiurl)
	{
		url = baseurl;
		path = apiurl;
		values = new Hashtable<String, String>();
	}

	public String getFullUrl()
	{
		if (Tools.isEmpty(path))
			return url;
		if (url.endsWith("/"))
			return url + path;
		return url + "/" + path;
	}

	public void addParam(String paramName, String paramValue)
	{
		// Hashtable rejects null keys and values, so such pairs are skipped here; a repeated name
		// replaces the earlier value.
		if (paramName == null || paramValue == null)
			return;
		values.put(paramName, paramValue);
	}

	public byte[] getData(String encoding)
	{
		StringBuffer sbuf = new StringBuffer();
		Enumeration<String> names = values.keys();
		while (names.hasMoreElements())
		{
			String key = names.nextElement();
			if (key != null)
			{
				String val = values.get(key);
				sbuf.append(key);
				sbuf.append('=');
				try
				{
					// URLEncoder turns spaces into '+', so "a b" becomes "a+b"; an unsupported
					// encoding leaves the pair as "key=".
					sbuf.append(URLEncoder.encode(val, encoding));
				} catch (UnsupportedEncodingException e)
				{
					sbuf.append("");
				}
				sbuf.append('&');
			}
		}

		// Drops the trailing '&'; with no parameters the buffer stays empty and empty bytes are
		// returned.
		if (sbuf.length() > 1)
		{
			sbuf.deleteCharAt(sbuf.length() - 1);
		}

		try
		{
			String params = sbuf.toString();
			// The query is printed to standard output only when the configured log level is DEBUG
			// or higher.
			if(AppContext.getInstance().getAppConfig().getLogLevel() >= Log.DEBUG)
				System.out.println(params);
			return params.getBytes(encoding);
		} catch (UnsupportedEncodingException e)
		{
			AppLog.debug(TAG, "encoding is unsupported. ", e);
			// Callers get null, not an empty array, when the encoding is unsupported.
			return null;
		}
	}
	public byte[] getData(){
		return getData("utf-8");
	}
	// 将非ASCII字符按UTF-8字节编码成%XX，并转义部分URL特殊符号
	String BuildUrlESCBuf(String s)
	{
		StringBuffer sbuf = new StringBuffer();
		int ch, hex = 0;
		for (int i = 0; i < s.length(); i++)
		{
			ch = s.charAt(i);
			if (ch > 127)
			{
				try
				{
					// Each char above 127 becomes one %XX per UTF-8 byte, e.g. 'é' gives bytes C3
					// A9, written as "%C3%A9". A surrogate pair is encoded whole, as one character.
					int n = Character.charCount(s.codePointAt(i));
					byte bj[] = s.substring(i, i + n).getBytes("utf-8");
					i += n - 1;

					for (int j = 0; j < bj.length; j++)
					{
						int k = bj[j];
						// Java bytes are signed, so 0xC3 arrives as -61 and becomes 195 here.
						if (k < 0)
							k += 256;
						// Splits the byte into two hex digits: 195 gives 12 and 3, written as
						// "%C3".
						hex = k / 16;
						k = k % 16;
						sbuf.append("%" + HEX.substring(hex, hex + 1) + HEX.substring(k, k + 1));
					}
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else
				switch (ch)
				{
				case '&':
					sbuf.append("%26");
					break;
				case '/':
					sbuf.append("%2F");
					break;
				case '=':
					sbuf.append("%3D");
					break;
				case '?':
					sbuf.append("%3F");
					break;
				case ' ':
					sbuf.append("%20");
					break;
				case '%':
					sbuf.append("%25");
					break;
				case '+':
					sbuf.append("%2B");
					break;
				case '#':
					sbuf.append("%23");
					break;
				case '[':
					sbuf.append("%5B");
					break;
				case ']':
					sbuf.append("%5D");
					break;
				default:
					sbuf.append((char) ch);
					break;
				}
		}
		return sbuf.toString();
	}

	public String getTestUrl(String cmd, String encoding)
	{
		StringBuffer sbuf = new StringBuffer();
		Enumeration<String> names = values.keys();
		while (names.hasMoreElements())
		{
			String key = names.nextElement();
			if (key != null)
			{
				String val = values.get(key);
				sbuf.append(key);
				sbuf.append('=');
				try
				{
					sbuf.append(URLEncoder.encode(val, encoding));
				} catch (UnsupportedEncodingException e)
				{
					sbuf.append("");
				}
				sbuf.append('&');
			}
		}
		if (sbuf.length() > 1)
		{
			sbuf.deleteCharAt(sbuf.length() - 1);
		}
		// The command is joined with '&' even when there are no parameters, giving "cmd&".
		return cmd + "&" + sbuf;
	}
}
