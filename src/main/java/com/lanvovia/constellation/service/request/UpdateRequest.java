/*
 * Sends the version-check GET request: the handler is attached, the request is registered with the
 * current activity under a time stamp, then sent.
 */
package com.lanvovia.constellation.service.request;

import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.util.Util;

/*
 * 版本更新requset
 */
public class UpdateRequest {
	private static final String TAG = "UpdateRequest";
	
	public void checkUpdate(Handler handler ,int versionCode){
		String url = Variable.SERVER_UPDATE_URL;
		Log.v(TAG, "url = " + url);
        Request request = new Request(url);
        request.setHandler(handler);
        int time = Integer.parseInt(Util.getDate("mmss"));
        MainManager.currentActivity.addRequest(time, request);
        request.sendGetRequest(time);
	}
	
}
