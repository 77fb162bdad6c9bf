/*
 * Shows three images in a GalleryFlow carousel with a row of dot indicators. Tapping an item opens
 * CeshiActivity with that position, a button label and a title. onCreate also sets the shared
 * Variable.Size.SCREEN_SIZE bucket from the screen width and height that
 * MainManager.initSystemParams makes available. Selecting a different item calls refresh to
 * highlight the matching dot.
 */
package com.lanvovia.constellation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.widget.GalleryFlow;
import com.lanvovia.constellation.widget.ImageAdapter1;

/**
 * 图畔
 * 
 */
public class ShenSuan2Activity extends EcmcActivity {
	/**
	 * Index 0 is the inactive dot and index 1 the active one, as used by refresh and the setup
	 * loop.
	 */
	private int[] ponitArray = { R.drawable.dot_1, R.drawable.dot_2 };

	/**
	 * The length of this array, 3, sets the number of dots and the initial selection.
	 */
	Integer[] images = { R.drawable.ss_pic_01, R.drawable.ss_pic_02, R.drawable.ss_pic_03 };

	private LinearLayout linePonit = null;
	private int totalIndex = 0;
	
	private ProgressBar pb = null;
	private int lastPosition = 0;
	private int currentIndex = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shensuan_layout_test);
		showTop1(getString(R.string.shensuan));

		ImageAdapter1 adapter = new ImageAdapter1(this, images);
		adapter.createReflectedImages();
		
		//初始化各参数
		MainManager.initSystemParams(ShenSuan2Activity.this);
		// Buckets: width 240 gives 1, 320 gives 2, 480 gives 3 at height 800 and 4 otherwise, and
		// 540 or any other width gives 5.
		switch (Variable.Size.SCREEN_WIDTH) {  
        case 240:  
        	Variable.Size.SCREEN_SIZE = 1;
            break;  
        case 320:  
        	Variable.Size.SCREEN_SIZE = 2;
            break;  
        case 480:
        	if(Variable.Size.SCREEN_HEIGHT == 800){
        		Variable.Size.SCREEN_SIZE = 3;	
        	}else{
        		Variable.Size.SCREEN_SIZE = 4;
        	}
            break;
        case 540:
        	Variable.Size.SCREEN_SIZE = 5;
            break;  
        default:  
        	Variable.Size.SCREEN_SIZE = 5;
            break;  
		}
		
		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setFadingEdgeLength(0);
		// Negative spacing makes neighbouring items overlap by 15 pixels.
		galleryFlow.setSpacing(-15);
		galleryFlow.setAdapter(adapter);
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("position:::::::::::", position+"     *************222");
				// The raw adapter position goes to toCeshi, which labels only positions 0 to 2.
				toCeshi(position);
			}
			
		});
		// 3 / 2 = 1, so the middle image starts selected.
		galleryFlow.setSelection(images.length / 2);
		
		initProgressBar();
        pb.setVisibility(ProgressBar.GONE);
        
        //初始化小圆点组件
		totalIndex = images.length;
		// No more than three dots are created, whatever the image count.
		if(totalIndex > 3){ totalIndex = 3;}
        for(int i=0;i<totalIndex;i++){
            linePonit = (LinearLayout)this.findViewById(R.id.linePonit);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.leftMargin = 12;
			params.rightMargin = 12;
			 
			ImageView ponitImg = new ImageView(this);
			// Only the dot whose index equals currentIndex (0) starts active.
			if(currentIndex == i){
				ponitImg.setBackgroundResource(ponitArray[1]);
			}else{
				ponitImg.setBackgroundResource(ponitArray[0]);
			}
			ponitImg.setLayoutParams(params);
			linePonit.addView(ponitImg, i);
        }
        
		galleryFlow.getChildCount();
		// 设置item的选中监听事件
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The modulo keeps the index within the dot count. For example, position 2 with
				// three dots gives 2 % 3 = 2.
				refresh(arg2 % totalIndex);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}
	
	//初始化进度条
	private void initProgressBar() {
		this.pb = (ProgressBar) this.findViewById(R.id.ProgressBar);
	}
	
	//显示进度条
	private void showProgressBar() {
		this.pb.setVisibility(ProgressBar.VISIBLE);
	}
	
	/**
	 * Positions 0, 1 and 2 each add a button label and a title. Any other position sends only the
	 * position.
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
		i.setClass(ShenSuan2Activity.this, CeshiActivity.class);
		this.startActivity(i);
	}
	
	/**
	 * 刷新图档次
	 * 
	 * @param newIndex
	 *            新图档次 
	 */
	private void refresh(int newIndex) {
		// Marks the dot at newIndex active and every other dot inactive. An index outside the row
		// leaves all dots inactive.
		android.util.Log.v("刷新图档次", " newIndex = " + newIndex);
		for (int i = 0; i < linePonit.getChildCount(); i++) {
			if (i == newIndex) {
				((ImageView) linePonit.getChildAt(newIndex)).setBackgroundResource(ponitArray[1]);
			} else {
				((ImageView) linePonit.getChildAt(i)).setBackgroundResource(ponitArray[0]);
			}
		}
	}
	
}
