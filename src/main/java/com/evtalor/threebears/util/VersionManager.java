/*
 * Checks the server for a newer app version, then downloads and installs the APK. Calls flow init,
 * requestVersion, compareVersion and showUpdateDialog, then on a click startDownload, downloadApk
 * and installApk. Download callbacks update a progress notification, and completion or failure is
 * posted to downloadHandler, which resets the downloading flag. All steps share one singleton's
 * fields: the weakly held context, versionInfo, the notification objects and the downloading flag.
 */
package com.evtalor.threebears.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.resp.AppUpgrade;

import java.io.File;
import java.lang.ref.WeakReference;

public class VersionManager {

	// 当前版本
	private String currentVersion;
	// 服务器最新版本
	private String latestVersion;
	// json 数据指定版本信息
	private AppUpgrade versionInfo;
	// app 存放位置默认sd卡
	private String storageDir;

	// 上下文的弱引用
	WeakReference<Context> contextRef = null;
	// 是否强制升级，如果是true则不需要提示用户点击额。否则是手动点击更新会提示。
	private boolean forceUpgrade = true;
	// 日志调试标志
	private String logTag = "VersionCtrlManager";

	private AlertDialog upgradeDialog;
	// 是否正在下载标志
	private boolean downloading = false;

	// 通知栏管理者
	private NotificationManager notificationManager = null;
	// 通知栏创建者
	private Notification.Builder notificationBuilder = null;

	private VersionManager() {
	}

	private static VersionManager instance;

	/**
	 * Creates the instance on the first call; every later caller shares it, so a second init
	 * replaces the context and the forceUpgrade flag.
	 */
	public static VersionManager getInstance() {
		if (instance == null){
			instance = new VersionManager();
		}
		return instance;
	}

	/**
	 *
	 * @param context
	 *            传入当前的Activity
	 * @param forceUpgrade
	 *            是否需要强制升级
	 */
	public void init(Context context, boolean forceUpgrade) {
		// A weak reference keeps the caller from being held alive; get() returns null once it has
		// been collected.
		contextRef = new WeakReference<>(context);
		this.forceUpgrade = forceUpgrade;
		if (this.storageDir == null){
			this.storageDir = Environment.getExternalStorageDirectory() + "/fxtv";
		}
		this.currentVersion = AppUtils.getVersionName(Framework.appContext);
		// The request starts at once, so forceUpgrade and currentVersion must already be set.
		this.requestVersion();
	}

	/**
	 * 请求服务端，获取所有版本信息
	 */
	private void requestVersion() {
		// false marks a manual check, which shows a loading dialog and later a "no update needed"
		// dialog; the context must then be an Activity for this cast.
		if (!forceUpgrade){
			AppUtils.showLoadingDialog((Activity) contextRef.get());
		}

		BaseRequest request = new BaseRequest("Base", "upgradeVersion");
		ServiceLocator.getInstance().getService(HttpService.class)
				.sendRequest(contextRef.get(), request, new BaseRequestCallback<AppUpgrade>() {
					@Override
					public void onSuccess(AppUpgrade upgrade, ResponseError error) {
						super.onSuccess(upgrade, error);
						// Stored before compareVersion, which, like the dialog, reads versionInfo.
						versionInfo = upgrade;
						compareVersion();
					}

					@Override
					public void onError(ResponseError error) {
						super.onError(error);
						// Cleared on error so a stale result cannot be compared later.
						versionInfo = null;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						AppUtils.dismissLoadingDialog();
					}
				});
	}

