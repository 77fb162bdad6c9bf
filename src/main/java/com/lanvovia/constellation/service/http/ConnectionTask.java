/*
 * Runs one HTTP exchange on a TaskQueue worker while timeout and cancel calls may arrive from
 * other threads. runTask opens the connection with stored cookies, writes any POST body, checks
 * the status and saves new cookies. It then either reads the body for the handler or streams it to
 * a file. finish() is the single gate: whichever path calls it first (reply, error, timeout or
 * cancel) owns the only final callback, and the others stay silent. The connection is published
 * under the same lock, so timeout and cancel can disconnect a blocked read.
 */
package com.lanvovia.constellation.service.http;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.service.http.cookie.CookieManager;
import com.lanvovia.constellation.service.threadpool.TaskHandle;
import com.lanvovia.constellation.service.threadpool.TaskObject;
import com.lanvovia.constellation.util.JSONException;
import com.lanvovia.constellation.util.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * http连接任务：POST/GET请求、图片请求、文件下载，在线程池中执行。
 * 应答交给handler：300 JSON对象（不是JSON时为null），303 原始字节；arg2为请求时间戳。
 * 连接出错、超时交给IStatusListener；下载的各阶段交给IHttpListener。
 * 超时由线程池的TimeoutTask计时（连接本身不另设超时），超时或取消时断开连接，使执行中的读取立即结束；
 * 任务被取消或已超时后不再发送任何消息。
 */
public class ConnectionTask implements TaskObject {
	private static final String TAG = "ConnectionTask";
	/* 请求类型 */
	public static final int REQUEST_POST = 0;
	public static final int REQUEST_GET = 1;
	/* 应答类型：4为原始字节（图片等） */
	public static final int RESPONSE_BYTES = 4;

	/**
	 * When null, POST sends form encoding and GET sends no Content-Type header.
	 */
	public String contentType = null;
	// 下载文件的保存路径（相对于外部存储目录的上一级，如 "sdcard/wdxz.apk"）
	public String oldUrl = null;

	private IStatusListener statusListener;
	private IHttpListener httpListener;
	private Handler handler;
	private int timeout;
	private int responseType = 0;
	private boolean isDownload = false;

	private Timer timer;
	private TimerTask timeoutTask;
	private String httpUrl;
	/**
	 * Download tasks always use GET, because open ignores requestType for them.
	 */
	private int requestType = REQUEST_GET;
	private byte[] dataBuf;
	/**
	 * Returned as arg2 of the handler message, so the receiver can match a reply to its request.
	 */
	private int timeStamp;

	// 由ConnectionLogic记下，用于取消
	TaskHandle taskHandle;

	// 已结束（应答、出错、超时或取消）后不再回调
	private boolean finished = false;
	/**
	 * Set by open and cleared by disconnect, both under this object's lock. It is non-null only
	 * while a request is in flight.
	 */
	private HttpURLConnection connection;

	public ConnectionTask(IStatusListener statusListener, int timeout, Handler handler) {
		this.statusListener = statusListener;
		this.timeout = timeout;
		this.handler = handler;
	}

	/**
	 * Passing RESPONSE_BYTES makes the reply arrive as raw bytes with 303 instead of parsed JSON
	 * with 300.
	 */
	public ConnectionTask(IStatusListener statusListener, int timeout, Handler handler, int responseType) {
		this(statusListener, timeout, handler);
		this.responseType = responseType;
	}

	/* 下载任务 */
	public ConnectionTask(IHttpListener httpListener, String url, int timeout) {
		// A download task has no handler or status listener, so every outcome goes to
		// httpListener.
		this.httpListener = httpListener;
		this.httpUrl = url;
		this.timeout = timeout;
		this.isDownload = true;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timestamp) {
		this.timeStamp = timestamp;
	}

	public void setTimeoutTask(TimerTask timeoutTask) {
		this.timeoutTask = timeoutTask;
	}

	public void startTimeoutTimer() {
		// Schedules only when both the timer and the TimeoutTask are set, with timeout in
		// milliseconds. TaskQueue.addTask sets the TimeoutTask and calls this, so setTimer must
		// come before the task is queued.
		if (timer != null && timeoutTask != null)
			timer.schedule(timeoutTask, timeout);
	}

	public void stopTimeoutTimer() {
		if (timeoutTask != null)
			timeoutTask.cancel();
	}

	/* 超时（等待中或执行中），由TimeoutTask调用 */
	public void onTaskResponse(int responseType) {
		// A RESPONSE_SUCCESS notice is ignored. Any other value counts as a timeout, but only if
		// this call wins finish(), so a task that already replied reports nothing.
		if (responseType == RESPONSE_SUCCESS || !finish())
			return;
		Log.i(TAG, "timeout: " + httpUrl);
		if (isDownload)
			httpListener.onError(311, "timeout");
		else
			statusListener.onTimeOut(311, "timeout");
		// Disconnecting makes a read blocked in runTask fail with IOException. That path then
		// loses finish() and sends nothing.
		disconnect();
	}

	public void onCancelTask() {
		// Only a download listener hears of the cancel; a request task ends silently.
		if (!finish())
			return;
		Log.i(TAG, "cancel: " + httpUrl);
		if (isDownload)
			httpListener.canceledCallback();
		disconnect();
	}

