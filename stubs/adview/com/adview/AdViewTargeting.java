/*
 * Stand-in for the AdView ad SDK (com.adview), which is an outside ad service and is not rebuilt
 * here. It only lets the screens that show ads compile and run; no ad is ever loaded or shown.
 */
package com.adview;

/**
 * 广告投放设置（广告SDK的替身）：只记下发布渠道。
 */
public class AdViewTargeting {
	/** 发布渠道 */
	public enum Channel {
		GOOGLEMARKET
	}

	private static Channel channel = null;

	public static void setChannel(Channel channel) {
		AdViewTargeting.channel = channel;
	}
}
