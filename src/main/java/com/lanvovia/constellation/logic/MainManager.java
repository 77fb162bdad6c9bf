/*
 * Static startup and account helpers. init copies server URLs from a raw resource into Variable,
 * sets up the config file, loads the stored "version" and "soft" settings, saves the version on a
 * first install and notes whether external storage is mounted. initSystemParams copies display
 * metrics into Variable.Size. login, feedback and login_out each build a POST body, attach the
 * caller's Handler, register the Request with currentActivity under a numeric id, then send it.
 * currentActivity must be set before any of these three runs. releaseUserInfo clears the session
 * fields and cookies, and the static timer is shared with Installer for delayed work.
 */
package com.lanvovia.constellation.logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanvovia.constellation.activity.EcmcActivity;
import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.mode.SysConf;
import com.lanvovia.constellation.service.baseData.RawTemplate;
import com.lanvovia.constellation.service.baseData.SysConfProcessor;
import com.lanvovia.constellation.service.http.cookie.CookieManager;
import com.lanvovia.constellation.service.persistence.IPersistProxy;
import com.lanvovia.constellation.service.persistence.impl.PersistProxy;
import com.lanvovia.constellation.service.request.Request;
import com.lanvovia.constellation.util.JSONArray;
import com.lanvovia.constellation.util.JSONException;
import com.lanvovia.constellation.util.JSONObject;
import com.lanvovia.constellation.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;

public class MainManager {
	private static MainManager instance = null;
	public static boolean sdCardIsExist = false;
	/**
	 * A single Timer for the whole process; Installer schedules its delayed completion message on
	 * it.
	 */
	public static Timer timer = new Timer();
	/**
	 * login, feedback and login_out register their requests with this activity, so it must be
	 * non-null before they are called.
	 */
	public static EcmcActivity currentActivity = null;
	
	private MainManager() {
	}

	public static MainManager getInstance() {
		// The instance is created lazily on the first call and reused after that.
		if (instance == null) {
			instance = new MainManager();
		}
		return instance;
	}

