/*
 * Issues GET requests for three test results and for pictures, each reporting to the caller's
 * Handler. The three result methods share one sequence: build a Request from a fixed server URL,
 * attach the handler, register it with the current activity under a time stamp, then send it with
 * that stamp. Picture loads take the URL from the caller, skip registration and the stamp, and ask
 * for a byte response.
 */
package com.lanvovia.constellation.service.request;

import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.util.Util;

/*
 * 星座测试 (照片，思考,桃花)
 */
public class CeshiRequest {
	private static final String TAG = "CeshiRequest";
	
	public void getPhotoResult(Handler handler){
		String url = Variable.SERVER_PHOTO_URL;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        // Integer.parseInt throws NumberFormatException if the formatted date is not all digits.
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	
	public void getThinkResult(Handler handler){
		String url = Variable.SERVER_THINK_URL;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	
	public void getTaohuaResult(Handler handler){
		String url = Variable.SERVER_TAOHUA_URL;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	
	public void getPicResult(Handler handler ,String url){
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        // The handler set just above is required, since the send does nothing without one.
        request.sendGetPicRequest();
	}
}
