/*
 * Serves pictures that have a faded mirror image below them, each as an ImageView. getView only
 * has bitmaps to show once createReflectedImages has filled images; before that every slot is
 * null. Items and ids are simply their positions.
 */
package com.lanvovia.constellation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * GalleryFlow的适配器：每张图片下面接上它的倒影，作为画廊的一项
 */
public class ImageAdapter1 extends BaseAdapter {
	// 原图与倒影之间的间隔
	private static final int REFLECTION_GAP = 4;
	private Context context;
	private Integer[] imageIds;
	// 带倒影的图片，由createReflectedImages生成
	private Bitmap[] images;

	public ImageAdapter1(Context context, Integer[] imageIds) {
		this.context = context;
		this.imageIds = imageIds;
		this.images = new Bitmap[imageIds.length];
	}

	/**
	 * 功能描述：为每张图片生成带倒影的图片：原图在上，下面是上下翻转、渐渐变淡的下半张图
	 */
	public void createReflectedImages() {
		// Every picture is rendered up front and held in images for the adapter's lifetime.
		for (int i = 0; i < imageIds.length; i++) {
			Bitmap original = BitmapFactory.decodeResource(context.getResources(), imageIds[i]);
			int width = original.getWidth();
			int height = original.getHeight();

			// 取原图的下半部分上下翻转，作为倒影
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			// Copies rows from height / 2 down through the flip matrix; for an odd height such as
			// 101 it takes 50 rows starting at row 50, so the last row is left out.
			Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2,
					matrix, false);

			// Result height example: a 200-pixel picture gives 200 + 4 + 100 = 304.
			Bitmap withReflection = Bitmap.createBitmap(width, height + REFLECTION_GAP + height / 2,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

			// 倒影由半透明渐变到全透明
			Paint paint = new Paint();
			// The mask runs from the original's bottom edge to the image bottom, alpha 0x70 down
			// to 0. DST_IN keeps the drawn pixels scaled by that alpha, so the reflection fades
			// out while the original above is untouched.
			paint.setShader(new LinearGradient(0, height, 0,
					withReflection.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, withReflection.getHeight(), paint);

			images[i] = withReflection;
		}
	}

	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused; any other convertView is replaced with a new wrap-content
		// one.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT));
		}
		imageView.setImageBitmap(images[position]);
		return imageView;
	}
}
