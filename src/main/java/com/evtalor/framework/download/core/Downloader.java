/*
 * A single-worker download queue. enqueue only stores a task; resume starts one BaseTask on
 * TaskExecutor, which drains the queue in order through next(). Pause, cancel or a failing task
 * stop the loop after the running task. status is volatile because the worker thread and callers
 * both read and write it, and running records whether a worker loop is still alive.
 */
package com.evtalor.framework.download.core;

import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;

import java.util.LinkedList;

/**
 * 下载队列: 按加入的顺序逐个执行下载任务, 可以暂停、继续和取消
 */
public class Downloader {

    public static final int STATUS_IDLE = -1;
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_CANCELED = 3;

    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private volatile int status = STATUS_IDLE;
    private boolean running;

    /**
     * @return one of the STATUS_ values
     */
    public int getStatus() {
        return status;
    }

    /**
     * 加入下载任务, resume 后开始执行
     */
    public synchronized void enqueue(Runnable task) {
        tasks.addLast(task);
    }

    /**
     * 开始或继续执行队列中的任务
     */
    public synchronized void resume() {
        if (status == STATUS_DOWNLOADING || tasks.isEmpty()) {
            return;
        }
        status = STATUS_DOWNLOADING;
        // If the queue is paused and then resumed before the worker's current task ends, the old
        // loop is still alive and keeps polling once status is DOWNLOADING again, so no second
        // worker is started.
        if (running) {
            return;
        }
        running = true;
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                Runnable task;
                while ((task = next()) != null) {
                    try {
                        task.run();
                    } catch (Exception e) {
                        // The failed task has already been polled off the queue. Because status is
                        // no longer DOWNLOADING, the next call to next() returns null and ends the
                        // loop, and the remaining tasks stay queued for a later resume.
                        status = STATUS_ERROR;
                    }
                }
            }
        });
    }

    /**
     * 暂停: 正在执行的任务完成后不再执行下一个
     */
    public void pause() {
        if (status == STATUS_DOWNLOADING) {
            status = STATUS_PAUSED;
        }
    }

    /**
     * 取消: 清空队列
     */
    public synchronized void cancel() {
        tasks.clear();
        status = STATUS_CANCELED;
    }

    private synchronized Runnable next() {
        // Polling a task and clearing running happen under the same lock as resume, so resume
        // never sees running true for a loop that is about to exit.
        Runnable task = status == STATUS_DOWNLOADING ? tasks.pollFirst() : null;
        if (task == null) {
            running = false;
            // Only a queue that ran dry returns to IDLE; PAUSED, ERROR and CANCELED are kept so
            // callers can read them.
            if (status == STATUS_DOWNLOADING) {
                status = STATUS_IDLE;
            }
        }
        return task;
    }
}
