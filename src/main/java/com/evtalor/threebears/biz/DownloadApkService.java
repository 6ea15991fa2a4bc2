/*
 * A started Service that downloads an APK with the system DownloadManager and then opens the
 * package installer. onCreate enqueues the download and keeps its id. onStartCommand registers one
 * receiver that waits for that download to complete and one that stops the service when a package
 * is added, and onDestroy unregisters both. onCreate runs before onStartCommand, so the id is set
 * before any completion broadcast is compared against it.
 */
package com.evtalor.threebears.biz;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.evtalor.play.Logger2;

public class DownloadApkService extends Service {
    private long downloadId;
    private BroadcastReceiver downloadReceiver;
    private BroadcastReceiver installReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("DownloadApkService", "onCreate");
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://www.imooc.com/mobile/appdown");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file goes into the app's external files directory, under a subfolder built from the
        // external storage path, as fei.apk.
        request.setDestinationInExternalFilesDir(this, Environment.getExternalStorageDirectory() + "/fxtv", "fei.apk");
        // This id ties later completion broadcasts and the installer URI to this download.
        downloadId = dm.enqueue(request);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug("DownloadApkService", "onStartCommand");
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts for other downloads carry a different id and are ignored;
                // a missing id reads as -1.
                if (downloadId == ID) {
                    switch (intent.getAction()) {
                        case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                            Logger2.debug("DownloadApkService", "下载完成");
                            openInstaller();
                            break;
                    }
                }
            }
        };
        registerReceiver(downloadReceiver, filter);

        IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        installFilter.addDataScheme("package");
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_PACKAGE_ADDED:
                        Logger2.debug("DownloadApkService", "安装完成");
                        // Any package install ends the service, which leads to onDestroy and its
                        // unregistering.
                        stopSelf();
                        break;
                }
            }
        };
        registerReceiver(installReceiver, installFilter);
        return super.onStartCommand(intent, flags, startId);
    }

    private void openInstaller() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A Service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // From API 24 the installer gets the DownloadManager URI plus a read grant; earlier
        // versions use the same URI without the grant.
        if (Build.VERSION.SDK_INT >= 24) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onStartCommand.
        this.unregisterReceiver(downloadReceiver);
        this.unregisterReceiver(installReceiver);
    }
}
