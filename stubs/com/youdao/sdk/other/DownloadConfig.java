// Stand-in for the youdao ad SDK's download settings (an SDK class in com.youdao.sdk.other that the
// project's files there use; no package registry serves it): where an ad app download is written,
// the texts shown about it and the icon of its notification (0: the app's icon).
package com.youdao.sdk.other;

import java.io.File;

public class DownloadConfig {

    private final String downloadDir;
    private final String downloadingText;
    private final String invalidFileText;
    private final String networkChangedText;
    private final int notificationIcon;

    public DownloadConfig(String downloadDir, String downloadingText, String invalidFileText,
                          String networkChangedText, int notificationIcon) {
        this.downloadDir = downloadDir;
        this.downloadingText = downloadingText;
        this.invalidFileText = invalidFileText;
        this.networkChangedText = networkChangedText;
        this.notificationIcon = notificationIcon;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    /** The file a download with this key is written to while it runs. */
    public String getTempPath(String fileKey) {
        return new File(downloadDir, fileKey + ".tmp").getAbsolutePath();
    }

    /** The file a finished download with this key is kept in. */
    public String getFilePath(String fileKey) {
        return new File(downloadDir, fileKey + ".apk").getAbsolutePath();
    }

    public String getDownloadingText() {
        return downloadingText;
    }

    public String getInvalidFileText() {
        return invalidFileText;
    }

    public String getNetworkChangedText() {
        return networkChangedText;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }
}
