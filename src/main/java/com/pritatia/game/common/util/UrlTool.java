package com.pritatia.game.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.types.UserSession;

import java.util.HashMap;

/**
 * Appends session and timestamp parameters to page URLs.
 */
public class UrlTool
{
	/**
	 * 在url后面追加sessionid与username，如果用户已经登录，否则不追加，然后返回
	 */
	public static String addToken(String url)
	{
		// Empty or null input returns "". addTimeAndLoginState returns the input unchanged
		// instead.
		if (TextUtils.isEmpty(url))
			return "";
		// 这里判断一下是否已经登录了
		if (AppContext.getInstance().getSession().getState() == UserSession.LOG_IN)
		{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("sessionId", Uri.encode(AppContext.getInstance().getSession().getId()));
			paramMap.put("userName", Uri.encode(AppContext.getInstance().getSession().getUser(), "@"));
			return addParams(url, paramMap);
		}
		else
			return url;
	}

	public static String addTimeAndLoginState(String url, boolean addTime, boolean addLogin)
	{
		if (TextUtils.isEmpty(url))
			return url;
		HashMap<String, String> map = null;

		if (addTime)
		{
			map = new HashMap<String, String>();
			// Time in 10-second units, e.g. 1234567890123 ms gives "123456789".
			map.put("time", System.currentTimeMillis() / 10000 + "");
		}
		if (addLogin)
		{
			// 判断一下是否已经登录了
			if (AppContext.getInstance().getSession().getState() == UserSession.LOG_IN)
			{
				if (map == null)
					map = new HashMap<String, String>();
				map.put("sessionId", Uri.encode(AppContext.getInstance().getSession().getId()));
				map.put("userName", Uri.encode(AppContext.getInstance().getSession().getUser(), "@"));
			}
		}

		// map may still be null here. addParams then returns the URL as given.
		return addParams(url, map);
	}

	public static String addParams(String url, HashMap<String, String> paramMap)
	{
		if (paramMap == null || paramMap.isEmpty())
			return url;
		int anchorIndex = url.indexOf("#");
		String hash = null;
		// A '#' at index 0 is not split off. A later fragment is cut here and re-appended at the
		// end.
		if (anchorIndex > 0)
			hash = url.substring(anchorIndex);

		if (anchorIndex > 0)
			url = url.substring(0, anchorIndex);
		// Only the scheme, authority (host and port) and encoded path are carried into the result.
		Uri uri = Uri.parse(url);
		String path = uri.getEncodedPath();
		String protocol = uri.getScheme();
		String authority = uri.getEncodedAuthority();
		String paramStr = uri.getEncodedQuery();
		StringBuffer resultUrl = new StringBuffer();
		resultUrl.append(protocol);
		resultUrl.append("://");
		resultUrl.append(authority);
		resultUrl.append(path);
		if (paramMap != null && paramMap.size() > 0)
		{
			if (!TextUtils.isEmpty(paramStr))
			{
				String[] params = paramStr.split("&");
				for (String param : params)
				{
					if (param != null)
					{
						String[] kv = param.split("=", 2);
						// Existing pairs are split at their first '=', so "a=" and "a=b=c" survive;
						// a bare "a" is dropped.
						if (kv != null && kv.length == 2)
						{
							// Keys already in the map win over the same key in the old query. The
							// caller's map is modified here.
							if (paramMap.get(kv[0]) == null)
							{
								paramMap.put(kv[0], kv[1]);
							}
						}
					}
				}
			}

			if (paramMap.size() > 0)
			{
				resultUrl.append("?");
				// HashMap order is unspecified, and values are appended as they are: addToken and
				// addTimeAndLoginState encode theirs.
				for (String key : paramMap.keySet())
				{
					resultUrl.append(key);
					resultUrl.append("=");
					resultUrl.append(paramMap.get(key));
					resultUrl.append("&");
				}
				resultUrl.deleteCharAt(resultUrl.length() - 1);
			}

		}

		if (hash != null)
			resultUrl.append(hash);

		return resultUrl.toString();
	}

}
