/*
 * Records one task in a TaskQueue. The queue writes state and taskThread under its own lock, this
 * handle reads them under the same lock, and cancel is passed back to the queue.
 */
package com.lanvovia.constellation.service.threadpool;

/**
 * 线程池中一个任务的句柄：状态、任务对象、执行它的线程
 */
public class TaskHandleImpl implements TaskHandle {
	private final TaskQueue taskQueue;
	private final TaskObject taskObject;
	// 以下两项由TaskQueue在其锁内修改
	int state = TASK_STATE_INITIALIZE;
	Thread taskThread = null;

	TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject) {
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}

	public int getState() {
		// TaskQueue's synchronized methods lock the queue object itself, so locking taskQueue here
		// sees the values they wrote.
		synchronized (taskQueue) {
			return state;
		}
	}

	/**
	 * 取消任务：等待中的移出队列，执行中的通知任务对象停止；已结束的返回false
	 */
	public boolean cancel() {
		// Returns false once the task has finished or was already cancelled.
		return taskQueue.cancelTask(this);
	}

	public TaskObject getTaskObject() {
		return taskObject;
	}

	/* 正在执行该任务的线程，未执行时为null */
	public Thread getTaskThread() {
		synchronized (taskQueue) {
			return taskThread;
		}
	}
}
