/*
 * Shows a horizontally flung gallery of twelve horoscope pages and, for the page in view, loads
 * and renders today's, tomorrow's, weekly or lucky-day readings chosen by a radio tab. A tab
 * change or a gallery move records the active tab and sign, clears the shared scroll view, shows
 * the progress bar and sends a LuckRequest with one of four handlers. Each handler hides the
 * progress bar, drops the reply unless its tab is still the active one, then inflates a fresh
 * layout into the scroll view and fills it from the returned JSON. The scroll view, progress bar
 * and radio group fields point into the gallery page currently in view and are re-bound whenever
 * that page changes.
 */
package com.lanvovia.constellation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.adview.AdViewTargeting;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.service.request.LuckRequest;
import com.lanvovia.constellation.util.DateTimeUtil;
import com.lanvovia.constellation.util.JSONArray;
import com.lanvovia.constellation.util.JSONException;
import com.lanvovia.constellation.util.JSONObject;
import com.lanvovia.constellation.widget.FlingGallery;

public class FlingGalleryActivity extends EcmcActivity implements AdViewInterface{

	private static final String TAG = FlingGalleryActivity.class
			.getSimpleName();
	public static final int INTERPRETATION = 1;
	/**
	 * Only the length of this array matters: its twelve entries give the gallery twelve pages, and
	 * the adapter ignores the labels when it builds each page.
	 */
	private final String[] mLabelArray = { "View1", "View2", "View3", "View4",
			"View5", "View6", "View7", "View8", "View9", "View10", "View11",
			"View12" };
	private FlingGallery mGallery;
	private ArrayAdapter<String> adapter = null;
	private String[] xingzuo_name = null;
	//星座时间
	private String[] xingzuo_time = null;
	// 进入页面时传入的星座序号
	private int lastPosition = 0;
	/**
	 * Created in onCreate before the first request; every tab and page change sends its query
	 * through this one instance.
	 */
	private LuckRequest luck_request = null;
	// 当前星座
	private int currentPosition = 0;
	private ProgressBar pb = null;
	// 保存当前选中的（今日，明日，一周，幸运日）
	private int currentTabId = R.id.tab_1_image;

