/*
 * Downloads an app package for a dispatcher task on a background thread, resumes a partial temp
 * file, and installs or launches the app when done. start() spawns DownloadThread. Its run()
 * prepares the paths, reports the start, streams the body into the temp file, renames that file to
 * the final path and hands it to the installer. Progress, cancel and error signals travel as
 * message codes to DownloadHandler on the thread that built the downloader, which updates the
 * notification and shows toasts. showNotification creates the notification manager and builder on
 * the worker thread, and the handler reads them afterwards, so progress messages must follow that
 * call.
 */
package com.youdao.sdk.other;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.sdk.common.DownloadConfigs;
import com.youdao.sdk.common.PackageInstallBroadcastReceiver;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppDownloader {

    private DownloadThread downloadThread = null;
    private DownloadHandler handler = null;

    /**
     * Expected full size of the file in bytes: the response's content length, plus the resume
     * offset when the server honors the range request.
     */
    private long totalBytes;

    Context context;

    private NotificationManager notificationManager = null;
    private android.support.v4.app.NotificationCompat.Builder notificationBuilder = null;
    android.support.v4.app.TaskStackBuilder stackBuilder = null;

    private ActionDispatcher.DownloadTask task;
    /**
     * Starts as the SDK default and is replaced by the response's config when the task carries a
     * response; it supplies the paths, texts and icon used below.
     */
    private DownloadConfig config = DownloadConfigs.getDefault();
    /**
     * reportStart fills this from the response extras, and reportOpen then overwrites it from the
     * downloaded archive; installApk uses the final value to choose between launching and
     * installing.
     */
    private String packageName = "";

    // Set when the download started on Wi-Fi
    private volatile boolean cancelled = false;

    /**
     * The handler is created here, so it is bound to the looper of the thread that constructs the
     * downloader; the task's response, if present, overrides the default config.
     */
    public AppDownloader(Context context, ActionDispatcher.DownloadTask task) {
        this.context = context;

        this.handler = new DownloadHandler(this, task);
        this.task = task;
        if(task.getResponse()!=null)
            this.config = task.getResponse().getDownloadConfig();

    }


    /**
     * Each call creates and starts a new worker thread, and the field keeps only the latest one.
     */
    public void start() {
        downloadThread = new DownloadThread(context);
        downloadThread.start();
    }

    /**
     * Handles code 1 (progress percent in arg1), 2 (remove the notification), 3 (invalid-file
     * toast), 5 (downloading toast) and 6 (remove the notification and show the network-changed
     * toast), and ignores all other codes. Every notification call uses the hash code of the task
     * title as its id, the same id showNotification posts under.
     */
    class DownloadHandler extends Handler {
        private WeakReference<AppDownloader> downloaderRef = null;
        ActionDispatcher.DownloadTask task;

        public DownloadHandler(AppDownloader downloader, ActionDispatcher.DownloadTask task) {
            downloaderRef = new WeakReference<AppDownloader>(downloader);
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            AppDownloader downloader = downloaderRef.get();
            String key=task.getTitle();
            switch (msg.what) {
                case 1:


                    // Progress uses a fixed 0 to 100 scale, and arg1 holds the percentage the
                    // worker computed.
                    downloader.notificationBuilder.setProgress(100,msg.arg1,false);
                    downloader.notificationManager.notify(key.hashCode(), downloader.notificationBuilder.build());
                    break;
                case 2:
                    downloader.notificationManager.cancel(key.hashCode());
                    break;
                case 3:
                    Toast.makeText(context, config.getInvalidFileText(), 1000).show();
                    break;
                case 5:
                    Toast.makeText(context, config.getDownloadingText(), 1000).show();
                    break;
                case 6:
                    downloader.notificationManager.cancel(key.hashCode());
                    Toast.makeText(context, config.getNetworkChangedText(), 1000).show();
                    break;
                default:
                    break;
            }
        }
    }

    class DownloadThread extends Thread {
        /**
         * Both paths are derived from the task id in prepareDirectories, which must run before
         * downloadFile and renameTempFile.
         */
        private String tempPath = null;
        private String finalPath = null;
        private Context context;

        private InputStream inputStream = null;


        public DownloadThread(Context context) {
            this.context = context;
        }

        /**
         * Any exception marks the task failed and passes it back to the dispatcher's download
         * entry. A null file (stopped, cancelled, incomplete or already running) ends quietly
         * without an install.
         */
        @Override
        public void run() {
            try {
                prepareDirectories();
                reportStart();
                File file = downloadFile();

                if (file != null) {
                    renameTempFile();

                    // The install receiver is registered before the installer or app activity is
                    // started.
                    PackageInstallBroadcastReceiver.register(this.context);
                    installApk(file);
                }
            } catch (Exception e) {
                Log2.verbose("AppDownload", e);
                task.markFailed();
                ActionDispatcher.getInstance().download(this.context, task);
            }

        }

        /**
         * The file key made from the task id names both the temp path and the final path, so
         * repeated attempts for the same task id resume into the same temp file.
         */
        private void prepareDirectories() {
            String downloadDir = config.getDownloadDir();
            File downFile = new File(downloadDir);
            if (!downFile.exists()) {
                downFile.mkdirs();
            }

            String finalFileKey = FileUtils.toFileKey(task.getId());
            tempPath = config.getTempPath(finalFileKey);
            finalPath = config.getFilePath(finalFileKey);
        }

        /**
         * Moves the finished temp file to the final path. When no temp file exists, as when
         * downloadFile returned an already complete final file, nothing happens.
         */
        private void renameTempFile() {
            File file = new File(tempPath);
            if (file.exists()) {
                file.renameTo(new File(finalPath));
            }
        }

        /**
         * Uses the response's extras and source when a response is present, and otherwise empty
         * package data and the task's own source. Any failure is swallowed, including a non-String
         * extra in the casts, so reporting never stops the download.
         */
        public void reportStart() {
            String pkgVersion = "";
            String appName = "";
            String channel = task.getSource();
            try {
                if(task.getResponse()!=null){
                    packageName = (String) task.getResponse().getExtra("packageName");
                    pkgVersion = (String) task.getResponse().getExtra("packageVersion");
                    appName = (String) task.getResponse().getExtra("appName");
                    channel=task.getResponse().getSource();
                }

                ReportClient client = new ReportClient();
                client.reportDownloadStart(context, packageName, pkgVersion, appName, task.getCreativeId(), task.getSlotId(),channel);
            } catch (Exception e) {
            }
        }

        /**
         * Prefers metadata read from the downloaded archive over the response extras: the package
         * name and version come from the APK, and the task title fills the app name only when the
         * extras left it empty. If the archive read fails, the extras values are kept.
         */
        public void reportOpen(String apkPath) {

            try {
                String pkgVersion = "";
                String appName = "";
                String channel = task.getSource();
                if(task.getResponse()!=null){
                    packageName = (String) task.getResponse().getExtra("packageName");
                    pkgVersion = (String) task.getResponse().getExtra("packageVersion");
                    appName = (String) task.getResponse().getExtra("appName");
                    channel=task.getResponse().getSource();
                }

                try{
                    PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
                            PackageManager.GET_ACTIVITIES);
                    if (pkgInfo != null) {
                        ApplicationInfo appInfo = pkgInfo.applicationInfo;
                        packageName = appInfo.packageName;
                        if(TextUtils.isEmpty(appName))
                            appName=task.getTitle();
                        pkgVersion = pkgInfo.versionName;
                    }
                }catch (Exception e){
                    Log2.warn("get apk info fails");
                }

                ReportClient client = new ReportClient();
                client.reportAppOpen(context, packageName, pkgVersion, appName, task.getCreativeId(), task.getSlotId(),channel);
            } catch (Exception e) {
                Log2.warn("report app open fails");
            }
        }

        /**
         * If the package is already installed, this launches that app instead of reinstalling it;
         * otherwise it opens the system package installer on the file, with NEW_TASK so the
         * activity can start from a non-activity context.
         */
        private void installApk(File file) {
            if (file != null) {
                reportOpen(file.getAbsolutePath());
                if (PackageUtils.isInstalled(packageName, context)) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
        }


        /**
         * Builds the progress notification. Tapping it reopens the context's own class through a
         * task stack. It uses the configured icon, with a decoded large icon, when that is
         * non-zero and the app icon otherwise, and it is posted at 0 percent under the title-hash
         * id. It assigns the outer manager and builder that the handler later updates.
         */
        private void showNotification() {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Class<?> intentClass = context.getClass();
            Intent notificationIntent = new Intent(context, intentClass);

            stackBuilder =   android.support.v4.app.TaskStackBuilder.create(context);

            stackBuilder.addNextIntent(notificationIntent);

            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(
                    context);

            String key=task.getTitle();
            notificationBuilder.setContentTitle(key)
                    .setTicker(config.getDownloadingText()).setContentIntent(contentIntent);


            notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);


            int resource = config.getNotificationIcon();
            if (resource != 0) {
                notificationBuilder.setSmallIcon(resource);
                try {
                    Bitmap d = BitmapFactory.decodeResource(context.getResources(), resource);
                    notificationBuilder.setLargeIcon(d);
                } catch (Exception e) {
                }
            } else {
                notificationBuilder.setSmallIcon(context.getApplicationInfo().icon);
            }

            notificationBuilder.setProgress(100,0,false);
            notificationManager.notify(key.hashCode(), notificationBuilder.build());

        }

        /**
         * Sets the flag only when the download begins on Wi-Fi, and never clears it.
         */
        public void cancelIfRequested(){

            if(NetworkUtils.isWifi(context)){
            cancelled = true;
            }
        }

        /**
         * True only when the download began on Wi-Fi and the device is no longer on Wi-Fi, that
         * is, when the connection switched during the download.
         */
        public boolean isCancelled(){
            return cancelled && !NetworkUtils.isWifi(context);
        }

        private File downloadFile() throws Exception {

            cancelIfRequested();
            HttpGet httpGet = new HttpGet(task.getDownloadUrl());
            HttpClient client = new DefaultHttpClient();

            HttpUtils.setTimeout(client, 10000);

            HttpUtils.setProxy(client, context);

            int startIndex = 0;
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                // Re-download the last 256 KB of a partial file
                startIndex = Math.max(0, (int) tempFile.length() - (1024 * 256));
            }

            // Requests from the offset to the end. For example, a 1,000,000-byte temp file gives
            // startIndex 737,856 (1,000,000 minus 262,144), while a temp file under 256 KB
            // restarts at 0.
            httpGet.setHeader("RANGE", "bytes=" + (startIndex) + "-");

            HttpResponse response = client.execute(httpGet);
            // The content length covers this response only, so when the range is honored it counts
            // the bytes from startIndex onward.
            totalBytes = response.getEntity().getContentLength();

            // If the server ignores the range, the body is the whole file and writing restarts at
            // offset 0. Otherwise the offset is added back to get the full size; for example,
            // 737,856 plus a 500,000-byte body gives 1,237,856.
            boolean isSupportedRange = supportsResume(response);
            if (!isSupportedRange) {
                startIndex = 0;
            } else {
                totalBytes += startIndex;
            }

            if (!isResponseValid(response)) {
                handler.obtainMessage(3, 100, 0).sendToTarget();
                return null;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 or 206 stops the task before anything is written.
            if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                task.markStopped();
                return null;
            }

            task.setTotalBytes((int) totalBytes);

            File file = new File(finalPath);
            // A final file of exactly the expected size is reused without downloading again.
            if (file.exists() && file.length() == totalBytes) {
                return file;
            }

            // Keeps a second thread from downloading the same task: a task that is already started
            // or cancelled returns null, which skips the install.
            if (task.isStarted() || task.isCanceled()) {
                return null;
            }
            task.markStarted();

            RandomAccessFile out = null;
            try {
                // The temp file is opened read-write and positioned at the resume offset, so the
                // new bytes overwrite the re-downloaded tail.
                out = new RandomAccessFile(tempPath, "rw");
                out.seek(startIndex);
                inputStream = response.getEntity().getContent();
                int currentBytes = startIndex;
                byte[] buffer = new byte[1024 * 4];
                int len = inputStream.read(buffer);
                // The notification is posted before any progress message, so the handler finds the
                // builder already set.
                showNotification();
                long timestamp = System.currentTimeMillis();

                handler.obtainMessage(5, 0, 0).sendToTarget();
                // Each chunk of up to 4 KB updates the task's byte count before it is written. At
                // most one progress message goes out every 500 ms carrying the percentage; for
                // example, 600,000 of 1,200,000 bytes sends 50.
                while (len > 0&&isAlive()) {

                    if (interrupted()) {
                        throw new InterruptedException();
                    }
                    currentBytes += len;
                    task.setDownloadedBytes(currentBytes);
                    out.write(buffer, 0, len);
                    if (System.currentTimeMillis() - timestamp > 500) {
                        timestamp = System.currentTimeMillis();
                        handler.obtainMessage(1, (int) ((currentBytes * 1.0f / totalBytes) * 100), 0).sendToTarget();
                    }
                    // A cancel removes the notification and leaves the partial temp file in place
                    // for a later resume.
                    if (task.isCanceled()) {
                        handler.obtainMessage(2, 100, 0).sendToTarget();
                        return null;
                    }
                    // For Wi-Fi-only tasks, switching off Wi-Fi stops the task and shows the
                    // network-changed toast.
                    if(task.isWifiOnly() && isCancelled()){
                        task.markStopped();
                        handler.obtainMessage(6, 100, 0).sendToTarget();
                        return null;
                    }

                    len = inputStream.read(buffer);


                }
                // Reaching the end removes the notification and marks the task completed before
                // the size check runs.
                handler.obtainMessage(2, 100, 0).sendToTarget();
                task.markCompleted();

                // A body shorter or longer than expected returns null, so nothing is renamed or
                // installed.
                if (totalBytes - currentBytes != 0) {
                    return null;
                }

            } finally {
                out.close();
            }
            return file;
        }


        /**
         * Treats the body as resumable when Accept-Ranges is bytes, when a Content-Range header is
         * present and does not start with bytes, or when the status is 206.
         */
        public boolean supportsResume(HttpResponse response) {
            Header acceptRanges = response.getFirstHeader("Accept-Ranges");
            Header contentRange = response.getFirstHeader("Content-Range");

            return (acceptRanges != null && acceptRanges.getValue() != null && acceptRanges.getValue().equalsIgnoreCase(
                    "bytes"))
                    || (contentRange != null && contentRange.getValue() != null && !contentRange.getValue().startsWith(
                    "bytes")) ||   response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT;
        }

        public boolean isResponseValid(HttpResponse response) {
            return true;
        }
    }
}
