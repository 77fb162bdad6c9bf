/*
 * Home screen with a 12-cell image grid that opens TabButtomActivity with the tapped index.
 * onCreate starts run() on a background thread, which sets up the local database, removes a stale
 * record and fills the screen-size values in Variable. Meanwhile the UI thread loads the client
 * user id from shared preferences, or creates one. onStart checks connectivity and rebuilds the
 * grid each time the screen becomes visible. onDestroy closes the database that run() opened, and
 * the back key leaves through exit().
 */
package com.lanvovia.constellation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.service.adapter.ImageAdapter;
import com.lanvovia.constellation.service.db.DBException;
import com.lanvovia.constellation.service.db.DBTool;
import com.lanvovia.constellation.util.CheckNetwork;
import com.lanvovia.constellation.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class Main extends EcmcActivity implements Runnable{
	private static final String TAG = "WelcomeActivity";
	boolean isDialogShowing = false;
	private GridView gridView = null;
	private ListAdapter adapter = null;
	private final String USER_ID_CODE = "user_id_code";
	private final String CONSTELLATION_PTL = "parkptl";
	private int[] image_unselect = new int[] {
			R.drawable.home_1, R.drawable.home_2, R.drawable.home_3,
			R.drawable.home_4, R.drawable.home_5, R.drawable.home_6,
			R.drawable.home_7, R.drawable.home_8, R.drawable.home_9,
			R.drawable.home_10, R.drawable.home_11, R.drawable.home_12 };

	private int[] image_select = new int[] { R.drawable.home_1_press,
			R.drawable.home_2_press, R.drawable.home_3_press,
			R.drawable.home_4_press, R.drawable.home_5_press,
			R.drawable.home_6_press, R.drawable.home_7_press,
			R.drawable.home_8_press, R.drawable.home_9_press,
			R.drawable.home_10_press, R.drawable.home_11_press,
			R.drawable.home_12_press };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// run() works in parallel with the rest of onCreate and with onStart, so nothing on the UI
		// thread may rely on the database or screen values it sets being ready.
		new Thread(this).start();
		
		SharedPreferences settings = getSharedPreferences(CONSTELLATION_PTL, MODE_PRIVATE);
		Variable.CLIENT_USER_ID = settings.getString(USER_ID_CODE, "");
		
		// On first launch no id is stored, so the decimal string of the current time in
		// milliseconds becomes the id. It is committed, so later launches reuse it.
		if("".equals(Variable.CLIENT_USER_ID)){			
			SharedPreferences.Editor editor = settings.edit();
			Variable.CLIENT_USER_ID = System.currentTimeMillis()+"";
			editor.putString(USER_ID_CODE, Variable.CLIENT_USER_ID);
    		editor.commit();
		}

	}
	
	/**
	 * Passes the grid position as the int extra "index" to TabButtomActivity.
	 */
	private void jumpDetail(int index) {
		Bundle bundle = new Bundle();
		// 传入参数的索引
		bundle.putInt("index", index);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(Main.this, TabButtomActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		 isDialogShowing = false;
		 boolean res = CheckNetwork.isNetworkAvailable(Main.this);
			// With no network, a two-button dialog is shown. A true callback launches the settings
			// package through startAPP, and false leaves through exit(). The grid below is set up
			// in either case.
			if (!res) {
				isDialogShowing = true;
				DialogUtils.dialogBuilder(this,
						getString(R.string.str_point),
						getString(R.string.netword_error), new DialogUtils.DialogCallBack() {
							@Override
							public void callBack(boolean state) {

								if (state) {
									isDialogShowing = false;
									startAPP("com.android.settings");
								} else {
									isDialogShowing = false;
									Main.this.exit();
								}

							}
						});

			} 
		// Rebuilt on every onStart with the unselected images. This restores any cell that was
		// swapped to its pressed image before the user moved on.
		adapter = new ImageAdapter(this, image_unselect);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			 public void onItemClick(AdapterView<?> arg0, View arg1,
			 int arg2, long arg3) {
				// The image is swapped only when the cell view is a LinearLayout whose first child
				// is an ImageView. Otherwise the tap neither changes the image nor navigates.
				if(arg1 instanceof LinearLayout){
					Log.v(TAG, "((LinearLayout) arg1).getChildAt(0) = " +((LinearLayout) arg1).getChildAt(0));
					if(((LinearLayout) arg1).getChildAt(0) instanceof ImageView){
						ImageView image = (ImageView) ((LinearLayout) arg1).getChildAt(0);
						// image_select and image_unselect both hold 12 entries in the same order,
						// so position arg2 picks the pressed version of the tapped cell.
						image.setImageResource(image_select[arg2]);	
						jumpDetail(arg2);
					}
				}				

			}
		});
	}
	
	

	/**
	 * Sets Variable.net_proxy to true only for a non-WIFI connection whose extra info equals
	 * cmwap. Every other listed value is matched but does nothing, and the flag is never reset to
	 * false here.
	 */
	private void initNetworkInfo() {
		ConnectivityManager mag = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mag.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getTypeName() != null) {
			if (!networkInfo.getTypeName().equalsIgnoreCase("WIFI")
					&& networkInfo.getExtraInfo() != null) {
				// 联通用户
				if (networkInfo.getExtraInfo().equals("uninet"))
					;
				else if (networkInfo.getExtraInfo().equals("uniwap"))
					;
				else if (networkInfo.getExtraInfo().equals("3gwap"))
					;
				else if (networkInfo.getExtraInfo().equals("3gnet"))
					; // 移动用户
				else if (networkInfo.getExtraInfo().equals("cmwap"))
					Variable.net_proxy = true;
				else if (networkInfo.getExtraInfo().equals("cmnet"))
					; // 电信用户
				else if (networkInfo.getExtraInfo().equals("ctwap"))
					;
				else if (networkInfo.getExtraInfo().equals("ctnet"))
					;

			}
			Log.i("==Main==", "FusionField.net_proxy=" + Variable.net_proxy);
		}
	}
	@Override
	public void run() {
		initDBConfig();
		// Only the time of the last flag-2 row survives, because each row overwrites the same key.
		Map<String, String> map = queryLoveData();
		long time = System.currentTimeMillis();
		if (map != null && !map.isEmpty()) {
			String timestate = map.get("time");
			Log.v("WelcomeActivity", "time = " + timestate);
			Double  recordtime = Double.valueOf(timestate);
			// 记录超过一天则删除
			if(time - recordtime.longValue() > 86400000L){
				// Deletes every row whose time text equals this string exactly, whatever its flag.
				deleteLoveData(timestate);
			}
			
		}
		initNetworkInfo();
		// 得到当前屏幕的尺寸
		Variable.Size.STATUS_HEIGHT = dip2px(this, 25.0F);
		Variable.Size.CONTENT_HEIGHT = Variable.Size.SCREEN_HEIGHT
				- Variable.Size.STATUS_HEIGHT;
		// Buckets the width into SCREEN_SIZE 1 to 5. A width of 480 splits on height: 800 gives 3
		// and any other height gives 4. A width not listed leaves SCREEN_SIZE unchanged.
		switch (Variable.Size.SCREEN_WIDTH) {
		case 240:
			Variable.Size.SCREEN_SIZE = 1;
			break;
		case 320:
			Variable.Size.SCREEN_SIZE = 2;
			break;
		case 480:
			if (Variable.Size.SCREEN_HEIGHT == 800)
				Variable.Size.SCREEN_SIZE = 3;
			else
				Variable.Size.SCREEN_SIZE = 4;
			break;
		case 640:
			Variable.Size.SCREEN_SIZE = 5;
			break;
		}

	}
	
	
	/**
	 * Reads column index 4 of each row, which in the t_shensuan schema built by initDBConfig is
	 * time. A DBException is only printed and yields an empty map, which run() treats as nothing
	 * to delete.
	 */
	private Map<String, String> queryLoveData() {
		Cursor cor = null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			cor = DBTool.getInstance().query(Variable.table_name, null, "flag = '2'", null, null, null, null);
			int resultCount = 0;
			if (cor != null) {
				resultCount = cor.getCount();
			}
			if (resultCount > 0) {
				for (cor.moveToFirst(); !cor.isAfterLast(); cor.moveToNext()) {
					map.put("time", cor.getString(4));				
				}
			}
		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			if (cor != null) {
				cor.close();
				cor = null;
			}
		}
		return map;
	}
	private void deleteLoveData(String timestate) {
		String table = Variable.table_name;
		String whereClause = "time = ?";
		String[] whereArgs ={timestate};
		try {
	    DBTool.getInstance().deleteRecord(table, whereClause, whereArgs);
		} catch (DBException e) {
			Log.d("WelcomeActivity", e.toString());
		}
		
	}
	/**
	 * Called first in run(), so DBTool is initialized with this context before queryLoveData and
	 * deleteLoveData use it. The table is created only if absent, so existing rows survive
	 * restarts.
	 */
	private void initDBConfig() {
		DBTool.init(this);
		String table = "t_shensuan";
		String sql = "CREATE TABLE IF NOT EXISTS t_shensuan(flag INTEGER not null,title TEXT not null,httpurl TEXT,content TEXT,time TEXT not null,name TEXT)";
		try {
			DBTool.getInstance().creatTable(table, false, sql);
		} catch (DBException e) {
			Log.e(TAG, "excute sql:" + sql + "\n" + e.toString());
		}

		Log.i(TAG, "Init DB config successed.");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		DBTool.getInstance().onClose();
		super.onDestroy();
	}
	
    
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {      
        switch(event.getKeyCode()) {      
        case KeyEvent.KEYCODE_BACK:      
            // exit() runs on the key press, and the event is still handed to the superclass
            // afterwards.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {      
            	exit();
            }      
            break;      
        }      
        return super.dispatchKeyEvent(event);      
    } 
	
}
