/*
 * Base activity for the app's screens: it sets up a title-less, keep-screen-on window with the
 * keyboard hidden and records itself in MainManager.currentActivity on each onStart. Each instance
 * registers for the "gsmcc_finish" broadcast in onCreate and unregisters in onDestroy. exit sends
 * that broadcast on newer SDKs, so every registered screen finishes and the process then ends.
 * Network requests are tracked by id in requestList through addRequest and removeRequest, so
 * cancel can pass the pending ones to ConnectionLogic. It also offers header, toast,
 * unit-conversion and cookie helpers.
 */
package com.lanvovia.constellation.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.service.http.ConnectionLogic;
import com.lanvovia.constellation.service.request.Request;

import java.util.HashMap;

/**
 * activity的基类
 */
public abstract class EcmcActivity extends Activity {

	private final String TAG = "==EcmcActivity==";
	protected View body = null;
    
	public boolean isGifLoaded = false;
	public boolean gifShowing = false;
	
	/**
	 * Set after super.finish(), so other code can tell that this screen is closing.
	 */
	public boolean finish = false;
	
	/**
	 * Keys are request ids written as decimal strings.
	 */
	protected HashMap<String, Request> requestList = new HashMap<String, Request>();
	

	/*
	 * override创建方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Log.i(TAG, "onCreate " + getLocalClassName());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("gsmcc_finish");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mFinishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy " + getLocalClassName());
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onstart " + getLocalClassName());
		super.onStart();
		// Updated on every start, so it holds the most recently started screen.
		MainManager.currentActivity = this;
	}
	
	@Override
	public void finish() {
		Log.i(TAG, "finish " + getLocalClassName());
		super.finish();
		finish = true;
	}

	/*
	 * 展现子页面 功能:透明框抬头
	 */
	protected void showTop(String title, String time, View v) {
		// Same header wiring as showTop1, but the views are searched inside v and a time line is
		// added; a null title is shown as empty.
		ImageButton my_back = (ImageButton) v.findViewById(R.id.title_back);
		// title
		TextView top_text = (TextView) v.findViewById(R.id.title_text);
		if (title == null) {
			title = "";
		}
		this.setTitle(title);
		top_text.setText(title);

		TextView time_text = (TextView) v.findViewById(R.id.time_text);
		this.setTitle(time);
		time_text.setText(time);

		my_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		/* 分享 */
		ImageButton share_btn = (ImageButton) v.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, getString(R.string.choose_share_type)));
			}
		});
	}

	protected void showTop1(String title) {
		// Back finishes the screen, and share opens the system chooser with a plain-text message.
		// A null title is shown as empty.
		ImageButton my_back = (ImageButton) findViewById(R.id.title_back);
		// title
		TextView top_text = (TextView) findViewById(R.id.title_text);
		if (title == null) {
			title = "";
		}
		this.setTitle(title);
		top_text.setText(title);

		my_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		/* 分享 */
		ImageButton share_btn = (ImageButton) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
				intent.setType("text/plain");
				startActivity(Intent.createChooser(intent, getString(R.string.choose_share_type)));
			}
		});
	}

	/*
	 * 自定义showToast
	 */
	protected void showToast(int msgId) {
		Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
	}

	/* 展示消息 */
	protected void tip(String failMessage) {
		// Appending "" turns a null message into the text "null".
		Toast.makeText(getApplicationContext(), failMessage + "", Toast.LENGTH_LONG).show();
	}

	/* 展示消息 */
	protected void tip(int failMessage) {
		// The int is used as a string resource id, not as text.
		Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * 功能描述：根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	protected int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 1.5 gives 10.5
		// + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 功能描述：根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	protected int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 20px at density 1.5 gives 13.33 + 0.5, which truncates to 13.
		return (int) (pxValue / scale + 0.5f);
	}

	/*
	 * 统一dialog样式
	 */
	protected android.app.AlertDialog.Builder getBuilder() {
		return new AlertDialog.Builder(this);
	}

	/**
	 * 功能描述：软退出APP
	 */
	public void exit() {
		// Releases user info, then ends the app. SDK 3 through 7 use restartPackage on the app's
		// own package. Otherwise, including when Build.VERSION.SDK fails to parse and stays -1, it
		// broadcasts gsmcc_finish and blocks the calling thread for one second.
		MainManager.getInstance().releaseUserInfo();
		int sdkVersion = -1;
		try {
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		if (sdkVersion > 2 && sdkVersion < 8) {
			// 主要功能的代码，用于结束指定包名的程序
			String packageName = getPackageName();
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(packageName);
		} else {
			getApplicationContext().sendBroadcast(new Intent("gsmcc_finish"));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能描述：根据包名启动应用
	 * 
	 * @param packName
	 */
	public void startAPP(String packName) {
		// Any failure, including a package with no launch intent, is only logged.
		try {
			PackageManager packageManager = getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packName);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("startAPP", "e=" + e.getMessage());
		}
	}

	/**
	 * 返回ActionResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/*
	 * 初始化cookie
	 */
	protected void initCookie(String url) {
		try {
			// Copies cookies stored for Variable.SERVER_LOGIN_URL by the app's own CookieManager
			// into the WebView store under url, with one setCookie call per semicolon-separated
			// part. The final read only logs whether url now has cookies, and any exception is
			// logged and ignored.
			String cookieStr = com.lanvovia.constellation.service.http.cookie.CookieManager.getInstance().getCookie(Variable.SERVER_LOGIN_URL);

			Log.i(TAG, "cookie present: " + (cookieStr != null));
			
			if (cookieStr != null) {
				String[] splits = cookieStr.split(";");

				for (int i = 0; i < splits.length; i++) {
					// 将Cookie注入到WebView
					android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
					cookieManager.setCookie(url, splits[i]); // 指定要修改（创建）的Cookie 的URL
				}
			}

			String url1 = android.webkit.CookieManager.getInstance().getCookie(url);
			
			Log.i(TAG, "cookie set: " + (url1 != null));
		} catch (Exception e) {
			Log.e(TAG, "e=" + e.getMessage());
		}

	}

	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Each registered screen finishes itself and starts a thread that calls System.exit
			// after 500 ms, giving the finish calls that long before the process ends.
			if ("gsmcc_finish".equals(intent.getAction())) {
				Log.e(TAG, "I am " + getLocalClassName() + ",now finishing myself...");
				EcmcActivity.this.finish();
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							sleep(500);
						} catch (InterruptedException e) {
						}
						System.exit(0);
					}
				};
				thread.start();
			}
		}
	};

	/* 加入任务 */
	public synchronized void addRequest(int requestId, Request request) {
		// Synchronized with removeRequest because both change the same HashMap.
		requestList.put("" + requestId, request);
	}

	/* 删除任务 */
	public synchronized void removeRequest(int resultReason) {
		// Removing an id that is not present does nothing.
		requestList.remove("" + resultReason);
	}

	/* 取消任务 */
	protected void cancel() {
		Log.v(TAG, "cancel............");
		// Passes the whole map to ConnectionLogic; the map itself is not cleared here.
		ConnectionLogic.getInstance().cancelRequest(requestList);
		
	}
}
