/*
 * Stand-in for the AdView ad SDK (com.adview), which is an outside ad service and is not rebuilt
 * here. It only lets the screens that show ads compile and run; no ad is ever loaded or shown.
 */
package com.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 广告位（广告SDK的替身）：布局里声明的一块空白区域，不请求也不显示广告，
 * 所以从不调用设置的 AdViewInterface。
 */
public class AdViewLayout extends FrameLayout {
	private AdViewInterface adViewInterface = null;

	public AdViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}
}
