/*
 * Runs one of three name-based tests, chosen by the "position" extra; onCreate uses it to pick the
 * layout and header image, and every later step reuses it as the test type. A submit click reads
 * the typed name, and toRequest first looks in the local database for a stored result with that
 * name and test. A hit is posted to ceshi_handler as message 312; otherwise CeshiRequest fetches a
 * fresh result and replies to the same handler. ceshi_handler parses the JSON, fills the text
 * views and stores results for tests 0 and 2, and for tests 0 and 1 asks for an image that
 * imgHandler decodes. The progress bar is shown before a network call and hidden by whichever
 * handler ends that path.
 */
package com.lanvovia.constellation.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.service.db.DBException;
import com.lanvovia.constellation.service.db.DBTool;
import com.lanvovia.constellation.service.request.CeshiRequest;
import com.lanvovia.constellation.util.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CeshiActivity extends EcmcActivity implements View.OnClickListener {
	private TextView tv1, tv2, tv3;
	private EditText et1;
	private Button btn1;
	private ImageView iv1, baiwei, shiwei, gewei;
	private TextView thname;
	private CeshiRequest cr;
	private String name = null;
	HashMap<String, Object> map = new HashMap<String, Object>();
	private ProgressBar pb = null;  // 进度条
	private String title = "";
	private String btntxt = "";
	private int position = -1;// 0：照片测试；1：思考测试；2：桃花测试

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The launching intent supplies title, btntxt and position; Bundle.getInt reads a missing
		// position as 0.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		btntxt = bundle.getString("btntxt");
		position = bundle.getInt("position");
		// Only test 2 uses the taohua layout, and its digit views are looked up below only in that
		// case, so thname, baiwei, shiwei and gewei stay null for the other tests.
		if (2 == position) {
			setContentView(R.layout.taohua_layout);
		} else {
			setContentView(R.layout.photo_layout);
		}

		// Must follow setContentView, because showTop1 finds the header views in the current
		// content view.
		showTop1(getString(R.string.shensuan));

			// These ids are looked up in whichever layout was set, so both layouts have to define
			// them.
			tv1 = (TextView) findViewById(R.id.title);
			tv2 = (TextView) findViewById(R.id.content_title);
			tv3 = (TextView) findViewById(R.id.content_text);
			et1 = (EditText) findViewById(R.id.photo_input_text);
			btn1 = (Button) findViewById(R.id.photo_submit);
			iv1 = (ImageView) findViewById(R.id.photo_img_get);

		if (position == 0) {
			iv1.setImageResource(R.drawable.ss_pic_01);
		} else if (1 == position) {
			iv1.setImageResource(R.drawable.ss_pic_02);
		} else if (2 == position) {
			thname = (TextView) findViewById(R.id.taohua_name);
			baiwei = (ImageView) findViewById(R.id.taohua_baiwei);
			shiwei = (ImageView) findViewById(R.id.taohua_shiwei);
			gewei = (ImageView) findViewById(R.id.taohua_gewei);
		}

		tv1.setText(title);
		btn1.setText(btntxt);
		// The bar starts hidden; only showProgressBar makes it visible, just before a network
		// request.
		initProgressBar();
		pb.setVisibility(View.GONE);
		cr = new CeshiRequest();
		btn1.setOnClickListener(this);
	}

	/** 初始化进度条 */
	private void initProgressBar() {
		pb = (ProgressBar) findViewById(R.id.ProgressBar);
	}

	/** 显示进度条 */
	private void showProgressBar() {
		pb.setVisibility(View.VISIBLE); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_submit:
			// Toggles the soft keyboard before the request starts.
			InputMethodManager imm = (InputMethodManager) et1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			toRequest(position);
			break;
		default:
			break;
		}
	}

	/**
	 * The trimmed name together with position is the cache key. A non-empty cache hit goes through
	 * the handler as message 312, so cached and fresh results share the display code. A blank name
	 * with no hit only shows a toast. type selects the CeshiRequest call, and onClick passes
	 * position.
	 */
	public void toRequest(int type) {
		name = et1.getText().toString().trim();
		// queryName returns an empty map rather than null when no row matches or the query fails.
		Map<String, String> map = queryName(name);

		if (map != null && !map.isEmpty()) {
			Message msg= new Message();
			msg.obj = map;
			msg.what = 312;
			// sendMessage queues the message, so the cached result is drawn on a later turn of the
			// main loop, not inside this call.
			ceshi_handler.sendMessage(msg);
		}else if (name != null && !"".equals(name)) {
			showProgressBar();
			if (type == 0) {
				cr.getPhotoResult(ceshi_handler);
			} else if (1 == type) {
				cr.getThinkResult(ceshi_handler);
			} else if (2 == type) {
				cr.getTaohuaResult(ceshi_handler);
			}
		} else {
			Toast.makeText(this, "请输入您的名字", Toast.LENGTH_SHORT).show();
		}

	}

	/** 更新桃花指数显示的图片 */
	private void chulifenshu(String score) {
		// Splits a score of one to three digits into hundreds, tens and ones images and hides the
		// places the score lacks. For "75", shiwei shows th_7, gewei shows th_5 and baiwei is
		// hidden. Four or more characters change nothing, and a non-digit character makes
		// Integer.valueOf throw.
		int len = score.length();

		if (1 == len) {
			int gew = Integer.valueOf(score);
			Log.e("分数只有一位：：", gew+"");
			baiwei.setVisibility(View.GONE);
			shiwei.setVisibility(View.GONE);
			displayPic(gew, gewei);
		} else if (2 == len) {
			String m1 = score.substring(0, 1);
			String m2 = score.substring(1, 2);
			Log.e("分数只有二位：：", m1+"   "+m2);
			int shiw = Integer.valueOf(m1);
			int gew = Integer.valueOf(m2);
			baiwei.setVisibility(View.GONE);
			shiwei.setVisibility(View.VISIBLE);
			displayPic(shiw, shiwei);
			displayPic(gew, gewei);
		} else if (3 == len) {
			String m1 = score.substring(0, 1);
			String m2 = score.substring(1, 2);
			String m3 = score.substring(2, 3);
			Log.e("分数只有三位：：", m1+"   "+m2+"    "+m3);

			int baiw = Integer.valueOf(m1);
			int shiw = Integer.valueOf(m2);
			int gew = Integer.valueOf(m3);
			baiwei.setVisibility(View.VISIBLE);
			shiwei.setVisibility(View.VISIBLE);
			displayPic(baiw, baiwei);
			displayPic(shiw, shiwei);
			displayPic(gew, gewei);
		}
	}

	/** 显示指数图片 */
	private void displayPic(int num, ImageView iv) {
		// Maps one digit from 0 to 9 to its th_ drawable; any other value leaves the image
		// unchanged.
		switch (num) {
		case 0:
			iv.setImageResource(R.drawable.th_0);
			break;
		case 1:
			iv.setImageResource(R.drawable.th_1);
			break;
		case 2:
			iv.setImageResource(R.drawable.th_2);
			break;
		case 3:
			iv.setImageResource(R.drawable.th_3);
			break;
		case 4:
			iv.setImageResource(R.drawable.th_4);
			break;
		case 5:
			iv.setImageResource(R.drawable.th_5);
			break;
		case 6:
			iv.setImageResource(R.drawable.th_6);
			break;
		case 7:
			iv.setImageResource(R.drawable.th_7);
			break;
		case 8:
			iv.setImageResource(R.drawable.th_8);
			break;
		case 9:
			iv.setImageResource(R.drawable.th_9);
			break;

		default:
			break;
		}
	}

	/** 根据正在测试的名字和模块，查询数据库是否已经存在该人 */
	private Map<String, String> queryName(String name) {
		// Matches rows on the name and on the current position stored as flag. Columns 1 to 4 are
		// read by index as title, httpurl, content and time, so they depend on the table's column
		// order. If several rows match, each overwrites the same keys and the last row wins.
		Log.v("=======queryName========", "name = " + name);
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = DBTool.getInstance().query(Variable.table_name, null, "name = ? and flag = ?", new String[] { name, String.valueOf(position) }, null, null, null);
			if(cursor != null)
			{
				count = cursor.getCount();
			}
			if (count > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					map.put("title", cursor.getString(1));
					map.put("httpurl", cursor.getString(2));
					map.put("content", cursor.getString(3));
					map.put("time", cursor.getString(4));
					cursor.moveToNext();
				}
			}
		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/** 保存测试结果到数据库中 */
	private void insert(String title, String content, String url) {
		// Writes the current name and position as flag so queryName can find the row later; time
		// is epoch milliseconds. For test 2 the score goes into the title column, which is why the
		// cached path reads the score from "title". A database error is only printed, so the
		// result stays on screen.
		Log.v("=======insert========", "title = " + title + " content = " + content + " url = " + url);
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("httpurl", url);
		values.put("flag", position);
		values.put("time", System.currentTimeMillis());
		values.put("name", name);

		try {
			DBTool.getInstance().insertRecord(Variable.table_name, values);
		} catch (DBException e1) {
			e1.printStackTrace();
		}
	}

	/** 测试的Handler */
	private Handler ceshi_handler = new Handler() {
		// Handles fresh replies (300, 310, 311) and cached hits (312); other codes only drop the
		// tracked request.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.what;
			Object object = msg.obj;
			// Drops the tracked request whose id is in arg2; the locally built 312 message leaves
			// arg2 at 0.
			removeRequest(msg.arg2);

			switch (result) {
			case 300:
				// A null reply object is treated as a network failure.
				if (object == null) {
					pb.setVisibility(View.GONE);
					showToast(R.string.str_neterror);

				} else {
					JSONObject json = (JSONObject) object;
					try {
						String reson = json.getString("code");

						if ("0".equalsIgnoreCase(reson)) {
							// Only a "0" code is success, and only the first element of objlist is
							// used.
							JSONObject json1 = json.getJSONArray("objlist").getJSONObject(0);
							String t = "";
							String c = "";

							if (position == 0) {
								t = json1.getString("TITLE");
								c = json1.getString("CONTENTS");
								String p = json1.getString("IMAGE_PATH");
								if (p != null && !"".equals(p)) {
									// The bar stays visible here until imgHandler hides it after
									// the image arrives.
									cr.getPicResult(imgHandler, p);
								} else {
									pb.setVisibility(View.GONE);
								}
								insert(t, c, p);
							} else if (1 == position) {
								c = json1.getString("CONTENTS");
								String p = json1.getString("IMAGE_PATH");
								if (p != null && !"".equals(p)) {
									cr.getPicResult(imgHandler, p);
								} else {
									pb.setVisibility(View.GONE);
								}

							} else if (2 == position) {
								// Test 2 fetches no image, so the bar is hidden directly below.
								iv1.setBackgroundResource(R.drawable.th_bg);
								String s = json1.getString("TAOHUA_INDEX").trim();
								tv2.setVisibility(View.GONE);
								thname.setText(name != null && !"".equals(name) ? name : "");
								// The server may send the literal text "null", which is skipped
								// like an empty score.
								if (s != null && !"".equals(s) && !"null".equalsIgnoreCase(s)) {
									chulifenshu(s);
								}
								c = json1.getString("TAOHUA_CONTENTS");
								pb.setVisibility(View.GONE);
								insert(s, c, "");

							}
							// Only test 0 sets t, so for tests 1 and 2 the content title is
							// cleared.
							tv2.setText(t);
							tv3.setText(c);
						} else {
							pb.setVisibility(View.GONE);
							showToast(R.string.error_text);
						}

					} catch (Exception e) {
						e.printStackTrace();
						pb.setVisibility(View.GONE);
						showToast(R.string.error_text);
					}

				}
				break;
			case 310:
			case 311:
				pb.setVisibility(View.GONE);
				showToast(R.string.str_neterror);

				break;
			case 312:
				// For test 2 the stored "title" holds the score written by insert; for the other
				// tests the stored image path is fetched again.
				Map<String, String> map = (Map<String, String>) object;
				if (position == 2) {
					iv1.setBackgroundResource(R.drawable.th_bg);
					thname.setText(name != null && !"".equals(name) ? name : "");
					String s = map.get("title");
					if (s != null && !"".equals(s) && !"null".equalsIgnoreCase(s)) {
						chulifenshu(s);
					}
					tv2.setVisibility(View.GONE);
					tv3.setText(map.get("content"));
				} else {

					tv2.setText(map.get("title"));
					tv3.setText(map.get("content"));
					// The bar was not shown on this path, but imgHandler still hides it when the
					// image reply comes in.
					cr.getPicResult(imgHandler, map.get("httpurl"));
				}
				break;
			}

		}
	};

	/** 获取图片结果的Handler */
	private Handler imgHandler = new Handler() {
		// Only message 303 carries image bytes, which are decoded into iv1. Every message,
		// including failures, hides the progress bar.
		@Override
		public void handleMessage(Message msg) {
			int result = msg.what;

			switch (result) {
			case 303:
				byte[] imgBytes = (byte[]) msg.obj;
				Bitmap bm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
				iv1.setImageBitmap(bm);
				break;
			default:
				break;
			}
			pb.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

}
