/*
 * Builds GET requests for fortune data: daily or weekly fortune for one sign, a weekly fortune
 * keyed by a type number, and lucky days for a sign. Each adds its query parameters to a server
 * URL, then attaches the handler, registers the request with the current activity under a time
 * stamp and sends it.
 */
package com.lanvovia.constellation.service.request;

import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.util.Util;

/*
 * 星座运势 (今日运势（12星座），本周运势（12星座）,吉日运势)
 */
public class LuckRequest {
	private static final String TAG = "LuckRequest";
	
	/*----------  星座运势：今日运势，本周运势  ---------------*/
	
	public void getLuckState(Handler handler ,int constellationType, String xuanzeType){
		// The sign goes in as its integer code and the day type as given, so sign 3 with "1"
		// appends &STAR_NAME=3&DAY_TYPE=1.
		String url = Variable.SERVER_LUCK_URL + "&STAR_NAME=" + constellationType + "&DAY_TYPE=" + xuanzeType;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	//本周运势 12星座
	public void getWeekLuckState(Handler handler,int type) {
		// The type is appended with no parameter name, so the URL constant must end where the
		// value belongs.
		String url = Variable.SERVER_WEEK_LUCK_URL + type;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	/*----------  吉日运势  ---------------*/
	public void getLuckNameDay(Handler handler ,String type) {
		String url = Variable.SERVER_LUCK_DAY_URL + "&STAR_NAME=" + type;
		System.out.println("==================+url" + url);
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}

	
}
