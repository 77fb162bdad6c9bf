/*
 * Offers the same three-image chooser using FlingGallery instead of GalleryFlow. An ArrayAdapter
 * over three labels supplies the item count and positions, while its getView returns a
 * GalleryViewItem that inflates the image for each position. FlingGallery reports the current page
 * through the CallBackLisenser, which calls refresh to move the active dot. Touch events are
 * forwarded to the gallery from both dispatchTouchEvent and onTouchEvent. Tapping an item launches
 * CeshiActivity with its position, a button label and a title.
 */
package com.lanvovia.constellation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.widget.FlingGallery;

/**
 * 图畔
 * 
 */
public class ShenSuanActivity extends EcmcActivity {
	private ArrayAdapter<String> adapter = null;
	private FlingGallery mGallery;
	private int[] ponitArray = { R.drawable.dot_1, R.drawable.dot_2 };
	private LinearLayout linePonit = null;
	private int lastPosition = 0;
	private int currentIndex = 0;
	private int totalIndex = 0;
	private ProgressBar pb = null;

	/**
	 * Only the array's length matters: getView is overridden, so these labels are never displayed.
	 */
	private final String[] mLabelArray = { "View1", "View2", "View3" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shensuan_layout);
		showTop1(getString(R.string.shensuan));

		linePonit = (LinearLayout) findViewById(R.id.linePonit);

		// Field initialisers run before onCreate, so lisenser already exists when it is handed to
		// the gallery here.
		mGallery = new FlingGallery(this, lisenser);
		mGallery.setPaddingWidth(5);

		// Ignores convertView and builds a new item on every call.
		adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, mLabelArray) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return new GalleryViewItem(ShenSuanActivity.this.getApplicationContext(), position);
			}
		};

		mGallery.setAdapter(adapter);

		LinearLayout layout = (LinearLayout) this.findViewById(R.id.shensuan_view);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the gallery take the layout's spare vertical space.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(1, 1, 1, 1);
		layoutParams.weight = 1;
		layout.addView(mGallery, layoutParams);
		
		initProgressBar();
        pb.setVisibility(ProgressBar.GONE);
        
        // One dot per label, capped at three. The dot at currentIndex (0) starts active.
        totalIndex = mLabelArray.length;
        if(totalIndex > 3){ totalIndex = 3;}
        for(int i=0;i<totalIndex;i++){
            linePonit = (LinearLayout)this.findViewById(R.id.linePonit);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.leftMargin = 12;
			params.rightMargin = 12;
			 
			ImageView ponitImg = new ImageView(this);
			if(currentIndex == i){
				ponitImg.setBackgroundResource(ponitArray[1]);
			}else{
				ponitImg.setBackgroundResource(ponitArray[0]);
			}
			ponitImg.setLayoutParams(params);
			linePonit.addView(ponitImg, i);
        }
		 
	}
	
	/**
	 * FlingGallery calls this with the current item index, which selects the dot to highlight.
	 */
	FlingGallery.CallBackLisenser lisenser = new FlingGallery.CallBackLisenser(){
   	 public void getMessage(int current,LinearLayout linearld1){
   		Log.v("这是什么", "getMessage [ current ] = "+ current);
   		refresh(current);
   		linearld1.getChildAt(0);
   	 }
    };

	/**
	 * 刷新图档次
	 * 
	 * @param newIndex
	 *            新图档次 
	 */
	private void refresh(int newIndex) {
		android.util.Log.v("刷新图档次", " newIndex = " + newIndex);
		for (int i = 0; i < linePonit.getChildCount(); i++) {
			if (i == newIndex) {
				((ImageView) linePonit.getChildAt(newIndex)).setBackgroundResource(ponitArray[1]);
			} else {
				((ImageView) linePonit.getChildAt(i)).setBackgroundResource(ponitArray[0]);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {

		android.util.Log.v("onTouchEvent", "onTouchEvent...");
		// The gallery's return value decides whether the activity reports the event as consumed.
		return mGallery.onGalleryTouchEvent(event);

	}

	public boolean dispatchTouchEvent(MotionEvent ev) {

		android.util.Log.v("dispatchTouchEvent", "dispatchTouchEvent...");
		// Every touch reaches the gallery before normal dispatch, including touches that child
		// views consume. The gallery's result is ignored here.
		mGallery.onGalleryTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}
	
	//初始化进度条
	private void initProgressBar() {
		this.pb = (ProgressBar) this.findViewById(R.id.ProgressBar);
	}
	
	//显示进度条
	private void showProgressBar() {
		this.pb.setVisibility(ProgressBar.VISIBLE);
	}
	
	private class GalleryViewItem extends RelativeLayout {
		/**
		 * Indexed by adapter position, so position must be 0 to 2 or the lookup throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private int[] pic = {R.drawable.ss_pic_01,R.drawable.ss_pic_02,R.drawable.ss_pic_03};
		
		public GalleryViewItem(Context context, final int position) {
			super(context);
			// Inflated without a parent, then added below with FILL_PARENT size so the item fills
			// this RelativeLayout.
			View view = ShenSuanActivity.this.getLayoutInflater().inflate(R.layout.shensuan_item_layout, null);
			ImageView sm = (ImageView) view.findViewById(R.id.shensuan_img);
			sm.setImageResource(pic[position]);
			// Both the image and its surrounding view open the test screen, so a tap anywhere on
			// the item leads to toCeshi.
			sm.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.e("position:::::::::::", position+"     *************111");
					toCeshi(position);
				}
			});
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.e("position:::::::::::", position+"     *************222");
					toCeshi(position);
				}
			});
			addView(view, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		
		/**
		 * Positions 0 to 2 add a button label and a title. Any other position sends only the
		 * position, and the outer activity starts CeshiActivity.
		 */
		private void toCeshi(int position){
			Bundle b = new Bundle();
			Intent i = new Intent();
			b.putInt("position", position);
			switch (position) {
			case 0:
				b.putString("btntxt", "照一下");
				b.putString("title", "前世照相馆");
				break;
			case 1:
				b.putString("btntxt", "猜一下");
				b.putString("title", "猜猜Ta在想什么");
				break;
			case 2:
				b.putString("btntxt", "测一下");
				b.putString("title", "测测你的桃花运");
				break;

			default:
				break;
			}
			i.putExtras(b);
			i.setClass(ShenSuanActivity.this, CeshiActivity.class);
			ShenSuanActivity.this.startActivity(i);
		}
		
	}

}
