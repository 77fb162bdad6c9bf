/*
 * Timer job that ends a pooled task once its time runs out. A task still waiting is removed from
 * the queue and told RESPONSE_TIMEOUT_ONRUN; a running task has its thread terminated and is told
 * RESPONSE_TIMEOUT_RUNNING.
 */
package com.lanvovia.constellation.service.threadpool;

import java.util.TimerTask;

/**
 * 线程池超时管理
 */
public class TimeoutTask extends TimerTask {
    private TaskQueue taskQueue = null;
    private TaskHandleImpl taskHandle = null;

    protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle) {
        this.taskQueue = taskQueue;
        this.taskHandle = taskHandle;
    }

    @Override
    public void run() {
        // With either reference missing there is nothing to time out, so the run returns quietly.
        if (this.taskHandle == null || this.taskQueue == null)
            return;
        switch (taskHandle.getState()) {
            case TaskHandle.TASK_STATE_WAITING:
                taskQueue.removeTask(taskHandle);
                taskHandle.getTaskObject().onTaskResponse(
                        TaskObject.RESPONSE_TIMEOUT_ONRUN);
                break;
            case TaskHandle.TASK_STATE_RUNNING:
                taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
                taskHandle.getTaskObject().onTaskResponse(
                        TaskObject.RESPONSE_TIMEOUT_RUNNING);
                break;
            // Initial, finished and cancelled states need no action, so a timer firing after the
            // task ended does nothing.
            default:
                break;
        }
    }
}