	public static void init(Activity activity) {
		MainManager.initSystemParams(activity);
		// 软件版本信息
		try {
			// A key missing from the map leaves its Variable field null. An IOException anywhere
			// in this try skips every later step, including the version and storage checks, and is
			// only printed.
			HashMap<String, String> rawServiceMap = (HashMap<String, String>) new RawTemplate(activity)
					.readFileUrl();

			// 软件升级
			Variable.SERVER_SOFT_URL = rawServiceMap.get("SERVER_SOFT_URL");
			Variable.SERVER_LOGIN_URL = rawServiceMap.get("SERVER_LOGIN_URL");
			Variable.SERVER_ACCOUNT_URL = rawServiceMap.get("SERVER_ACCOUNT_URL");
			Variable.SERVER_FLOW_URL = rawServiceMap.get("SERVER_FLOW_URL");
			Variable.SERVER_OPENSEVICE_URL = rawServiceMap.get("SERVER_OPENSEVICE_URL");
			Variable.SERVER_PACKAGE_URL = rawServiceMap.get("SERVER_PACKAGE_URL");
			Variable.SERVER_OPERATE_URL = rawServiceMap.get("SERVER_OPERATE_URL");
			Variable.SERVER_RECHARGE_URL = rawServiceMap.get("SERVER_RECHARGE_URL");
			Variable.SERVER_RECOMMENDED_URL = rawServiceMap.get("SERVER_RECOMMENDED_URL");
			Variable.SERVER_PROMOTIONS_URL = rawServiceMap.get("SERVER_PROMOTIONS_URL");
			Variable.SERVER_PERSONINFO_URL = rawServiceMap.get("SERVER_PERSONINFO_URL");
			Variable.SERVER_CHECKUPDATE_URL = rawServiceMap.get("SERVER_CHECKUPDATE_URL");
			Variable.JQUERY_JS_URL = rawServiceMap.get("JQUERY_JS_URL");
			Variable.SERVER_FEEDBACK_URL = rawServiceMap.get("SERVER_FEEDBACK_URL");
			Variable.SERVER_SEARCH_URL = rawServiceMap.get("SERVER_SEARCH_URL");
			Variable.SERVER_INVENTORY_URL = rawServiceMap.get("SERVER_INVENTORY_URL");
			Variable.SERVER_CHANGEPASS_URL = rawServiceMap.get("SERVER_CHANGEPASS_URL");

			// 初始化配置文件
			RawTemplate rt = new RawTemplate(activity);
			rt.initFile();
			// 初始当前版本
			IPersistProxy persistProxy = new PersistProxy(activity);
			// 如果是第一次安装，初始化版本号
			boolean isInitVersion = false;
			String value = "";
			SysConfProcessor processor = new SysConfProcessor();
			value = processor.getValue("version", activity);
			// A missing or empty "version" marks a first install: SYS_VERSION keeps its default
			// and is saved below. A non-numeric stored value makes parseInt throw
			// NumberFormatException, which the IOException catch does not handle, so it escapes
			// init.
			if (value == null || value.equals("")) {
				isInitVersion = true;
			} else {
				Variable.SYS_VERSION = Integer.parseInt(value);
			}
			// The "soft" setting only overrides SOFT when it is non-empty; this method reads it
			// but never writes it.
			value = processor.getValue("soft", activity);
			if (value != null && !value.equals("")) {
				Variable.SOFT = Integer.parseInt(value);
			}
			if (isInitVersion) {
				SysConf sysConf = new SysConf();
				sysConf.setKey("version");
				sysConf.setValue(Variable.SYS_VERSION + "");
				sysConf.save(persistProxy);
			}
			// This does the same storage check as WelcomeActivity and only ever sets the flag to
			// true.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				MainManager.sdCardIsExist = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 初始化系统级参数 **/
	public static void initSystemParams(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics from the default display in pixels at the time of the call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Variable.Size.SCREEN_WIDTH = width;
		Variable.Size.SCREEN_HEIGHT = height;
		Variable.Size.density = dm.density;
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName returns ""; a failed lookup is logged and also returns
			// "", because versionName starts out empty.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public void login(String mobile, String userpassword, String vel, Handler h) {
		// Cookies are cleared before the login request is built, so it is sent without the
		// previous session's cookies.
		CookieManager.getInstance().clearCookie(); // 清空cookie
		Request request = new Request(Variable.SERVER_LOGIN_URL);
		JSONObject object = new JSONObject();
		try {
			object.put("id", "17");
			object.put("phoneNum", mobile);
			object.put("password", userpassword);

			JSONArray array = new JSONArray();
			array.put(object);

			// The body is a single form field, requestBody, holding a JSON array with one object
			// that has id, phoneNum and password.
			String postParamStr = "requestBody=" + array.toString();
			
			request.setHandler(h);
			// The id is the integer value of the "mmss" date string, and the request is registered
			// with currentActivity under that id before it is sent.
			int id = Integer.parseInt(Util.getDate("mmss"));
			MainManager.currentActivity.addRequest(id, request);
			request.sendPostRequest(postParamStr, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void feedback(String content, Handler h) {
		// Unlike login, the feedback body is not form-encoded: it is MOBILE_CODE, a comma, then
		// the content. A null MOBILE_CODE becomes the text "null".
		String postParamStr = Variable.Session.MOBILE_CODE + ","
				+ content;
		Request request = new Request(Variable.SERVER_FEEDBACK_URL);
		request.setHandler(h);
		int id = Integer.parseInt(Util.getDate("mmss"));
		MainManager.currentActivity.addRequest(id, request);
		request.sendPostRequest(postParamStr,id);
	}

	public void login_out(String mobile, Handler h) {
		CookieManager.getInstance().clearCookie(); // 清空cookie
		Request request = new Request(Variable.SERVER_LOGIN_URL);

		JSONObject object = new JSONObject();
		try {
			// Logout is posted to the login URL, told apart from login only by the id "login_out".
			object.put("id", "login_out");
			object.put("phoneNum", mobile);

			JSONArray array = new JSONArray();
			array.put(object);

			String postParamStr = "requestBody=" + array.toString();
			array.put(object);
			request.setHandler(h);
			int id = Integer.parseInt(Util.getDate("mmss"));
			MainManager.currentActivity.addRequest(id, request);
			request.sendPostRequest(postParamStr, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * USER_BRAND becomes null here rather than its initial empty string, and the cookies are
	 * cleared along with the session fields.
	 */
	public void releaseUserInfo() {
		Variable.Session.MOBILE_CODE = null;
		Variable.Session.USER_NAME = null;
		Variable.Session.USER_BRAND = null;
		Variable.Session.CITY_NAME = null;
		Variable.Session.USER_BALANCE = null;
		Variable.Session.IS_LOGIN = false;

		Variable.Session.isJfLogin = false;
		Variable.Session.isJfValid = false;

		CookieManager.getInstance().clearCookie();
	}
}
