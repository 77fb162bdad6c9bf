/*
 * Feeds the home grid with one cell per entry of the image array. Cell i shows image i and name i,
 * and recycled views are reused.
 */
package com.lanvovia.constellation.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.constellation.R;

/**
 * 首页星座宫格的适配器：每个图片一项，项是 grid_item 布局（LinearLayout，第一个子控件是显示图片的ImageView，下面是星座名）
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	// 各项显示的图片
	private int[] images;
	// 各项的星座名，与图片同序
	private String[] names;

	public ImageAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
		// Names are read at the same position as images, so this array needs at least
		// images.length entries.
		this.names = context.getResources().getStringArray(R.array.xingzuo_name);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A view is inflated only when no recycled one is offered. Both kinds are then filled
			// the same way, so a reused cell never keeps an old image or name.
			view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		ImageView image = (ImageView) view.findViewById(R.id.grid_button);
		image.setImageResource(images[position]);
		((TextView) view.findViewById(R.id.textId)).setText(names[position]);
		return view;
	}
}
