/*
 * Wraps one HTTP call: it holds the target URL and the caller's Handler, builds a ConnectionTask
 * for GET, POST, byte-response or download use, wires it to the shared timer, and queues it on the
 * ConnectionLogic singleton. As the task's status listener it turns connection errors and timeouts
 * into Handler messages. Every send method except the download returns without sending when no
 * handler is set.
 */
package com.lanvovia.constellation.service.request;

import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.logic.MainManager;
import com.lanvovia.constellation.service.http.ConnectionLogic;
import com.lanvovia.constellation.service.http.ConnectionTask;
import com.lanvovia.constellation.service.http.IHttpListener;
import com.lanvovia.constellation.service.http.IStatusListener;

/**
 * Request 请求：通用性，发送请求以及数据信息，请求方法等
 */

public class Request implements IStatusListener   {

	//http请求接口url地址
	public String interfaceUrl;

	private final String TAG = "=====Request====";
	private Handler handler;

	public Request(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}
	
	/**
	 * Holds only the most recently created task; each send call replaces it.
	 */
	public ConnectionTask ct;

	/**
	 * 发送http POST请求
	 *
	 * @param str  数据信息
	 */
	public void sendPostRequest(String str, int timeStamp) {
		if (handler != null) {
			ct = new ConnectionTask(this, 60000, handler);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			// String.getBytes() encodes with the platform default charset.
			byte[] reqData = str.getBytes();

			ct.setRequestType(ConnectionTask.REQUEST_POST);
			ct.setDataBuf(reqData);
			
			ct.setTimeStamp(timeStamp);

			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	/**
	 * 发送http GET请求
	 *
	 * @param timeStamp  请求时间戳
	 */
	public void sendGetRequest(int timeStamp) {
		if (handler != null) {
			ct = new ConnectionTask(this, 60000, handler);
			ct.setTimer(MainManager.timer);
			// Session parameters are joined with '&', so interfaceUrl is expected to already
			// contain a query part.
			ct.setHttpUrl(interfaceUrl + "&userId=" + Variable.ADNROID_ID + "&ClientType=android" + "&" + "ClientUserId=" + Variable.CLIENT_USER_ID);
			ct.contentType = "application/octet-stream";
			ct.setRequestType(ConnectionTask.REQUEST_GET);
			ct.setTimeStamp(timeStamp);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	//图片请求
	public void sendGetPicRequest() {
		
		if (handler != null) {
			// Unlike the plain GET, no time stamp is set and the task asks for a byte response.
			ct = new ConnectionTask(this, 60000, handler, ConnectionTask.RESPONSE_BYTES);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(ConnectionTask.REQUEST_GET);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	
	public void sendUpdateRequest(byte[] toByteArray, int timeStateType) {
		
		if (handler != null) {
			ct = new ConnectionTask(this, 60000, handler, ConnectionTask.RESPONSE_BYTES);
			ct.setTimer(MainManager.timer);
			ct.setHttpUrl(interfaceUrl);
			ct.setRequestType(ConnectionTask.REQUEST_POST);
			ct.contentType = "application/octet-stream";
			// Logs the whole payload decoded with the default charset.
			Log.i(TAG,"data"+new String(toByteArray));
			ct.setDataBuf(toByteArray);
			ct.setTimeStamp(timeStateType);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	//http下载请求
	public void sendDownloadRequest(IHttpListener httpListener, String oldUrl) {
		// Takes the listener directly and skips the handler check, so it is queued even when no
		// handler is set; oldUrl is passed to the task and logged as the save path.
		ct = new ConnectionTask(httpListener, interfaceUrl, 300000);
		ct.setTimer(MainManager.timer);
		ct.oldUrl = oldUrl;
		Log.i("sendDownloadRequest","savePath="+oldUrl);
		ConnectionLogic.getInstance().addRequest(ct);
	}
	
	/**
	 * get the handler
	 * 
	 * @return Handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * set the handler
	 * 
	 * @param handler
	 *            Handler
	 * @see Request#getHandler()
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onConnError(int errorCode, String errorDesc) {
		if (handler != null) {
			// Posts message code 310 with the description as obj; errorCode is not forwarded.
			handler.sendMessage(handler.obtainMessage(
					310, errorDesc));
		}
	}

	@Override
	public void onTimeOut(int errorCode, String errorDesc) {
		if (handler != null) {
			// Timeouts use message code 311, so the handler can tell them apart from connection
			// errors.
			handler.sendMessage(handler.obtainMessage(
					311, errorDesc));
		}
	}
}
