/*
 * Reports whether the device has a connected active network.
 */
package com.lanvovia.constellation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class CheckNetwork {

	/**
	 * 功能描述：当前是否有已连接的网络
	 * 
	 * @param context
	 *            系统上下文
	 * @return 有活动网络且已连接时为true
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, as in airplane mode, and
		// that counts as unavailable.
		return info != null && info.isConnected();
	}
}
