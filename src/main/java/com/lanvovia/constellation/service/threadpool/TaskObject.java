/*
 * Methods a pooled task implements: runTask does the work and may be interrupted, the timeout
 * methods manage a TimerTask, and onTaskResponse receives success or one of two timeout codes, as
 * TimeoutTask shows.
 */
package com.lanvovia.constellation.service.threadpool;

import java.util.TimerTask;

/**
 *
 * TaskObject接口 主要处理线程回调方法
 */
public interface TaskObject {
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_TIMEOUT_ONRUN = 1;
    public static final int RESPONSE_TIMEOUT_RUNNING = 2;

    public int getTimeStamp();

    public void setTimeStamp(int timestamp);

    public void setTimeoutTask(TimerTask timeoutTask);

    public void startTimeoutTimer();

    public void stopTimeoutTimer();

    public void onTaskResponse(int responseType);

    public void onCancelTask();

    public void runTask() throws InterruptedException;
}