	/**
	 * 显示升级提示对话框
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder  builder = new AlertDialog.Builder(contextRef.get());
		builder.setTitle("新版本："+ versionInfo.version + "更新");
		builder.setMessage(versionInfo.upgrade_point);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload();
			}
		};



		builder.setPositiveButton(String.format(Framework.appContext.getString(R.string.dialog_updata_ok),versionInfo.apk_size), listener);
		// Type "1" gives a dismissable dialog with a cancel button, while type "2" forces the
		// upgrade with no way out; any other type shows no dialog at all.
		if(TextUtils.equals(versionInfo.type, "1")) {
			builder.setNegativeButton(R.string.dialog_updata_cancel, null);
			builder.setCancelable(true);
			upgradeDialog = builder.create();
			upgradeDialog.show();
		} else if (TextUtils.equals(versionInfo.type, "2")) {
			// 强制升级
			builder.setCancelable(false);
			upgradeDialog = builder.create();
			upgradeDialog.show();
			}
	}

	/**
	 * app版本比较
	 */
	private void compareVersion() {
		if(versionInfo == null) {
			return;
		}
		latestVersion = versionInfo.version;
		if(TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(latestVersion)) {
			return;
		}
		// Each part is compared as a number, and a missing part counts as 0. For example, latest
		// "1.10" against current "1.9.3" gives 1 vs 1, then 10 vs 9, which is positive, so the
		// update is offered; "1.2" and "1.2.0" compare equal. A non-numeric part makes parseInt
		// throw.
		String[] latest = latestVersion.trim().split("\\."), current = currentVersion.trim().split("\\.");
		int result = 0;
		// The loop stops at the first part that differs.
		for (int i = 0; result == 0 && i < Math.max(latest.length, current.length); i++) {
			result = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < current.length ? Integer.parseInt(current[i]) : 0);
		}
		// 版本比较
		if(result > 0) {
			showUpdateDialog();
		} else {
			// 版本一致无需更新
			if (!forceUpgrade){
				showNoNeedUpdate();
			}
			return;
		}
	}

	/**
	 * 手动检查，如果不需要更新，则提示用户不用更新app
	 */
	private void showNoNeedUpdate() {
		new AlertDialog.Builder(contextRef.get())
				.setMessage(R.string.dialog_needless_up)
				.setPositiveButton(R.string.dialog_i_know, null).show();
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		// The flag is set in onStart and cleared by the handler on completion or error, so
		// repeated taps during a download only toast.
		if (this.downloading){
			AppUtils.showToast("已经在下载");
		}else{
			downloadApk();
		}
	}

	/**
	 * 生成进度通知,下载之前才回去请求生成
	 */
	private void buildNotification() {
		// Created lazily just before the first progress update; the builder is reset after
		// installation, so the next download starts a fresh notification.
		if (this.notificationManager == null){
			this.notificationManager = (NotificationManager) contextRef.get()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (this.notificationBuilder == null){
			this.notificationBuilder = new Notification.Builder(contextRef.get())
					.setLargeIcon(
							BitmapFactory.decodeResource(
									contextRef.get().getResources(),
									R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.ic_launcher).setTicker("正在下载……")
					.setContentTitle("示例应用").setProgress(100, 0, false);
			this.notificationBuilder.getNotification().flags |= Notification.FLAG_NO_CLEAR;
		}
	}

	// 编写一个handler动态更新UI
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					downloading = true;
					Logger2.log(logTag,"当前下载进度：" + msg.arg1+"当前线程"+Thread.currentThread().getName());
					notificationBuilder.setContentText(msg.arg1 + "%");
					notificationManager.notify(0, notificationBuilder.getNotification());
					break;
				case 2:
					// 取消进度通知
					notificationManager.cancel(0);
					downloading = false;
					// 安装apk
					File apkFile = (File) msg.obj;
					installApk(apkFile);
					// Clearing the builder makes buildNotification create a new one with progress
					// 0 next time.
					notificationBuilder = null;
					break;
				case -1:
					notificationBuilder.setContentText("下载失败");
					downloading = false;
					break;
				default:
					break;
			}
		};
	};

	/**
	 * apk 下载
	 */
	private void downloadApk() {
		// The file is saved as apk_name plus ".apk" under this directory.
		String saveDir = Environment.getExternalStorageDirectory() + "/fxtv";
		new FileDownloader().download(versionInfo.apk_url,saveDir,versionInfo.apk_name + ".apk",
				new FileDownloader.DownloadCallback() {

			@Override
			public void onStart() {
				buildNotification();
				downloading = true;
				Logger2.log(logTag, "start down loading");
			}

			@Override
			public void onProgress(float percent, float downloaded, float total) {
				// The same float drives both the text and the bar out of 100. For example, 42.7
				// shows as "42.7%" with the bar at 42 after the int cast.
				notificationBuilder.setContentText(percent + "%");
				notificationBuilder.setProgress(100, (int)percent, false);
				notificationManager.notify(0, notificationBuilder.getNotification());
			}

			@Override
			public void onComplete(File file) {
				// Message code 2 marks completion and carries the downloaded File in obj to the
				// handler.
				Message message = downloadHandler.obtainMessage(2);
				message.obj = file;
				downloadHandler.sendMessage(message);
				Logger2.log(logTag, "apk下载完成");
			}

			@Override
			public void onError(Exception e) {
				downloadHandler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apk) {

		// If the file is missing, nothing happens and no error is shown.
		if (apk.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			Uri data;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
				data = FileProvider.getUriForFile(Framework.appContext, Framework.appContext.getPackageName() + ".fileprovider", apk);
				Logger2.log(logTag, "cropPhoto: " + data);
				//添加这一句表示对目标应用临时授权该Uri所代表的文件
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				data = Uri.parse("file://" + apk.toString());
			}
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			Framework.appContext.startActivity(intent);
		}
	}
}