	public void runTask() throws InterruptedException {
		// A task cancelled or timed out while still queued stops here without opening anything.
		if (isFinished())
			return;
		try {
			HttpURLConnection conn = open();
			// null means the task finished between creating the connection and publishing it.
			if (conn == null)
				return;
			int code = conn.getResponseCode();
			// Integer division groups codes by hundreds. 200 and 206 give 2 and continue, while
			// 304 gives 3 and 404 gives 4, and both of those are reported as errors with their
			// code.
			if (code / 100 != 2) {
				if (finish())
					connError(code, "http " + code);
				return;
			}
			saveCookie(conn);
			if (isDownload)
				download(conn);
			else
				answer(conn);
		} catch (IOException e) {
			// Code -1 marks an I/O failure that had no HTTP status.
			if (finish())
				connError(-1, e.toString());
		} finally {
			// Runs on every exit, including the early returns, so the connection field is always
			// cleared.
			disconnect();
		}
	}

	/* 打开连接，发出请求（POST时写入数据） */
	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
		// openConnection does not contact the server yet. The lock joins the finished check and
		// the publish into one step: a cancel either comes first and this returns null, or comes
		// after and finds the connection to disconnect.
		synchronized (this) {
			if (finished)
				return null;
			connection = conn;
		}
		conn.setRequestProperty("User-Agent", Variable.UA);
		String cookie = CookieManager.getInstance().getCookie(httpUrl);
		if (cookie != null)
			conn.setRequestProperty("Cookie", cookie);
		if (!isDownload && requestType == REQUEST_POST) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					contentType != null ? contentType : "application/x-www-form-urlencoded");
			// A null dataBuf sends an empty body. Fixed-length mode sends the exact byte count and
			// streams the body instead of buffering it.
			byte[] body = dataBuf != null ? dataBuf : new byte[0];
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		} else {
			if (contentType != null)
				conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	/* 读取应答，交给handler */
	private void answer(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
		} finally {
			in.close();
		}
		byte[] data = bos.toByteArray();
		// The body is read in full before finish() is tried, so a timeout during the read wins and
		// this reply is dropped.
		if (!finish())
			return;
		if (responseType == RESPONSE_BYTES) {
			handler.sendMessage(handler.obtainMessage(303, 0, timeStamp, data));
			return;
		}
		JSONObject json = null;
		try {
			// The text is decoded with the response charset and trimmed. A body that is not a JSON
			// object still produces a 300 message, with a null object.
			json = new JSONObject(new String(data, charset(conn)).trim());
		} catch (JSONException e) {
			Log.e(TAG, "not json: " + httpUrl);
		}
		handler.sendMessage(handler.obtainMessage(300, 0, timeStamp, json));
	}

	/* 下载到oldUrl指定的文件，报告进度 */
	private void download(HttpURLConnection conn) throws IOException {
		// oldUrl is resolved against the parent of external storage. With storage at /mnt/sdcard,
		// "sdcard/wdxz.apk" gives /mnt/sdcard/wdxz.apk.
		File file = new File(Environment.getExternalStorageDirectory().getParentFile(), oldUrl);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		// getContentLength returns -1 when the server sends no length, and that -1 is passed on as
		// the total.
		long total = conn.getContentLength();
		long got = 0;
		httpListener.startDownloadCallback();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked on each chunk, so a cancel or timeout stops the writing. The early
				// return skips the success callback.
				if (isFinished())
					return;
				out.write(buf, 0, n);
				got += n;
				httpListener.onProgressChanged(got, total);
			}
		} finally {
			out.close();
			in.close();
		}
		// Success is reported only if no timeout or cancel finished the task first.
		if (finish())
			httpListener.successDownloadCallback();
	}

	private void connError(int code, String desc) {
		Log.e(TAG, "conn error " + code + " " + desc + ": " + httpUrl);
		if (isDownload)
			httpListener.onError(code, desc);
		else
			statusListener.onConnError(code, desc);
	}

	private void saveCookie(HttpURLConnection conn) {
		// 应答头名的大小写因服务器而异
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(e.getKey()))
				CookieManager.getInstance().setCookie(httpUrl, e.getValue());
		}
	}

	private static String charset(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			// "text/html; charset=GBK" splits into "text/html" and "charset=GBK", and substring(8)
			// drops the 8 characters of "charset=" to give "GBK". Without a charset parameter the
			// result is UTF-8.
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
					return part.substring(8).trim();
			}
		}
		return "UTF-8";
	}

	/* 标记结束，返回是否由本次调用结束（只有第一次为true） */
	private synchronized boolean finish() {
		if (finished)
			return false;
		finished = true;
		return true;
	}

	private synchronized boolean isFinished() {
		return finished;
	}

	private void disconnect() {
		HttpURLConnection conn;
		synchronized (this) {
			// The field is swapped out under the lock and disconnected outside it. Only one caller
			// ever disconnects a given connection, and the lock is not held during teardown.
			conn = connection;
			connection = null;
		}
		if (conn != null)
			conn.disconnect();
	}
}
