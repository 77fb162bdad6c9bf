/*
 * Stand-in for the AdView ad SDK (com.adview), which is an outside ad service and is not rebuilt
 * here. It only lets the screens that show ads compile and run; no ad is ever loaded or shown.
 */
package com.adview;

/**
 * 广告事件回调（广告SDK的替身）
 */
public interface AdViewInterface {
	/** 用户点击了广告 */
	void onClickAd();

	/** 广告已展示 */
	void onDisplayAd();
}
