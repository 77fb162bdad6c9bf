/*
 * Shows the installed version and asks a server whether a newer one exists. onCreate reads
 * versionCode and versionName from PackageManager, shows the progress bar and starts an automatic
 * check whose reply goes to handler2, which only updates the labels. Tapping the update button
 * repeats the check through handler, which also starts a download via Installer when the server
 * version is higher. Both handlers expect msg.what 300 with a JSONObject whose "code" is "0" and
 * whose first "objlist" entry holds update_url, version and version_name. Codes 310 and 311 are
 * reported as network errors.
 */
package com.lanvovia.constellation.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvovia.constellation.R;
import com.lanvovia.constellation.logic.Installer;
import com.lanvovia.constellation.service.request.UpdateRequest;
import com.lanvovia.constellation.util.JSONObject;

/**
 * 更多功能
 */
public class MoreActivity extends EcmcActivity {
	private ImageButton updateBtn;
	private ImageButton updatedBtn;
	private TextView curTxt;//当前版本
	private TextView leastTxt;//最新版本
	/**
	 * Held so the update handler can pass the activity to Installer.
	 */
	private EcmcActivity context;
	/**
	 * Stays 0 if the package lookup fails, so any server version above 0 then counts as newer.
	 */
	private int currentVersion;//当前版本号
	private String currentVersionName;
	
	/** 进度条 **/
	private ProgressBar pb = null;

	// 升级请求实体对象--------------------------------------------------
	private UpdateRequest request = null;
	// 升级请求实体对象--------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.more_layout);
		showTop1(getString(R.string.gengduo));
		
		request = new UpdateRequest();
		updateBtn = (ImageButton) findViewById(R.id.more_update);
		updatedBtn = (ImageButton) findViewById(R.id.more_updated);
		curTxt = (TextView) findViewById(R.id.more_current_banben_text);
		leastTxt = (TextView) findViewById(R.id.more_laste_banben_text);
		leastTxt.setVisibility(View.GONE);
		context = this;
		// Must run before the label text and the update check, because both read the fields it
		// sets.
		getVersion();
		curTxt.setText("当前版本"+currentVersionName);
		initProgressBar();
		showProgressBar();
		updateBtn.setVisibility(View.VISIBLE);
		updatedBtn.setVisibility(View.GONE);
		//判断是否需要更新
		request.checkUpdate(handler2, currentVersion);
		// A manual check replies to handler instead of handler2. The button is disabled until a
		// handler branch enables it again, so taps during a pending check do nothing.
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				request.checkUpdate(handler, currentVersion);
				updateBtn.setEnabled(false);
			}
		});
	}
	//获取版本号
	private void getVersion() {
		PackageManager pm = this.getPackageManager();
		try {
			// Flag 0 asks for no extra package data. If the lookup fails, both version fields keep
			// their previous values.
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			currentVersion = info.versionCode;
			currentVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	//初始化升级进度条============================================================
	private void initProgressBar() {
		this.pb = (ProgressBar) findViewById(R.id.ProgressBar);
	}
	
	// 显示进度条
	private void showProgressBar() { pb.setVisibility(ProgressBar.VISIBLE); }

	
	// 升级处理句柄--------------------------------------------------
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int stateCode = msg.what;
			Object object = msg.obj;
			switch (stateCode) {
				// A 300 reply without a body is treated like a network failure.
				case 300:
					if (object == null) {
						showToast(R.string.str_neterror);
						updateBtn.setEnabled(true);
						break;
					}
					JSONObject json = (JSONObject) object;
					try {
						String reson = json.getString("code");
						if ("0".equalsIgnoreCase(reson)) {
							// Only the first objlist entry is read. Any exception while reading
							// the reply is caught below, which enables the button again.
							json = json.getJSONArray("objlist").getJSONObject(0);
							String update_url = json.getString("update_url");// 升级地址
							int version = json.getInt("version");
							String versionName = json.getString("version_name");
							// Compares integer version codes. For example, server 5 against
							// installed 4 starts the download, while 4 against 4 reports the
							// latest version.
							if(version > currentVersion){//判断是否需要更新
								showProgressBar();
								curTxt.setText("当前版本"+currentVersionName);
								leastTxt.setText("检测到最新版本"+versionName);
								leastTxt.setVisibility(View.VISIBLE);
								Installer installer = new Installer(context);
								// The download starts here. The progress bar is hidden right
								// after, not when the download ends.
								installer.downloadWidthNotify(update_url);
								pb.setVisibility(View.GONE);
							}else{
								// Swaps the active button for the disabled "up to date" one.
								updateBtn.setVisibility(View.GONE);
								updatedBtn.setVisibility(View.VISIBLE);
								updatedBtn.setEnabled(false);
								getVersion();
								leastTxt.setVisibility(View.VISIBLE);
								curTxt.setText("当前版本"+currentVersionName);
								leastTxt.setText("您使用的版本已是最新版本了!");
							}
						} else {showToast(R.string.error_text); updateBtn.setEnabled(true);}
					} catch (Exception e) {
						updateBtn.setEnabled(true);
						e.printStackTrace();
					}
					break;
				// 310 and 311 show a network-error toast and fall through to default. Default
				// enables the button for every other code as well.
				case 310:
				case 311:
					updateBtn.setEnabled(true);
					showToast(R.string.str_neterror);
				default:
				updateBtn.setEnabled(true);
				break;
			}
			// The bar is hidden after every message, whichever branch ran.
			pb.setVisibility(ProgressBar.GONE);
		}
	};
	
	/**
	 * Receives the automatic check from onCreate. It parses the reply like handler but never
	 * downloads, and first passes the request id from arg2 to removeRequest.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int stateCode = msg.what;
			Object object = msg.obj;
			int mid = msg.arg2;// 请求消息ID
			removeRequest(mid);// 清除请求标识
			switch (stateCode) {
				case 300:
					if (object == null) {
						showToast(R.string.str_neterror);
						updateBtn.setEnabled(true);
						break;
					}
					JSONObject json = (JSONObject) object;
					try {
						String reson = json.getString("code");
						if ("0".equalsIgnoreCase(reson)) {
							json = json.getJSONArray("objlist").getJSONObject(0);
							json.getString("update_url");// 升级地址
							int version = json.getInt("version");
							String versionName = json.getString("version_name");
							if(version > currentVersion){//判断是否需要更新
								showProgressBar();
								curTxt.setText("当前版本"+currentVersionName);
								leastTxt.setText("检测到最新版本"+versionName);
								leastTxt.setVisibility(View.VISIBLE);
								pb.setVisibility(View.GONE);
							}else{
								updateBtn.setVisibility(View.GONE);
								updatedBtn.setVisibility(View.VISIBLE);
								updatedBtn.setEnabled(false);
								getVersion();
								leastTxt.setVisibility(View.VISIBLE);
								curTxt.setText("当前版本"+currentVersionName);
								leastTxt.setText("您使用的版本已是最新版本了!");
							}
						} else {
							// Unlike handler, a non-"0" code here leaves the button state as it
							// was.
							showToast(R.string.error_text);
						}
					} catch (Exception e) {
						updateBtn.setEnabled(true);
						e.printStackTrace();
					}
					break;
				case 310:
				case 311:
					showToast(R.string.str_neterror);
					updateBtn.setEnabled(true);
				default:
				updateBtn.setEnabled(true);
				break;
			}
			pb.setVisibility(ProgressBar.GONE);
		}
	};
	// 升级处理句柄--------------------------------------------------
}
