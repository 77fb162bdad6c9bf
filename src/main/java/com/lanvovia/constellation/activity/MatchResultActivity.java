/*
 * Shows a result map passed in the launching Intent under "resMap": two images picked by the
 * integer indices "mzi" and "wzi", plus five text fields copied from the map. onCreate binds the
 * views and reads the map. onStart then renders it through displayResult, so the views are filled
 * again each time the activity becomes visible.
 */
package com.lanvovia.constellation.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.constellation.R;

import java.util.HashMap;

public class MatchResultActivity extends EcmcActivity {
	/**
	 * Overwritten in onCreate by the "resMap" extra. If that extra is absent, getSerializable
	 * yields null and displayResult draws nothing.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();// 星座配队结果
	private ImageView iv1,iv2;
	private TextView tv1,tv2,tv3,tv4,tv5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.peidui_result_layout);
		// Unchecked cast: the caller must store a HashMap<String, String> under this key.
		map = (HashMap<String, String>) getIntent().getExtras().getSerializable("resMap");
		showTop1(getString(R.string.xingzuosupei));
		
		iv1 = (ImageView) findViewById(R.id.pd_man_selected_pic);
		iv2 = (ImageView) findViewById(R.id.pd_woman_selected_pic);
		tv1 = (TextView) findViewById(R.id.man_text_xing_zuo);
		tv2 = (TextView) findViewById(R.id.woman_text_xing_zuo);
		tv3 = (TextView) findViewById(R.id.peidui_zhishu);
		tv4 = (TextView) findViewById(R.id.peidui_bizhong);
		tv5 = (TextView) findViewById(R.id.peidui_desc);
		
		// Lets a long description scroll inside the TextView instead of being cut off.
		tv5.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	protected void onStart() {
		super.onStart();
		// The views are bound in onCreate, so they exist by the time onStart renders the map.
		displayResult(this.map);
	}
	
	/**
	 * 显示星座配队结果
	 * @param result
	 */
	public void displayResult(HashMap<String, String> result) {
		if(result != null){
			// Integer.valueOf throws NumberFormatException when a key is missing (null) or not
			// numeric, so both index keys are required.
			int mzi = Integer.valueOf(result.get("mzi"));
			int wzi = Integer.valueOf(result.get("wzi"));
			// Index n selects drawable x_(n+1): 0 gives x_01 and 11 gives x_12. Values outside
			// 0..11 leave the image from the layout unchanged.
			switch(mzi){
			case 0:
				iv1.setImageResource(R.drawable.x_01);
				break;
				
			case 1:
				iv1.setImageResource(R.drawable.x_02);
				break;
				
			case 2:
				iv1.setImageResource(R.drawable.x_03);
				break;
				
			case 3:
				iv1.setImageResource(R.drawable.x_04);
				break;
				
			case 4:
				iv1.setImageResource(R.drawable.x_05);
				break;
				
			case 5:
				iv1.setImageResource(R.drawable.x_06);
				break;
				
			case 6:
				iv1.setImageResource(R.drawable.x_07);
				break;
				
			case 7:
				iv1.setImageResource(R.drawable.x_08);
				break;
				
			case 8:
				iv1.setImageResource(R.drawable.x_09);
				break;
				
			case 9:
				iv1.setImageResource(R.drawable.x_10);
				break;
				
			case 10:
				iv1.setImageResource(R.drawable.x_11);
				break;
				
			case 11:
				iv1.setImageResource(R.drawable.x_12);
				break;
				
			default:
				break;
			}
			
			// Same 0..11 to x_01..x_12 mapping, applied to the second image.
			switch(wzi){
			case 0:
				iv2.setImageResource(R.drawable.x_01);
				break;
				
			case 1:
				iv2.setImageResource(R.drawable.x_02);
				break;
				
			case 2:
				iv2.setImageResource(R.drawable.x_03);
				break;
				
			case 3:
				iv2.setImageResource(R.drawable.x_04);
				break;
				
			case 4:
				iv2.setImageResource(R.drawable.x_05);
				break;
				
			case 5:
				iv2.setImageResource(R.drawable.x_06);
				break;
				
			case 6:
				iv2.setImageResource(R.drawable.x_07);
				break;
				
			case 7:
				iv2.setImageResource(R.drawable.x_08);
				break;
				
			case 8:
				iv2.setImageResource(R.drawable.x_09);
				break;
				
			case 9:
				iv2.setImageResource(R.drawable.x_10);
				break;
				
			case 10:
				iv2.setImageResource(R.drawable.x_11);
				break;
				
			case 11:
				iv2.setImageResource(R.drawable.x_12);
				break;
				
			default:
				break;
			}
			// Each value is shown as stored under the keys mz, wz, zs, bz and desc.
			tv1.setText(result.get("mz"));
			tv2.setText(result.get("wz"));
			tv3.setText(result.get("zs"));
			tv4.setText(result.get("bz"));
			tv5.setText(result.get("desc"));
		}
	}
}
