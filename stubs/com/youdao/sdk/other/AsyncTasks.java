// Stand-in for the youdao ad SDK's AsyncTask helper (an SDK class in com.youdao.sdk.other that the
// project's files there use; no package registry serves it): runs a task on the shared thread pool.
package com.youdao.sdk.other;

import android.os.AsyncTask;

public class AsyncTasks {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
