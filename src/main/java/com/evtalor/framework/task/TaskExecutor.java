/*
 * Runs BaseTask instances on one lazily created, process-wide cached thread pool, which reuses
 * idle threads and starts new ones when none are free.
 */
package com.evtalor.framework.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于缓存线程池的简单的任务框架
 */
public class TaskExecutor {
    private static TaskExecutor     instance;
    private ExecutorService executor;

    private TaskExecutor(){
        executor = Executors.newCachedThreadPool();
    }

    synchronized public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(BaseTask task){
        // submit wraps the task in a Future that is discarded here, so an exception thrown by run
        // is held there and never reported.
        executor.submit(task);
    }
}
