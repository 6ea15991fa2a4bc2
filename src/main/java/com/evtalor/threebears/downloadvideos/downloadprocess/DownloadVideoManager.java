/*
 * Runs and tracks video downloads on a fixed-size thread pool and passes their events on to one
 * remote callback. download creates or restarts one DownloadTask per vid and submits it to the
 * pool. Tasks are looked up by vid in a copy-on-write list shared by the pause, cancel and
 * completion paths. The single listener forwards each task event to the callback and drops
 * finished or cancelled caches from a lazily started NetSpeedMonitor. On success it also removes
 * the task and posts the finished notification. The pool size comes from PlayerConfig and can be
 * changed at runtime with setDownloadSize.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.downloadvideos.DownloadVideoCallback;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.system.PlayerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载执行的管理
 *
 */
public class DownloadVideoManager {
	/**
	 * Created lazily by getInstance with the application context.
	 */
	private static DownloadVideoManager instance = null;
	private Context context;
	private ThreadPoolExecutor threadPool;
	/**
	 * Copy-on-write, so pauseAll and cancelAll can iterate while onSuccess removes entries from
	 * task threads.
	 */
	private List<DownloadTask> tasks;
	private static final String tag = DownloadVideoManager.class.getSimpleName();
	/**
	 * The only receiver of task events; while it is null, events are only logged.
	 */
	private DownloadVideoCallback callback;
	/**
	 * Created and started by the first addToSpeedMonitor call, then reused for every later cache.
	 */
	private NetSpeedMonitor speedMonitor;

	/**
	 * Initial thread count read from PlayerConfig; setDownloadSize does not update it.
	 */
	private int downloadSize;

	private DownloadVideoManager(Context context) {
		this.context = context;
		tasks = new CopyOnWriteArrayList<>();
		downloadSize = ServiceLocator.getInstance().getService(PlayerConfig.class).downloadSize;
		Logger2.log(tag, "DownloadVideoBackManager: mDownloadSize=" + downloadSize);
		// newFixedThreadPool returns a ThreadPoolExecutor, and the cast relies on that so the size
		// can be changed later.
		threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(downloadSize);
		threadPool.setCorePoolSize(downloadSize);
	}

	public static DownloadVideoManager getInstance() {
		if (instance == null) {
			synchronized (DownloadVideoManager.class) {
				if (instance == null) {
					instance = new DownloadVideoManager(Framework.appContext);
				}
			}
		}
		return instance;
	}

	public void setCallback(DownloadVideoCallback callback) {
		this.callback = callback;
	}

	public void setDownloadSize(int downloadThreadSize) {
		// Example: going from 2 to 4 sets the maximum to 4, then the core to 4, then the maximum
		// to 4. Going from 4 to 2 keeps the maximum at 4, sets the core to 2, then sets the
		// maximum to 2. Zero, negative or unchanged sizes are ignored.
		if (threadPool != null && downloadThreadSize > 0 && threadPool.getCorePoolSize() != downloadThreadSize) {
			Logger2.log(tag, "setDownloadSize: " + downloadThreadSize);
			// The core size may not pass the maximum, so a larger size raises the maximum first.
			threadPool.setMaximumPoolSize(Math.max(downloadThreadSize, threadPool.getMaximumPoolSize()));
			threadPool.setCorePoolSize(downloadThreadSize);
			threadPool.setMaximumPoolSize(downloadThreadSize);
		}
	}

	/**
	 * Each event goes to the remote callback's method of the same name. A RemoteException is
	 * dropped so a dead client does not break the calling task.
	 */
	DownloadListener2 listener = new DownloadListener2() {

		@Override
		public void onWait(VideoCache videoCache) {
			Logger2.log(tag, "onWait,tag=" + videoCache.getStatus());
			if (callback != null) {
				try {
					callback.onWait(videoCache);
				} catch (RemoteException e) {
				}
			}
		}

		@Override
		public void onStart(VideoCache videoCache) {
			Logger2.log(tag, "onStart,tag=" + videoCache.getStatus());
			if (callback != null) {
				try {
					callback.onStart(videoCache);
				} catch (RemoteException e) {
				}
			}
		}

		@Override
		public void onPause(VideoCache videoCache) {
			Logger2.log(tag, "onPause,tag=" + videoCache.getStatus());
			if (callback != null) {
				try {
					callback.onPause(videoCache);
				} catch (RemoteException e) {
				}
			}
		}

		@Override
		public void onCancel(VideoCache videoCache) {
			Logger2.log(tag, "onCancel,tag=" + videoCache.getStatus());
			if (speedMonitor != null){
				speedMonitor.removeTask(videoCache);
			}
			if (callback != null) {
				try {
					callback.onCancel(videoCache);
				} catch (RemoteException e) {
				}
			}
		}

		@Override
		public void onProgress(VideoCache videoCache, int progress) {
			// The int progress is not passed on; the client receives only the VideoCache.
			if (callback != null) {
				try {
					callback.onProgress(videoCache);
				} catch (RemoteException e) {
				}
			}
		}

		@Override
		public void onSuccess(VideoCache videoCache) {
			Logger2.log(tag, "onSuccess,tag=" + videoCache.getStatus());
			// The task is found by vid, the same key that download and findTaskByTag use, so the
			// finished entry leaves the list.
			DownloadTask downloadTask = findTaskByTag(videoCache.vid);
			if (speedMonitor != null) {
				speedMonitor.removeTask(videoCache);
			}
			if (downloadTask != null) {
				DownloadVideoManager.this.tasks.remove(downloadTask);
			} else {
				Logger2.warn(tag, "onSuccess,the task is null!");
			}
			if (callback != null) {
				try {
					callback.onSuccess(videoCache);
				} catch (RemoteException e) {
				}
			}
			// Posted after the callback; notifyFinished shows it only when the cache's status is
			// 100.
			DownloadNotificationManager.getInstance().notifyFinished(videoCache);
		}

		@Override
		public void onFailure(VideoCache videoCache, int error_code) {
			Logger2.log(tag, "onFailure,tag=" + (videoCache == null ? null : videoCache.getStatus()) + ",error_code=" + error_code
					+ ",reason=");
			if (callback != null) {
				try {
					callback.onFailure(videoCache, error_code);
				} catch (RemoteException e) {
				}
			}
		}
	};

