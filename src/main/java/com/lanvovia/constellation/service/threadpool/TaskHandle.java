/*
 * Lets a caller read a pooled task's state, one of the six constants below, cancel it, and reach
 * the TaskObject it runs.
 */
package com.lanvovia.constellation.service.threadpool;

/**
 * TaskHandle 接口
 */
public interface TaskHandle {
    public static int TASK_STATE_INITIALIZE = 0;
    public static int TASK_STATE_WAITING = 1;
    public static int TASK_STATE_RUNNING = 2;
    public static int TASK_STATE_FINISHED = 3;
    public static int TASK_STATE_CANCEL = 4;
    public static int TASK_STATE_CANCELRUNNING = 5;

    public int getState();

    public boolean cancel();

    public TaskObject getTaskObject();
}
