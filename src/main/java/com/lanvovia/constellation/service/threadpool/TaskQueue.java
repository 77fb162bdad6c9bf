/*
 * Runs submitted TaskObjects on a fixed set of daemon worker threads. addTask wraps each task in a
 * handle, starts its TimeoutTask and appends it to waitingList. Workers take handles in FIFO order
 * under the queue lock, run them outside it, then stop the timer and record the result. A thread
 * removed from workers finishes its current task and exits. A handle moves WAITING, RUNNING,
 * FINISHED, or ends as CANCEL while waiting or CANCELRUNNING while running.
 */
package com.lanvovia.constellation.service.threadpool;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 线程池：固定数量的工作线程依次执行队列中的任务，每个任务加入时开始计时（TimeoutTask）
 */
public class TaskQueue {
	private static final String TAG = "TaskQueue";
	private final LinkedList<TaskHandleImpl> waitingList = new LinkedList<TaskHandleImpl>();
	private final List<Thread> workers = new ArrayList<Thread>();

	public TaskQueue(int threadCount) {
		// startWorker adds to workers, which work reads under this lock, so the constructor holds
		// it too.
		synchronized (this) {
			for (int i = 0; i < threadCount; i++)
				startWorker();
		}
	}

	/**
	 * 加入任务，开始超时计时
	 */
	public synchronized TaskHandle addTask(TaskObject taskObject) {
		TaskHandleImpl handle = new TaskHandleImpl(this, taskObject);
		handle.state = TaskHandle.TASK_STATE_WAITING;
		taskObject.setTimeoutTask(new TimeoutTask(this, handle));
		// The timer starts at enqueue time, so waiting for a free worker counts toward the
		// timeout.
		taskObject.startTimeoutTimer();
		waitingList.add(handle);
		// Wakes every idle worker. Those that find the list empty again go back to waiting.
		notifyAll();
		return handle;
	}

	/**
	 * 移除等待中的任务（等待超时）
	 */
	synchronized void removeTask(TaskHandleImpl handle) {
		// remove returns false if a worker already took the handle, and then the state is left
		// unchanged.
		if (waitingList.remove(handle))
			handle.state = TaskHandle.TASK_STATE_CANCEL;
	}

	/**
	 * 终止超时的执行中任务：中断其线程，该线程结束当前任务后退出，另起一个线程补上
	 */
	synchronized void terminateTaskRunning(Thread thread, TaskHandleImpl handle) {
		if (handle.state != TaskHandle.TASK_STATE_RUNNING || thread == null)
			return;
		handle.state = TaskHandle.TASK_STATE_CANCELRUNNING;
		// remove succeeds only for a thread still in the pool, so a thread is replaced at most
		// once.
		if (workers.remove(thread)) {
			thread.interrupt();
			// The new thread keeps the pool at threadCount while the old one finishes its task.
			startWorker();
		}
	}

	boolean cancelTask(TaskHandleImpl handle) {
		synchronized (this) {
			if (handle.state == TaskHandle.TASK_STATE_WAITING) {
				waitingList.remove(handle);
				handle.state = TaskHandle.TASK_STATE_CANCEL;
			} else if (handle.state == TaskHandle.TASK_STATE_RUNNING) {
				handle.state = TaskHandle.TASK_STATE_CANCELRUNNING;
			} else {
				return false;
			}
		}
		// These run after the lock is released, so the task's callbacks never run while the queue
		// lock is held.
		handle.getTaskObject().stopTimeoutTimer();
		handle.getTaskObject().onCancelTask();
		return true;
	}

	private void startWorker() {
		Thread worker = new Thread() {
			@Override
			public void run() {
				work(this);
			}
		};
		worker.setName("TaskQueue-worker");
		// Daemon workers do not keep the process alive.
		worker.setDaemon(true);
		workers.add(worker);
		worker.start();
	}

	private void work(Thread self) {
		while (true) {
			TaskHandleImpl handle;
			synchronized (this) {
				// Waits in a loop, so spurious wakeups are absorbed and removal from workers is
				// noticed.
				while (waitingList.isEmpty() && workers.contains(self)) {
					try {
						wait();
					} catch (InterruptedException e) {
						// 被终止的线程在下一轮检查中退出
					}
				}
				if (!workers.contains(self))
					return;
				// The oldest waiting task runs first.
				handle = waitingList.removeFirst();
				handle.state = TaskHandle.TASK_STATE_RUNNING;
				handle.taskThread = self;
			}
			try {
				// Runs outside the lock, so other workers and cancel calls can proceed meanwhile.
				handle.getTaskObject().runTask();
			} catch (InterruptedException e) {
				Log.i(TAG, "task interrupted");
			} catch (RuntimeException e) {
				Log.e(TAG, "task failed", e);
			}
			synchronized (this) {
				handle.getTaskObject().stopTimeoutTimer();
				// CANCELRUNNING is kept, so only a task that was not cancelled becomes FINISHED.
				if (handle.state == TaskHandle.TASK_STATE_RUNNING)
					handle.state = TaskHandle.TASK_STATE_FINISHED;
				handle.taskThread = null;
				if (!workers.contains(self))
					return;
			}
			// 清除取消任务时可能留下的中断标记
			Thread.interrupted();
		}
	}
}
