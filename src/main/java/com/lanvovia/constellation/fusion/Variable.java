/*
 * Process-wide mutable state kept in public static fields with no synchronization: server endpoint
 * URLs, device and version values, HTTP settings, login session data in Session, and display
 * metrics in Size. The endpoints with fixed addresses are set here. SERVER_SOFT_URL and the empty
 * URLs below the divider are replaced by MainManager.init from a raw resource map. Size is filled
 * by MainManager.initSystemParams, and SCREEN_SIZE is then set by WelcomeActivity. Every value
 * lasts as long as the process and changes only when code assigns it.
 */
package com.lanvovia.constellation.fusion;

public final class Variable {
	public static String table_name = "t_shensuan";
	/**
	 * WelcomeActivity fills this from Settings.Secure.ANDROID_ID when the app starts.
	 */
	public static String ADNROID_ID = "";
	public static String CLIENT_USER_ID = "";
	/**
	 * The default 2 survives only on a first install, where MainManager.init saves it as the
	 * "version" setting; otherwise the stored value replaces it.
	 */
	public static int SYS_VERSION = 2;
	
	public static String SERVER_LUCK_URL 	= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getHoroscopeByDayList";/*运势请求的接口  the interface of luck price request*/
	public static String SERVER_UPDATE_URL  = "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getNewVersion";
	public static String SERVER_MATCH_URL 	= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getPairByStarList";
	public static String SERVER_BUGUAN_URL	= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getBaguaByStarList";
	
	/**
	 * The URL ends in an empty STAR_NAME= parameter, so the sign's name has to be appended to this
	 * string.
	 */
	public static String SERVER_WEEK_LUCK_URL 	= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getHoroscopeByWeekList&STAR_NAME=";/*运势请求的接口  the interface of luck price request*/
	public static String SERVER_BAGUA_URL 		= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getBaguaByStarList";/*八卦解梦接口*/
	public static String SERVER_LUCK_DAY_URL 	= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getNounList"; /*宜忌*/
	public static String SERVER_PHOTO_URL 		= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getPhotoList";
	public static String SERVER_THINK_URL 		= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getThinkList";
	public static String SERVER_TAOHUA_URL 		= "http://203.0.113.10:17001/wdxzServer/wapXZAction.jspx?method=getTaohuayunList";
	
	public static String SERVER_SOFT_URL = "";
	// ----------------------------------------------------------------------------
	public static String SERVER_LOGIN_URL = "";
	public static String SERVER_ACCOUNT_URL = "";
	public static String SERVER_FLOW_URL = "";
	public static String SERVER_OPENSEVICE_URL = "";
	public static String SERVER_PACKAGE_URL = "";
	public static String SERVER_OPERATE_URL = "";
	public static String SERVER_RECHARGE_URL = "";
	public static String SERVER_RECOMMENDED_URL = "";
	public static String SERVER_PROMOTIONS_URL = "";
	public static String SERVER_PERSONINFO_URL = "";
	public static String JQUERY_JS_URL = "";
	public static String SERVER_CHECKUPDATE_URL="";
	public static String USERPIC_PATH = "/sdcard/wdxz/userpic/";//用户头像（头像库）放置路径
	public static String SERVER_FEEDBACK_URL = "";
	public static String SERVER_SEARCH_URL = "";
	public static String SERVER_INVENTORY_URL = "";
	public static String SERVER_CHANGEPASS_URL = "";
	public static boolean net_proxy = false;
	public static int HTTP_TIMEOUT = 30000;
	/**
	 * MainManager.init replaces this with the stored "soft" setting when that setting is
	 * non-empty.
	 */
	public static int SOFT = 1;
	public static String UA = "Mozilla/5.0 (Windows NT 5.1; rv:5.0) Gecko/20100101 Firefox/5.0";
	
	public static final class Session {
		/**
		 * Installer's listener sets this true when a download starts and false on success or on
		 * error.
		 */
		public static boolean IS_DOWNLOADING = false;
		/**
		 * MainManager.releaseUserInfo clears this together with the other session fields.
		 */
		public static boolean IS_LOGIN = false;
		public static String MOBILE_CODE = null;
		public static String MOBILE_PWD = null;
		public static String USER_NAME = null;//用户名称
		/**
		 * Starts as an empty string, but releaseUserInfo sets it to null, so code that reads it
		 * has to handle both.
		 */
		public static String USER_BRAND = "";//套餐信息
		public static String CITY_NAME = null;
		public static String USER_BALANCE = null;//账户余额
		public static String USER_SCORE = null;
		public static String USER_MPOINT = null;
		public static boolean isJfLogin = false;//是否已经登录集分平台
		public static boolean isJfValid = false;//集分平台账号信息是否被 冻结或锁定
		public static String BRAND_STR = "";
		public static String IS_WEIHU = "";
		public static boolean IS_UPDATE = false;
		public static boolean IS_FOURCE_UPDATE = false;
	}

	public static final class Size {
		/**
		 * MainManager.initSystemParams sets width, height and density from the display metrics in
		 * pixels; density stays 0 until then.
		 */
		public static int SCREEN_WIDTH = 0;//屏幕宽度
		public static int SCREEN_HEIGHT = 0;//屏幕高度
		public static int CONTENT_HEIGHT = 0;
		public static int STATUS_HEIGHT = 0;
		/**
		 * A class from 1 to 5 that WelcomeActivity picks from the screen width; it stays 1 until
		 * that runs.
		 */
		public static int SCREEN_SIZE = 1;
		public static float density = 0.0f;//屏幕像素密度	
	}
}
