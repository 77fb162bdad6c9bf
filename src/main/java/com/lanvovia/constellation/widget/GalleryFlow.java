/*
 * Adds nothing to Gallery; the three constructors only forward, so it can be created in code or
 * inflated from a layout, with or without a default style.
 */
package com.lanvovia.constellation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 神算页面的图片画廊（布局shensuan_layout_test中声明），显示ImageAdapter1的倒影图片
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
