/*
 * Resolves paths under the app's private files directory, where skins go in a skin subfolder. It
 * also copies a bundled asset to any path by streaming it in 4 KB chunks.
 */
package com.evtalor.threebears.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 皮肤文件工具
 */
public class SkinFileUtils {

    /**
     * 皮肤文件存放的目录名，位于应用的files目录下
     */
    private static final String SKIN_DIR_NAME = "skin";

    /**
     * 应用私有files目录的路径
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 下载的皮肤存放的目录路径，目录不一定已经创建
     */
    public static String getSkinDir(Context context) {
        return getFilesDirPath(context) + File.separator + SKIN_DIR_NAME;
    }

    /**
     * 把assets中的文件复制到destPath，已有的文件被覆盖。
     * 复制失败时只打印异常，调用方通过目标文件是否存在判断结果
     */
    public static void copyAssetFile(Context context, String assetName, String destPath) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getAssets().open(assetName);
            File destFile = new File(destPath);
            File parent = destFile.getParentFile();
            // If mkdirs fails, FileOutputStream throws FileNotFoundException, which is an
            // IOException, so the catch below handles it like any other copy error.
            if (parent != null && !parent.exists()) parent.mkdirs();
            output = new FileOutputStream(destFile);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on success and on every caught error. It hands both streams,
            // either of which may still be null, to closeQuietly.
            AppUtils.closeQuietly(input);
            AppUtils.closeQuietly(output);
        }
    }
}
