/*
 * Sends a GET request for the bagua list to a fixed server URL; the result reaches the caller's
 * Handler.
 */
package com.lanvovia.constellation.service.request;

import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.util.Util;

/*
 * 八卦精批
 */
public class BaguaRequest {
	private static final String TAG = "BaguaRequest";
	
	public void getBaguaList(Handler handler){
		String url = Variable.SERVER_BAGUA_URL;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        // The request is registered with the current activity before sending, under the same stamp
        // the task then carries.
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	
}
