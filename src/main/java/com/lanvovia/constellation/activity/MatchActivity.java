/*
 * Lets the user pick two signs from two spinners that share one adapter, requests their match
 * through MatchRequest, and opens MatchResultActivity with the first returned record. onCreate
 * loads the sign names and wires the spinners. Their selection listeners keep the chosen name and
 * position in mz/mzi and wz/wzi and show the matching picture. The submit button, wired in
 * onStart, shows the progress bar and sends both positions as 1-based strings. The handler hides
 * the bar again on every path.
 */
package com.lanvovia.constellation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.service.request.MatchRequest;
import com.lanvovia.constellation.util.JSONArray;
import com.lanvovia.constellation.util.JSONObject;

import java.util.HashMap;

/**
 * <p>
 * 星座配对
 */
public class MatchActivity extends EcmcActivity {
	private Spinner spinner1;
	private Spinner spinner2;
	private ArrayAdapter<String> adapter1;
	private ImageButton pdIb;
	private ImageView iv1;
	private ImageView iv2;
	private MatchRequest mr;
	
	private ProgressBar pb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.peidui_layout);
		showTop1(getString(R.string.xingzuosupei));

		// xz must be loaded before getData(), which fills the adapter from it. With the initial
		// empty array, no adapter or listeners would be set.
		xz = getResources().getStringArray(R.array.xingzuo_name);
		spinner1 = (Spinner) findViewById(R.id.pd_man_select_list);
		spinner2 = (Spinner) findViewById(R.id.pd_woman_select_list);
		pdIb = (ImageButton) findViewById(R.id.pd_submit_btn);
		iv1 = (ImageView) findViewById(R.id.pd_man_selected_pic);
		iv2 = (ImageView) findViewById(R.id.pd_woman_selected_pic);

		// One adapter backs both spinners, so both list the same names in the same order.
		adapter1 = new ArrayAdapter<String>(this, R.layout.myspinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getData();
		mr= new MatchRequest();
		initProgressBar();
		// Stays hidden until a submit press shows it.
		pb.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		pdIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("男女", mz+""+mzi+"    "+wz+""+wzi);
				showProgressBar();
				// Positions are 0-based, but the request takes 1-based values: picking the first
				// and fourth entries sends "1" and "4".
				mr.getMatchResult(match_result_handler, ""+(mzi+1), ""+(wzi+1));
			}
		});
	}
	
	private void initProgressBar(){
        pb = (ProgressBar) findViewById(R.id.ProgressBar);
	}
	
	private void showProgressBar(){
		pb.setVisibility(View.VISIBLE);
	}
	
	private Handler match_result_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			MatchActivity.this.removeRequest(msg.arg2);

			switch (what) {
			case 300:
				if (object == null) {
					pb.setVisibility(View.GONE);
					MatchActivity.this.showToast(R.string.str_neterror);
					// Returns early after hiding the bar itself, because the hide after the switch
					// is skipped on this path.
					return;
				}

				JSONObject json = (JSONObject) object;
				try {
					String reson = json.getString("code");
					if ("0".equalsIgnoreCase(reson)) {
						JSONArray jsonarry = json.getJSONArray("objlist");
						if(jsonarry != null && jsonarry.length() > 0) {
							// Only the first record of objlist is used; any further records are
							// ignored.
							JSONObject json1 = jsonarry.getJSONObject(0);	
							// HashMap is Serializable, so the whole map travels under the resMap
							// extra. It holds both sign names and positions, plus the PAIR_INDEX,
							// PAIR_SPECIFIC and CONTENTS values.
							final HashMap<String, String> map2 = new HashMap<String, String>();
							map2.put("mz", mz);
							map2.put("wz", wz);
							map2.put("zs", json1.getString("PAIR_INDEX"));
							map2.put("bz", json1.getString("PAIR_SPECIFIC"));
							map2.put("desc", json1.getString("CONTENTS"));
							map2.put("mzi", mzi+"");
							map2.put("wzi", wzi+"");
						    Bundle b = new Bundle();
						    b.putSerializable("resMap", map2);
						    Intent i = new Intent();
						    i.putExtras(b);
						    i.setClass(MatchActivity.this, MatchResultActivity.class);
						    startActivity(i);
						}else {
							MatchActivity.this.showToast(R.string.data_is_null);
						}
					} else {
						MatchActivity.this.showToast(R.string.error_text);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MatchActivity.this.showToast(R.string.error_text);
				}
				break;

			case 310:
			case 311:
				MatchActivity.this.showToast(R.string.str_neterror);
				break;

			default:
				break;
			}
			pb.setVisibility(View.GONE);
		};
	};

	/**
	 * Field initializers run before onCreate, so xz stays empty until onCreate replaces it.
	 */
	String[] xz = new String[0];

	public void getData() {
		for (int i = 0; i < xz.length; i++) {
			adapter1.add(xz[i]);
		}

		// The empty test skips all spinner wiring when no names were loaded.
		if (adapter1 != null && !adapter1.isEmpty()) {
			spinner1.setAdapter(adapter1);
			spinner2.setAdapter(adapter1);

			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
					// Positions 0 to 11 map to x_01 to x_12. Any other position keeps the current
					// picture but still updates mz and mzi.
					switch (position) {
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
					}
					// mz and mzi feed the request and the result map, so they hold the last
					// selected entry.
					mz = adapter.getItemAtPosition(position).toString();
					mzi = position;

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			});

			
			spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
					// Same mapping as spinner1, applied to the second picture and to wz/wzi.
					switch (position) {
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
					}
					wz = adapter.getItemAtPosition(position).toString();
					wzi = position;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	/**
	 * These defaults apply if submit is pressed before a selection callback has run: an empty name
	 * and position 0, which is sent as "1".
	 */
	private String mz = "";
	private String wz = "";
	private int mzi = 0;
	private int wzi = 0;
	
}
