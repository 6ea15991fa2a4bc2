/*
 * Loads playback and download settings once at init, from the shared "config" preferences and from
 * device storage, and exposes them as public fields that other components read directly. onInit
 * must run before saveConfig or setStoragePath, because both write through the preferences object
 * it opens. The download folder is either a phone-storage path or a removable SD-card path.
 * applyStorage keeps the flags and all folder fields in step and mirrors the folder into the file,
 * while setStoragePath also persists the choice so the next init restores it.
 */
package com.evtalor.threebears.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.play.Logger2;

import java.io.File;

/**
 * 应用配置: 版本号, 播放设置和下载设置
 * <p>
 * Settings are kept in the SharedPreferences file "config", which the download service reads
 * too ("key_download_path", "key_download_may_flow_env"). String values are written with
 * saveConfig; the fields here are loaded from the file on init.
 */
public class PlayerConfig extends FrameworkComponent {

    private static final String TAG = "PlayerConfig";
    public static final String PREFS_NAME = "config";
    public static final String KEY_MAX_DOWNLOAD_NUM = "key_max_download_num";
    public static final String KEY_DOWNLOAD_PATH = "key_download_path";
    public static final String KEY_USE_SD_CARD = "key_use_sd_card";
    public static final String KEY_AUTO_PLAY = "key_auto_play";
    public static final String KEY_HIDE_ADVERT = "key_hide_advert";

    /** 应用版本名(versionName), 随每个请求发送 */
    public String appVersion;
    /** Wi-Fi 下列表自动播放 */
    public boolean autoPlay = true;
    /** 播放器不显示广告 */
    public boolean hideAdvert = false;
    /** 同时下载的数量, 1 到 5 */
    public int maxDownloadNum = 3;
    /** 下载线程数, 启动时取 maxDownloadNum */
    public int downloadSize;

    /** 手机存储中的下载目录, 不可用时为 null */
    public String romPath;
    /** SD 卡中的下载目录, 没有 SD 卡时为 null */
    public String sdPath;
    /** 同 sdPath */
    public String sdCardPath;
    /** 下载到 SD 卡 */
    public boolean useSdCard;
    /** 下载到手机存储, 与 useSdCard 相反 */
    public boolean romSelected = true;
    /** 当前的下载目录 */
    public String savePath;
    /** 同 savePath */
    public String downloadPath;
    /** 同 savePath, 删除全部下载时整个删除 */
    public String downloadDir;
    /** 下载的临时文件目录 */
    public String cacheDir;

    private SharedPreferences preferences;

    @Override
    protected void onInit() {
        super.onInit();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        try {
            // If the package lookup fails, appVersion stays null.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "appVersion: " + e);
        }

        // The count is stored as text because saveConfig writes only strings; a missing, empty or
        // non-numeric value keeps the default 3, e.g. "abc" is logged and 3 remains.
        String num = preferences.getString(KEY_MAX_DOWNLOAD_NUM, null);
        if (!TextUtils.isEmpty(num)) {
            try {
                maxDownloadNum = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                Logger2.error(TAG, "maxDownloadNum: " + num);
            }
        }
        // Copied only here, so a count saved later through saveConfig reaches downloadSize only on
        // the next init.
        downloadSize = maxDownloadNum;
        // The defaults differ: a missing key gives autoPlay true and hideAdvert false, since only
        // the exact texts "false" and "true" change them.
        autoPlay = !"false".equals(preferences.getString(KEY_AUTO_PLAY, null));
        hideAdvert = "true".equals(preferences.getString(KEY_HIDE_ADVERT, null));

        romPath = findRomPath();
        sdPath = findSdPath();
        sdCardPath = sdPath;
        // Uses the external cache when one exists, otherwise the internal cache, with a "video"
        // subfolder in either case.
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(cache, "video").getPath();

        // A saved SD choice is honoured only when an SD path was found this time. With the card
        // gone, phone storage is used, but KEY_USE_SD_CARD is left as saved, so the card is chosen
        // again once it returns.
        boolean sdSaved = "true".equals(preferences.getString(KEY_USE_SD_CARD, null));
        applyStorage(sdSaved && !TextUtils.isEmpty(sdPath));
    }

    /**
     * 保存一项字符串配置
     */
    public void saveConfig(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 切换下载位置: 0 为 SD 卡, 1 为手机存储
     *
     * @return 切换成功; 没有可写的 SD 卡时返回 false 并保持原位置
     */
    public boolean setStoragePath(int type) {
        // Any type other than 0, e.g. 1 or 2, selects phone storage.
        boolean toSdCard = type == 0;
        String path = toSdCard ? sdPath : romPath;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // The folder is created if missing; when creation fails, nothing changes and nothing is
        // saved.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        applyStorage(toSdCard);
        // Stored as "true" or "false", the same text onInit compares against.
        saveConfig(KEY_USE_SD_CARD, String.valueOf(toSdCard));
        return true;
    }

    private void applyStorage(boolean toSdCard) {
        useSdCard = toSdCard;
        romSelected = !toSdCard;
        savePath = toSdCard ? sdPath : romPath;
        downloadPath = savePath;
        downloadDir = savePath;
        // DownloadTask reads the folder from the file, so the choice is written there as well.
        if (savePath != null) {
            preferences.edit().putString(KEY_DOWNLOAD_PATH, savePath).apply();
        }
    }

    private String findRomPath() {
        // Falls back to the app's internal files folder when the external root is null; the folder
        // is not created here.
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(root, "fxtv/download").getPath();
    }

    /**
     * 第二个外部存储目录即可移除的 SD 卡
     */
    private String findSdPath() {
        // Returns null when there is no second entry or it is not mounted, and that makes
        // setStoragePath(0) return false.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs != null && dirs.length > 1 && dirs[1] != null
                && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dirs[1]))) {
            return new File(dirs[1], "download").getPath();
        }
        return null;
    }
}
