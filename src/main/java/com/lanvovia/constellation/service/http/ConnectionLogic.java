/*
 * One lazily created instance owns a four-thread TaskQueue. It stores each task's handle on
 * submission and uses those handles to cancel a page's requests.
 */
package com.lanvovia.constellation.service.http;

import com.lanvovia.constellation.service.request.Request;
import com.lanvovia.constellation.service.threadpool.TaskQueue;

import java.util.HashMap;

/**
 * 连接管理：把连接任务交给线程池执行，取消页面的请求
 */
public class ConnectionLogic {
	private static final int THREAD_COUNT = 4;
	private static ConnectionLogic instance = null;
	private final TaskQueue taskQueue = new TaskQueue(THREAD_COUNT);

	private ConnectionLogic() {
	}

	public static synchronized ConnectionLogic getInstance() {
		if (instance == null)
			instance = new ConnectionLogic();
		return instance;
	}

	/* 加入请求，由工作线程执行 */
	public void addRequest(ConnectionTask ct) {
		// The handle is kept on the task so cancelRequest can reach it through each Request's ct
		// field.
		ct.taskHandle = taskQueue.addTask(ct);
	}

	/* 取消页面的所有请求，取消后的请求不再有应答 */
	public void cancelRequest(HashMap<String, Request> requestList) {
		for (Request request : requestList.values()) {
			if (request.ct != null && request.ct.taskHandle != null)
				request.ct.taskHandle.cancel();
		}
		// The map is cleared in every case, including entries whose task had no handle.
		requestList.clear();
	}
}