	public void download(VideoCache videoCache) {
		if (videoCache == null) {
			// A null cache is reported as failure code 6 through the same listener, so the client
			// hears about it like any other failure.
			listener.onFailure(videoCache, 6);
		} else {
			Logger2.log(tag, "download,vid=" + videoCache);
			// One task per vid: a second request for the same vid reuses the task already tracked.
			DownloadTask downloadTask = findTaskByTag(videoCache.vid);
			if (downloadTask == null) {
				Logger2.log(tag, "download,create task");
				downloadTask = new DownloadTask(this.context);
				// The task gets the cache and listener before it is listed and submitted to the
				// pool.
				downloadTask.startDownload(videoCache, listener);
				tasks.add(downloadTask);
				addToSpeedMonitor(videoCache);
			} else {
				Logger2.log(tag, "download,download again");
				// A task already in status 1 is not restarted; any other tracked task is started
				// again with the new cache and rejoins the speed monitor.
				if (downloadTask.getStatus() != 1) {
					downloadTask.startDownload(videoCache, listener);
					addToSpeedMonitor(videoCache);
				}
			}
			// Reached on every non-null path, so a task that was already tracked is submitted
			// again as well.
			threadPool.execute(downloadTask);
		}
	}

	/**
	 * Starts the monitor on the first call only; later calls just add the cache.
	 */
	private void addToSpeedMonitor(VideoCache videoCache) {
		if (speedMonitor == null) {
			speedMonitor = new NetSpeedMonitor(listener);
			speedMonitor.start();
		}
		speedMonitor.addTask(videoCache);
	}

	/**
	 * Pausing leaves the task in the list, so a later download for the same vid reuses this
	 * object.
	 */
	public void pauseTask(DownloadTask downloadTask) {
		Logger2.log(tag, "pause,task=" + downloadTask);
		downloadTask.pauseDownload();
	}

	public void pauseByTag(String tag) {
		Logger2.log(DownloadVideoManager.tag, "pause,tag=" + tag);
		DownloadTask downloadTask = findTaskByTag(tag);
		if (downloadTask != null) {
			pauseTask(downloadTask);
		} else {
			Logger2.warn(DownloadVideoManager.tag, "pause,the task is null!");
		}
	}

	/**
	 * A tracked task is cancelled and dropped from the list. If no task is tracked for the vid,
	 * the row is read from the database and reported to the client as cancelled, so the client
	 * still sees the event.
	 */
	public void cancelByTag(String videoTag) {
		Logger2.log(tag, "cancel,tag=" + videoTag);
		DownloadTask downloadTask = findTaskByTag(videoTag);
		if (downloadTask != null) {
			downloadTask.cancelDownload();
			tasks.remove(downloadTask);
		} else {
			if (callback != null) {
				try {
					VideoCache videoCache = DatabaseHelper.getInstance(context).getDao(VideoCache.class)
							.queryBuilder()
							.where().in("vid", videoTag)
							.queryForFirst();
					// No row for the vid means no event is sent; the warning is logged either way.
					if (videoCache != null)
						callback.onCancel(videoCache);
					Logger2.warn(tag, "cancel,the task is null! cancel=" + videoCache);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void pauseAll() {
		Logger2.log(tag, "pauseAll");
		for (DownloadTask downloadTask : tasks) {
			if (downloadTask != null) {
				pauseTask(downloadTask);
			}
		}
	}

	/**
	 * Every task is cancelled first, then the whole list is cleared in one step.
	 */
	public void cancelAll() {
		Logger2.log(tag, "cancelAll");
		for (DownloadTask downloadTask : tasks) {
			if (downloadTask != null) {
				downloadTask.cancelDownload();
			} else {
				Logger2.warn(tag, "cancel,the task is null!");
			}
		}
		tasks.clear();
	}

	/**
	 * Returns the first task whose getVideoId equals the tag, compared with TextUtils.equals so
	 * null values are handled; returns null when none match.
	 */
	private DownloadTask findTaskByTag(String videoTag) {
		DownloadTask downloadTask = null;
		for (DownloadTask task : tasks) {
			if (task != null && TextUtils.equals(task.getVideoId(), videoTag)) {
				downloadTask = task;
				break;
			}
		}
		return downloadTask;
	}

}
