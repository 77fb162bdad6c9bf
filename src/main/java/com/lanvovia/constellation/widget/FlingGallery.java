/*
 * Horizontal pager that wraps each adapter item in its own LinearLayout and stacks them in a
 * FrameLayout. At layout time it shifts every page sideways by its circular distance from the
 * current one. Touch events arrive only through onGalleryTouchEvent, which drops repeated events
 * and feeds a GestureDetector. A horizontal fling calls moveTo, which wraps the index, re-adds
 * that page at child index 0, requests layout and reports the page to the listener. Until
 * setAdapter has built pages, flings do nothing.
 */
package com.lanvovia.constellation.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 左右滑动切换的画廊：一次显示适配器的一页，横向快速滑动到下一页或上一页（首尾循环），
 * 切换后把新位置和包着该页的LinearLayout（第0个子控件就是该页）交给回调。
 * 触摸事件由Activity通过onGalleryTouchEvent转过来。
 */
public class FlingGallery extends FrameLayout {

	/**
	 * 页面切换的回调
	 */
	public interface CallBackLisenser {
		/**
		 * @param current
		 *            新的当前页位置
		 * @param layout
		 *            包着当前页的LinearLayout，getChildAt(0)为该页
		 */
		void getMessage(int current, LinearLayout layout);
	}

	private CallBackLisenser lisenser = null;
	private GestureDetector gestureDetector = null;
	// 页与页之间的间隔
	private int paddingWidth = 0;
	// 每页外面包一层LinearLayout
	private LinearLayout[] pages = new LinearLayout[0];
	// 当前页位置
	private int current = 0;

	// Activity的dispatchTouchEvent和onTouchEvent会把同一个事件各送一次，只处理第一次
	private long lastEventTime = -1;
	/**
	 * With lastEventTime these remember the previous event and its result, so an identical repeat
	 * is answered without reaching the detector twice.
	 */
	private int lastAction = -1;
	private float lastX = 0;
	private float lastY = 0;
	private boolean lastResult = false;

	public FlingGallery(Context context, CallBackLisenser lisenser) {
		super(context);
		this.lisenser = lisenser;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Returning true makes the detector report the down event as handled.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			// A negative velocityX is a leftward swipe and advances a page; equal speeds count as
			// vertical and are ignored.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 只认横向的滑动
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				// 向左滑看下一页，向右滑看上一页
				if (velocityX < 0)
					moveTo(current + 1);
				else
					moveTo(current - 1);
				return true;
			}
		});
	}

	/**
	 * 设置页与页之间的间隔
	 */
	public void setPaddingWidth(int paddingWidth) {
		this.paddingWidth = paddingWidth;
		requestLayout();
	}

	/**
	 * 一次建好适配器的所有页面，从第0页开始显示
	 */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		current = 0;
		int count = adapter.getCount();
		pages = new LinearLayout[count];
		for (int i = 0; i < count; i++) {
			LinearLayout page = new LinearLayout(getContext());
			// Passing null as convertView makes the adapter build a fresh view for every page.
			page.addView(adapter.getView(i, null, this), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			pages[i] = page;
			// 当前页（第0页）排在最前
			addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 功能描述：处理Activity转来的触摸事件，识别左右快速滑动
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		if (event.getEventTime() == lastEventTime && event.getAction() == lastAction
				&& event.getX() == lastX && event.getY() == lastY)
			return lastResult;
		lastEventTime = event.getEventTime();
		lastAction = event.getAction();
		lastX = event.getX();
		lastY = event.getY();
		lastResult = gestureDetector.onTouchEvent(event);
		return lastResult;
	}

	/**
	 * 切到指定页（超出范围时首尾循环）并通知回调
	 */
	private void moveTo(int position) {
		int count = pages.length;
		if (count == 0)
			return;
		// With 12 pages, -1 maps to (-1 + 12) % 12 = 11 and 12 maps to 0; adding count undoes
		// Java's negative remainder.
		current = (position % count + count) % count;
		LinearLayout page = pages[current];
		// 当前页移到最前，findViewById先找到当前页的控件
		removeView(page);
		// The page has to be removed first, since a view that still has a parent cannot be added
		// again.
		addView(page, 0);
		requestLayout();
		lisenser.getMessage(current, page);
	}

	/**
	 * 当前页放在可见区域，其余各页按与当前页的距离左右排开，页间留paddingWidth的间隔
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = pages.length;
		int step = right - left + paddingWidth;
		for (int i = 0; i < count; i++) {
			// 相对当前页的距离：1为下一页，-1为上一页
			int distance = ((i - current) % count + count) % count;
			if (distance > count / 2)
				distance -= count;
			pages[i].offsetLeftAndRight(distance * step);
		}
	}
}
