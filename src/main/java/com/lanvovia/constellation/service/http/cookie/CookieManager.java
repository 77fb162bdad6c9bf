/*
 * Keeps cookies per host for the whole process, under the instance lock. ConnectionTask calls
 * setCookie with each response's Set-Cookie headers and getCookie before each request. Cookies
 * match by host only; path, expiry and other attributes are dropped.
 */
package com.lanvovia.constellation.service.http.cookie;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存服务器设置的cookie（按主机），供后续请求及WebView使用
 */
public class CookieManager {
	private static CookieManager instance = null;
	// 主机 -> (cookie名 -> 值)
	private final Map<String, Map<String, String>> cookies = new HashMap<String, Map<String, String>>();

	private CookieManager() {
	}

	public static synchronized CookieManager getInstance() {
		if (instance == null)
			instance = new CookieManager();
		return instance;
	}

	/**
	 * 取得该地址主机的cookie，形如 "a=b;c=d"，没有时为null
	 */
	public synchronized String getCookie(String url) {
		// An unparsable URL gives a null host. HashMap.get(null) then finds nothing, and null is
		// returned.
		Map<String, String> map = cookies.get(host(url));
		if (map == null || map.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * 保存应答头Set-Cookie中的cookie（只取 名=值 部分）
	 */
	public synchronized void setCookie(String url, List<String> setCookieHeaders) {
		String host = host(url);
		if (host == null || setCookieHeaders == null)
			return;
		Map<String, String> map = cookies.get(host);
		if (map == null) {
			// LinkedHashMap keeps names in the order first set, so getCookie joins them in that
			// order. A later value for the same name replaces the old one in place.
			map = new LinkedHashMap<String, String>();
			cookies.put(host, map);
		}
		for (String header : setCookieHeaders) {
			// "sid=abc; Path=/" gives the pair "sid=abc", stored as sid -> abc.
			String pair = header.split(";", 2)[0];
			int eq = pair.indexOf('=');
			// eq > 0 skips pairs with no '=' and pairs with an empty name such as "=x".
			if (eq > 0)
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
	}

	/* 清空cookie */
	public synchronized void clearCookie() {
		cookies.clear();
	}

	private static String host(String url) {
		try {
			// URI.create throws IllegalArgumentException on malformed input, and getHost returns
			// null when there is no host. Both cases give null here.
			return URI.create(url).getHost();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
