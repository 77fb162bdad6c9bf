/*
 * Requests the compatibility result for a pair of signs: both sign values go into the URL as
 * BOY_STAR and GIRL_STAR, then the request is registered with the current activity under a time
 * stamp and sent as a GET.
 */
package com.lanvovia.constellation.service.request;

import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.util.Util;

/*
 * 星座配对
 */
public class MatchRequest {
	private static final String TAG = "MatchRequest";
	
	public void getMatchResult(Handler handler ,String boyType, String girlType){
		String url = Variable.SERVER_MATCH_URL + "&BOY_STAR=" + boyType + "&GIRL_STAR=" + girlType;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	
}