	private ImageView all_luck_image;// 整体运势 之 整体运势用的图片
	private ImageView love_luck_image;// 整体运势 之 爱情
	private ImageView job_luck_image;// 整体运势 之 工作
	private ImageView money_luck_image;// 整体运势 之 财运
	private TextView color_luck_image;
	private TextView num_luck_image;
	private TextView part_xingzuo_text;
	private TextView start_items_text;
	private TextView start_ring_text;
	private TextView content;
	private ScrollView scrollView = null;
	private TextView week_time_state;// 使用日期
	private TextView job_text;
	private TextView guide_text;
	private TextView work_text;
	private TextView love_text;
	private TextView money_text;
	private TextView health_text;
	/**
	 * Receives tomorrow's reading; the request carries the sign as a 1-based number and the day
	 * flag "2".
	 */
	public Handler tomorrow_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pb.setVisibility(View.GONE);
			int what = msg.what;
			Object object = msg.obj;
			// Runs before the tab check, so a reply that arrives after the user has switched tabs
			// is still removed from the request list, even though it is not shown.
			removeRequest(msg.arg2);
			Log.v(TAG, "tomorrow_handler... what = " + what);
			// The tab check drops late replies: if the user switched from tomorrow to week before
			// this reply came back, the week view is not overwritten.
			if (currentTabId != R.id.tab_2_image)
				return;
			switch (what) {
			// 300 carries a JSON body; only a "code" of "0" counts as success, and any other code
			// shows the network error toast.
			case 300:
				if (object == null) {
					showToast(R.string.str_neterror);
					return;
				}
				Log.v(TAG, "msg = " + object);
				JSONObject json = (JSONObject) object;
				try {
					String reson = json.getString("code");
					if("0".equalsIgnoreCase(reson)){
						JSONArray jsonarry = json.getJSONArray("objlist");
						int length = jsonarry.length();
						if (length > 0) {
							// Each element re-inflates the layout, and addView clears the scroll
							// view first, so with two elements only the second one stays on
							// screen.
							for (int i = 0; i < length; i++) {
								JSONObject json1 = jsonarry.getJSONObject(i);
								initToDayOrTommrowUI();
								refresh_Today_Tommrow_View(json1);
							}
						} else {
							showToast(R.string.no_data);
						}				
						
						
					}else{
						showToast(R.string.str_neterror);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 310 and 311 are both reported as a network error.
			case 310:
			case 311:
				showToast(R.string.str_neterror);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Receives today's reading (day flag "1"); it is the handler used on first load and after
	 * every gallery move.
	 */
	public Handler today_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			pb.setVisibility(View.GONE);
			int what = msg.what;
			Object object = msg.obj;
			removeRequest(msg.arg2);
			Log.v(TAG, "today_handler... what = " + what);
			if (currentTabId != R.id.tab_1_image)
				return;
			switch (what) {
			case 300:

				if (object == null) {
					showToast(R.string.str_neterror);
					return;
				}
				Log.v(TAG, "msg = " + object);
				JSONObject json = (JSONObject) object;
				try {
					String reson = json.getString("code");
					if("0".equalsIgnoreCase(reson)){
						JSONArray jsonarry = json.getJSONArray("objlist");
						int length = jsonarry.length();
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								JSONObject json1 = jsonarry.getJSONObject(i);
								initToDayOrTommrowUI();
								refresh_Today_Tommrow_View(json1);
							}
						} else {
							showToast(R.string.no_data);
						}					
						
					}else{
						showToast(R.string.str_neterror);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 310:
			case 311:
				showToast(R.string.str_neterror);
				break;
			// Unlike 300, here msg.obj is used directly as the single reading object, with no
			// "code" check and no "objlist" unwrapping.
			case 312:
				JSONObject json1 = (JSONObject) object;
				initToDayOrTommrowUI();
				refresh_Today_Tommrow_View(json1);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 接收一周星座的消息
	private Handler weekHandler = new Handler() {
		// Receives the weekly reading; same flow as the daily handlers, but it inflates the week
		// layout and reads the start and end dates.
		public void handleMessage(android.os.Message msg) {
			pb.setVisibility(View.GONE);
			int what = msg.what;
			Object object = msg.obj;
			removeRequest(msg.arg2);
			Log.v(TAG, "weekHandler... what = " + what);
			if (currentTabId != R.id.tab_3_image)
				return;
			
			switch (what) {
			case 300:
				if (object == null) {
					showToast(R.string.str_neterror);
					return;
				}
				Log.v(TAG, "msg = " + object);
				JSONObject json = (JSONObject) object;
				try {
					String reson = json.getString("code");
					if("0".equalsIgnoreCase(reson)){
						JSONArray jsonarry = json.getJSONArray("objlist");
						int length = jsonarry.length();
						
						
						if(length >0){
							for (int i = 0; i < length; i++) {
								JSONObject json1 = jsonarry.getJSONObject(i);
								initWeekUI();
								refresh_week_ui(json1);
							}
						}else{
							showToast(R.string.no_data);
						}
											
									
					}else{
						showToast(R.string.str_neterror);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 310:
			case 311:
				showToast(R.string.str_neterror);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private Handler lucky_day = new Handler() {
		public void handleMessage(Message msg) {
			pb.setVisibility(View.GONE);
			// The super call runs first here, before the reply is checked.
			super.handleMessage(msg);
			int what = msg.what;
			Object object = msg.obj;
			removeRequest(msg.arg2);
			Log.v(TAG, "lucky_day... what = " + what);
			if(currentTabId != R.id.tab_4_image)
				return;
			switch (what) {
			case 300:
				if (object == null) {
					showToast(R.string.str_neterror);
					// A null body ends the switch with break, not return; nothing else follows the
					// switch, so the result is the same as in the other handlers.
					break;

				}
				Log.v(TAG, "msg = " + object);

				JSONObject json = (JSONObject) object;
				try {
					String reson = json.getString("code");
					if("0".equalsIgnoreCase(reson)){
						JSONArray jsonarry = json.getJSONArray("objlist");
						int length = jsonarry.length();
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								JSONObject json1 = jsonarry.getJSONObject(i);
								initLuckyDayUI();
								refresh_luck_day(json1);
							}
						}else{
							showToast(R.string.no_data);
						}		
						
					}else{
						showToast(R.string.str_neterror);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 310:
			case 311:
				showToast(R.string.str_neterror);
				break;
			default:
				break;
			}
		}
	};

	private RadioGroup rg = null;
	private TextView timeTx;
	private TextView chongText;
	private TextView yiText;
	private TextView jiText;
	private ImageView imageView;

	/**
	 * Replaces whatever the scroll view holds with the new page and scrolls back to the top, so a
	 * new reading never opens at the scroll offset of the last one.
	 */
	private void addView(View view) {
		scrollView.removeAllViews();
		scrollView.addView(view);
		view.requestFocus();
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Fills the week fields bound by initWeekUI, so that method must run first. If a key is
	 * missing, the fields already set keep their text and the rest stay at their layout defaults.
	 */
	private void refresh_week_ui(JSONObject json1) {
		try {
			String start_time = json1.getString("START_TIME");
			String end_time = json1.getString("END_TIME");
			start_time = DateTimeUtil.getFormatChina(start_time);
			end_time = DateTimeUtil.getFormatChina(end_time);
			// Both dates go through DateTimeUtil.getFormatChina and are joined by a long dash into
			// one range label.
			String time = start_time + "——" + end_time;
			week_time_state.setText(time);
			love_text.setText(json1.getString("HOROSCOPE_LOVE"));
			work_text
					.setText(json1.getString("WORKING_CONDITIO"));
			job_text.setText(json1.getString("JOB_WANTED"));
			money_text.setText(json1.getString("WEALTH"));
			health_text.setText(json1.getString("HEALTHY"));
			guide_text.setText(json1.getString("GUIDE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four integer scores become star images through getDrawableStar; the other keys are
	 * copied into text fields as they are. It needs the views bound by initToDayOrTommrowUI.
	 */
	private void refresh_Today_Tommrow_View(JSONObject json) {
		try {
			int total = json.getInt("HOROSCOPE_TOTAL");
			all_luck_image.setImageResource(getDrawableStar(total));
			total = json.getInt("HOROSCOPE_LOVE");
			love_luck_image.setImageResource(getDrawableStar(total));
			total = json.getInt("WORKING_CONDITIO");
			job_luck_image.setImageResource(getDrawableStar(total));
			total = json.getInt("FINANCIAL_INVESTMENT");
			money_luck_image.setImageResource(getDrawableStar(total));
			color_luck_image.setText(json.getString("LUCKY_COLOR"));
			num_luck_image
					.setText(json.getString("LUCKY_NUMBERS"));
			part_xingzuo_text.setText(json
					.getString("MATCHING_STAR"));
			start_items_text.setText(json.getString("OPEN_ITEM"));
			start_ring_text.setText(json.getString("LUCKY_BELL"));
			content.setText(json.getString("STAR_CONTENT"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * STAR_TIME is formatted the same way as the week dates; the Chong, Yi and Ji strings are
	 * copied as they are.
	 */
	private void refresh_luck_day(JSONObject json1) {
		try {
			Log.i("json", "" + json1);
			timeTx.setText(DateTimeUtil.getFormatChina(json1.getString("STAR_TIME")));
			chongText.setText(json1.getString("CHONG_CONTENT"));
			yiText.setText(json1.getString("YI_CONTENT"));
			jiText.setText(json1.getString("JI_CONTENT"));
			Log.i("json", "--------------->"+json1.getString("YI_CONTENT"));
			// The listener is set on each refresh because initLuckyDayUI inflates a new image view
			// every time; a tap opens InterpretationActivity with no extras.
			imageView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(FlingGalleryActivity.this, InterpretationActivity.class);
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps a score of 1 to 5 to the drawable with that many stars; any other value, such as 0 or
	 * 7, falls back to the one-star image.
	 */
	private int getDrawableStar(int total) {
		int id = R.drawable.star_1;
		switch (total) {
		case 1:
			id = R.drawable.star_1;
			break;
		case 2:
			id = R.drawable.star_2;
			break;
		case 3:
			id = R.drawable.star_3;
			break;
		case 4:
			id = R.drawable.star_4;
			break;
		case 5:
			id = R.drawable.star_5;
			break;
		}
		return id;
	}

	/**
	 * Activity-level touches that no view consumed go to the gallery, and its result decides
	 * whether the event counts as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		Log.v(TAG, "onTouchEvent...");
		return mGallery.onGalleryTouchEvent(event);
	}

	/**
	 * Every touch reaches the gallery first, so a horizontal fling works even over child views;
	 * the event is then dispatched normally, so buttons and scrolling still get it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.v(TAG, "dispatchTouchEvent...");
		mGallery.onGalleryTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One gallery page: an inflated item layout with an ad view and a header for the sign at this
	 * page offset.
	 */
	private class GalleryViewItem extends RelativeLayout {

		public GalleryViewItem(Context context, int position) {
			super(context);
			Log.v(TAG, "position = " + position);

			View view = getLayoutInflater().inflate(
					R.layout.gallery_item_layout, null);

			 //添加广告
		     AdViewTargeting.setChannel(AdViewTargeting.Channel.GOOGLEMARKET);
		     AdViewLayout adViewLayout = (AdViewLayout)view.findViewById(R.id.adview);
		     adViewLayout.setAdViewInterface(FlingGalleryActivity.this);
			
			// Page positions are relative to the sign passed in, and they wrap at twelve: with
			// lastPosition 10 and position 3, (10 + 3) % 12 = 1.
			int current = (lastPosition + position) % 12;
			showTop(xingzuo_name[current], xingzuo_time[current], view);

			addView(view, new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

	}

	/**
	 * The steps run in order: the gallery and its pages are built and attached first, because the
	 * radio group, progress bar and scroll view are looked up inside those pages, and the first
	 * request needs all three bound.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an Intent extra "index" holding the 0-based sign the user came from.
		lastPosition = getIntent().getExtras().getInt("index");
		Resources resource = getResources();
		xingzuo_name = resource.getStringArray(R.array.xingzuo_name);
		xingzuo_time = resource.getStringArray(R.array.xingzuo_time);

		mGallery = new FlingGallery(this,lisenser);
		mGallery.setPaddingWidth(5);

		// getView builds a new page on every call and never reuses convertView.
		adapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_1, mLabelArray) {
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.v(TAG, "getView [position = ] " + position);
				return new GalleryViewItem(getApplicationContext(), position);
			}
		};
		mGallery.setAdapter(adapter);

		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.weight = 1;
		// Weight 1 with FILL_PARENT makes the gallery fill the whole content view.
		layout.addView(mGallery, layoutParams);
		setContentView(layout);
		rg = (RadioGroup) layout.findViewById(R.id.tab_btn);
		initProgressBar(layout);
		initTab();
		luck_request = new LuckRequest();
		initScrollView();
		getCurrentPosition();
		// The first load always shows today's reading for the starting sign, which matches the tab
		// that initTab marks as current.
		getTodayLuckState(currentPosition);
	}

	private void initProgressBar(LinearLayout layout) {
		pb = (ProgressBar) layout.findViewById(R.id.ProgressBar);
	}

	private void showProgressBar() {
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * currentTabId is reset to the today tab here, and the listener is replaced on each call, so
	 * calling it again after a page change leaves a single listener on the new radio group.
	 */
	private void initTab() {
		currentTabId = R.id.tab_1_image;
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.v(TAG, "onCheckedChanged...");
				switch (checkedId) {
				case R.id.tab_1_image:
					// In every case the tab id is set before the request goes out, so the handler
					// check accepts only this tab's reply.
					currentTabId = checkedId;
					cancel();
					initScrollView();
					showProgressBar();
					getTodayLuckState(currentPosition);
					break;
				case R.id.tab_2_image:
					currentTabId = checkedId;
					cancel();
					initScrollView();
					showProgressBar();
					// currentPosition is 0-based, and the server expects 1-based signs, so sign 0
					// is sent as 1; "2" selects tomorrow.
					luck_request.getLuckState(tomorrow_handler, currentPosition + 1,"2");
					break;
				case R.id.tab_3_image:
					currentTabId = checkedId;
					cancel();
					initScrollView();
					showProgressBar();
					luck_request.getWeekLuckState(weekHandler,
							currentPosition + 1);

					break;
				case R.id.tab_4_image:
					currentTabId = checkedId;
					cancel();
					initScrollView();
					showProgressBar();
					luck_request.getLuckNameDay(lucky_day, currentPosition + 1
							+ "");
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Binds the daily fields to a newly inflated layout placed in the scroll view; the old
	 * bindings point at views that are no longer shown.
	 */
	private void initToDayOrTommrowUI() {
		Log.v(TAG, "initUI:scrollView = " + scrollView);
		View view = getLayoutInflater().inflate(R.layout.luck_today_layout,
				null);
		addView(view);
		all_luck_image = (ImageView) view.findViewById(R.id.all_luck_image);
		love_luck_image = (ImageView) view.findViewById(R.id.love_luck_image);
		job_luck_image = (ImageView) view.findViewById(R.id.job_luck_image);
		money_luck_image = (ImageView) view
				.findViewById(R.id.money_luck_image);
		color_luck_image = (TextView) view
				.findViewById(R.id.color_luck_image);
		num_luck_image = (TextView) view.findViewById(R.id.num_luck_image);
		part_xingzuo_text = (TextView) view
				.findViewById(R.id.part_xingzuo_text);
		start_items_text = (TextView)view.findViewById(R.id.start_items_text);
		start_ring_text = (TextView) view.findViewById(R.id.start_ring_text);
		content = (TextView) view.findViewById(R.id.content);
	}

	/**
	 * Same pattern for the weekly layout, rebinding the seven week fields.
	 */
	private void initWeekUI() {
		Log.v(TAG, "initWeekUI...");
		View view = getLayoutInflater().inflate(R.layout.week_luck, null);
		addView(view);
		week_time_state = (TextView) view.findViewById(R.id.time_state);
		job_text = (TextView) view.findViewById(R.id.job_text);
		guide_text = (TextView) view.findViewById(R.id.guide_text);
		work_text = (TextView) view.findViewById(R.id.work_text);
		love_text = (TextView) view.findViewById(R.id.love_text);
		money_text = (TextView) view.findViewById(R.id.money_text);
		health_text = (TextView) view.findViewById(R.id.health_text);
	}

	/**
	 * Same pattern for the lucky-day layout, including the image that opens the interpretation
	 * screen.
	 */
	private void initLuckyDayUI() {
		Log.v(TAG, "initWeekUI...");
		View view = getLayoutInflater()
				.inflate(R.layout.lucky_day, null);
		addView(view);
		timeTx = (TextView) view.findViewById(R.id.year);
		chongText = (TextView) view.findViewById(R.id.chong_details);
		yiText = (TextView) view.findViewById(R.id.yi_details);
		jiText = (TextView) view.findViewById(R.id.ji_details);
		imageView = (ImageView) view.findViewById(R.id.interpretation);
	}

	/**
	 * The lookup happens only when no scroll view is bound yet; after a page change the callback
	 * has already bound the new page's scroll view, and this only empties it and scrolls it to the
	 * top.
	 */
	private void initScrollView() {
		if (scrollView == null)
			scrollView = (ScrollView) findViewById(R.id.srcollView);
		scrollView.scrollTo(0, 0);
		scrollView.removeAllViews();
	}

	/**
	 * The result is the starting sign shifted by the gallery index and wrapped at twelve: with
	 * lastPosition 5 and currentNum 9, (5 + 9) % 12 = 2. It is stored in currentPosition, which
	 * every request reads.
	 */
	private int getCurrentPosition() {
		if (currentPosition == 0)
			currentPosition = lastPosition;
		return currentPosition = (lastPosition + currentNum) % 12;
			
	}

	/**
	 * Converts the 0-based sign to the 1-based number used by the request; "1" selects today.
	 */
	private void getTodayLuckState(int position) {
		luck_request.getLuckState(today_handler, position + 1,"1");

	}

	/**
	 * Index of the gallery page in view, as reported by the FlingGallery callback; it starts at 0,
	 * the page for the sign passed in.
	 */
	private int currentNum = 0;
	// 星座移动的回调函数
	FlingGallery.CallBackLisenser lisenser = new FlingGallery.CallBackLisenser() {
		// Called with the index and container of the page in view; the work is skipped when the
		// index has not changed, so a repeated report does not send a second request.
		@Override
		public void getMessage(int current, LinearLayout layout) {
			Log.v(TAG, "getMessage [ current ] = " + current);
			if(currentNum != current){
			currentNum = current;
			View relativeLayout = layout
					.getChildAt(0);
			// Each gallery page has its own scroll view, progress bar and radio group, so these
			// fields are re-pointed at the new page before any request can reply into them.
			scrollView = (ScrollView) relativeLayout
					.findViewById(R.id.srcollView);
			initProgressBar(layout);
			rg = (RadioGroup) layout.findViewById(R.id.tab_btn);
			// A page change always returns to the today tab and reloads today's reading for the
			// new sign.
			initTab();
			getCurrentPosition();
			initScrollView();
			getTodayLuckState(currentPosition);
			}
		}
	};

	/**
	 * Both ad callbacks only log; the page views register this activity as the ad listener.
	 */
	@Override
	public void onClickAd() {
		Log.i(TAG,"onClickAd...");
	}

	@Override
	public void onDisplayAd() {
		Log.i(TAG, "onDisplayAd...");
	}
}
