/*
 * Static helpers for Android file work: formatting byte counts as text or as numbers in a chosen
 * unit, reading and writing whole files, copying and recursively deleting or moving directories,
 * and querying storage volumes and free space. Size queries go through getFileSize, which picks
 * getDirectorySize or getFileLength and hands the byte total to formatSizeValue. moveDirectory
 * uses copyFile for each file, then deleteFile, which in turn uses deleteDirectory, to remove the
 * source once everything has copied. Most methods catch their own exceptions, print them and
 * return a fallback such as null, false, 0 or an empty string; saveStream and getDirectorySize let
 * them propagate.
 */
package com.evtalor.framework.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.R;
import com.evtalor.play.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class FileUtils {
    /**
     * Shared by formatSize: "#0" rounds to a whole number, while "#0.0#" keeps one or two
     * decimals, so 1.234 prints as 1.23 and 1.5 as 1.5.
     */
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.0#");

    private static String TAG = "FileUtils";

    /**
     * 格式化byte[]记录大小
     *
     * @param sizeByte byte[]单位byte
     * @return 转换后
     */
    public static String formatSize( final long sizeByte, boolean isInteger) {
        long b = 1024;//1K
        long kb = 1024 * b;//1M
        long mb = 1024 * kb;//1G

        //多于1024M后，一直使用此单位
        DecimalFormat df;
        if (isInteger) {
            df = integerFormat;
        } else {
            df = decimalFormat;
        }
        // Only positive sizes under 1024 are printed in B; zero or a negative size fails this test
        // and falls into the K branch, so 0 gives "0K" or "0.0K". Example: 1536 becomes 1536/1024
        // = 1.5, printed "1.5K", or "2K" with isInteger because "#0" rounds half to even.
        if (sizeByte < b && sizeByte > 0) {
            return df.format(sizeByte) + "B";
        } else if (sizeByte < kb) {
            return df.format(sizeByte * 1.0 / b) + "K";
        } else if (sizeByte < mb) {
            return df.format(sizeByte * 1.0 / kb) + "M";
        } else {
            return df.format(sizeByte * 1.0 / mb) + "G";
        }
    }

    /**
     * 写文件
     * @param path
     * @param content
     */
    public static void writeFile(String path, String content) {
        // An empty or null path does nothing. createNewFile makes sure the file exists, then
        // FileWriter opens it without append, so earlier contents are replaced by content. An
        // IOException is printed and swallowed, so callers get no sign of failure.
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                file.createNewFile();
                FileWriter fileWritter = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
                bufferWritter.write(content);
                bufferWritter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件转换成一行字符串
     * @param path 文件路径
     * @return 一行字符串
     */
    public static String readFile(String path) {
        // Returns null for an empty path or on any exception. The whole file is read in one call
        // into a buffer sized by available(), and the bytes are decoded with the platform default
        // charset.
        String result = null;
        if (!TextUtils.isEmpty(path)) {
            try {
                FileInputStream in = new FileInputStream(path);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();
                result = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 文件转换成一行字符串
     * @param file
     * @return 一行字符串
     */
    public static String readFile(File file) {
        // Same as the path overload but with no empty check; any failure, including a null or
        // missing file, is printed and yields null.
        String result = null;
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            result = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检查文件是否存在
     * @param path 文件路径
     * @return 存在 true 不存在false
     */
    public static boolean fileExists(String path){
        File file = new File(path);
        return file.exists();
    }

    /**
     * 保存流到文件
     * @param path
     * @param in
     */
    public static File saveStream(String path, InputStream in) throws Exception {
        File file = new File(path);

        // An existing file is first emptied by writing an empty string; the FileOutputStream below
        // also truncates, so the file ends up holding only the stream's bytes.
        if (file.exists()) {
            FileWriter fileWritter = new FileWriter(file);
            fileWritter.write("");
            fileWritter.close();
        }

        OutputStream outputStream = new FileOutputStream(file);
        byte buffer[] = new byte[4 * 1024];
        // Copies in 4 KB chunks until read reports -1; the input stream is left open for the
        // caller to close, and I/O errors propagate to the caller.
        while (true) {
            int temp = in.read(buffer);
            if (temp == -1) {
                break;
            }
            outputStream.write(buffer, 0, temp);
        }

        outputStream.flush();
        outputStream.close();
        return file;
    }

    /**
     * 删除文件
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        // Empties filePath with deleteDirectory, then deletes filePath itself. The returned flag
        // is deleteDirectory's result only; the outcome of the second delete does not change it,
        // so a plain file reports false even when it is removed.
        boolean flag = false;
        try {
            flag = deleteDirectory(filePath);
            new File(filePath).delete();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * 删除文件目录 (首先删除filePath的所有文件)
     *
     * @param filePath
     *            文件path
     */
    public static boolean deleteDirectory(String filePath) {
        // Returns false when the path is missing, is not a directory, or is an empty directory.
        // Otherwise flag holds the outcome of the last entry handled in list order, and filePath
        // itself is left in place.
        boolean flag = false;
        File file = new File(filePath);
        // 判断目录或文件是否存在
        if (!file.exists()) { // 不存在返回 false
            return flag;
        } else {
            // 判断是否为目录
            if (file.isDirectory()) {
                String[] tempList = file.list();
                for (int i = 0; i < tempList.length; i++) {
                    File dirFile;
                    // 判断 是 file 还是 path
                    if (filePath.endsWith(File.separator)) {
                        dirFile = new File(filePath + tempList[i]);
                    } else {
                        dirFile = new File(filePath + File.separator + tempList[i]);
                    }
                    // 删除下面所有的文件夹及文件
                    if (dirFile.isFile()) {
                        flag = dirFile.delete();
                        // 递归调用目录下的文件
                    } else if (dirFile.isDirectory()) {
                        boolean flag1 = false;
                        boolean flag2 = false;
                        // Empties the subdirectory first, then File.delete removes the directory
                        // itself.
                        flag1 = deleteDirectory(filePath + "/" + tempList[i]);
                        // Only the delete of the emptied subdirectory sets flag; flag1 is not used
                        // in the result.
                        flag2 = new File(filePath + "/" + tempList[i]).delete();
                        flag = flag2;
                    }
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }


    /**
     * 获取文件或目录大小
     * @param absolutePath 文件绝对路径
     * @param unit 1:B 2:KB 3:MB 4:GB
     * @return double
     */
    public static double getFileSize(String absolutePath, int unit) {
        // 总大小B
        long totalSize = 0;

        // A directory is summed recursively; anything else, including a missing path, goes to
        // getFileLength, which yields 0. An exception leaves totalSize at 0, so the method returns
        // 0 instead of failing.
        File file = new File(absolutePath);

        try {
            if (file.isDirectory()) {
                totalSize = getDirectorySize(file);
            } else {
                totalSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //返回需要的值
        return formatSizeValue(totalSize, unit);
    }

    /**
     * 获取文件实际大小
     * @param file  File实例
     * @return long  返回文件的实际大小
     */
    private static long getFileLength(File file) {
        // Size is what available() reports on a freshly opened stream; a missing file or an open
        // failure gives 0, and the stream is closed through closeQuietly in every case.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
            }
        }
        return size;

    }

    /**
     * 递归计算目录大小
     * @param file  File实例
     * @return long
     * @throws Exception
     */
    public static long getDirectorySize(File file) throws Exception {
        long result = 0;

        // listFiles returns null when file is not a readable directory; the loop then throws
        // NullPointerException, which getFileSize catches.
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // 递归计算目录大小
            if (fileList[i].isDirectory()) {
                result += getDirectorySize(fileList[i]);
            } else {
                result += getFileLength(fileList[i]);
            }
        }
        return result;
    }

    /**
     * 格式化需要的单位
     * @param size 文件总大小（单位：B）
     * @param unit 单位参数 1:B 2:KB 3:MB 4:GB
     * @return 格式化后的数值
     */
    private static double formatSizeValue(long size, int unit) {
        // Locale.US symbols keep '.' as the decimal separator, so Double.valueOf can parse the
        // formatted text whatever the device locale; "#.00" rounds to two decimals.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

        double sizeValue = 0;

        // Example: 1536 bytes with unit 2 gives 1.5, formatted "1.50" and parsed back to 1.5; a
        // value below 1 formats like ".50", which still parses to 0.5. Any unit outside 1 to 4
        // returns 0.
        switch (unit) {
            case 1: //B
                sizeValue = Double.valueOf(df.format(size));
                break;
            case 2: //KB
                sizeValue = Double.valueOf(df.format((double) size / 1024));
                break;
            case 3: //MB
                sizeValue = Double.valueOf(df.format((double) size / 1048576));
                break;
            case 4: //GB
                sizeValue = Double.valueOf(df.format((double) size / 1073741824));
                break;
            default:
                break;
        }

        return sizeValue;
    }

    /**
     * 获取文件所在存储的总空间和可用空间
     * @param path 文件绝对路径
     * @return 格式化后的总空间和可用空间(单位GB)，失败时为空串
     */
    public static String getRestSpace(String path) {
        Logger2.debug(TAG,"getRestSpace="+path);

        long blockSize = 0;
        long blockCount = 0;
        long availableBlockCount = 0;

        StringBuilder sb;
        DecimalFormat format = new DecimalFormat("######0.0");

        StatFs stat = null;
        try {
            // StatFs fails for a path that cannot be queried; that case returns an empty string
            // before any formatting.
            stat = new StatFs(path);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger2.error(TAG, "getRestSpace_e1=" + e1);
            return "";
        }

        try {
            // API 18 added the long getters; older releases use the int ones. If either set
            // throws, the counts stay 0 and both figures print as 0.0.
            if (Build.VERSION.SDK_INT >= 18) {
                assert stat != null;
                blockSize = stat.getBlockSizeLong();
                blockCount = stat.getBlockCountLong();
                availableBlockCount = stat.getAvailableBlocksLong();
            } else {
                assert stat != null;
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
                availableBlockCount = stat.getAvailableBlocks();
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "getRestSpace_e2=" + e);
        }

        // Bytes are block count times block size, divided by 1024 three times to get GB with one
        // decimal; e.g. 2,621,440 blocks of 4096 bytes is 10,737,418,240 bytes, printed "10.0".
        String total = format.format(blockCount * blockSize * 1.0 / 1024 / 1024 / 1024);
        String avaliable = format.format(availableBlockCount * blockSize * 1.0 / 1024 / 1024 / 1024);

        // The resource string framework_sd_size receives total first, then available, and needs
        // Framework.appContext to be set.
        sb = new StringBuilder(String.format(Framework.appContext.getString(R.string.framework_sd_size), total, avaliable));

        return sb.toString();
    }

    /**
     *获取外置SD卡路径
     * @return 应该就一条记录或空
     */
    public static String getExtSDCardPath(Context context) {
        // Returns an empty string when no volume qualifies or the reflective call fails.
        String sdPath = "";

        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up by name through reflection; a missing method or failed
            // invoke lands in the catch and leaves the result empty.
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] result = (String[]) getVolumeList.invoke(mStorageManager);
            Logger2.debug(TAG, "getExtSDCardPath: "+ Arrays.toString(result));
            for (String str : result) {
                //Just check with the external storage path and verify that it is SD card
                if (!str.equals(externalStoragePath)) {
                    File file = new File(str);
                    // The first path passing all four checks is returned; later volumes are not
                    // examined.
                    if (file.exists() && file.isDirectory() && file.canWrite() && file.length() > 0) {
                        sdPath = str;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdPath;
	}

    /**
     * 获取各存储卷上应用的下载目录
     * @param context
     * @return 各存储卷上的下载目录
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static File[] getDownloadDirs(Context context) {
        // Uses Framework.appContext, not the context argument, and returns one download directory
        // per storage volume.
        return Framework.appContext.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and an IOException from close is printed, never thrown, so this can run
        // inside finally blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteQuietly(File file) {
        if (file != null) {
            try {
                // The boolean from delete is ignored, so callers do not learn whether the file was
                // removed.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 源文件路径
     * @param newPath String 新文件路径
     * @return boolean 是否成功
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean result = false;
        File oldFile = new File(oldPath);
        // Only an existing regular file is copied; a missing source or a directory returns false
        // without touching newPath.
        if (oldFile.exists() && oldFile.isFile()) {
            File newFile = new File(newPath);
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(oldFile));
                // FileOutputStream creates or truncates newPath; its parent directory must already
                // exist, otherwise opening fails and false is returned.
                outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, bytesRead);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here still runs finally, so both streams are closed on failure too.
                return result;
            } finally {
                // Output is closed before the length check below, so newFile.length() sees all
                // written data; e.g. a 0-byte source gives a 0-byte copy and true.
                closeQuietly(outputStream);
                closeQuietly(inputStream);
            }

            //1 文件存在且是文件 才复制
            //2 通过比较文件大小验证复制结果
            if (oldFile.length() == newFile.length()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 复制内容到指定文件，修改文件路径和文件名。
     * 用递归实现修改文件路径
     * @param oldPath String 源文件夹
     * @param newPath String 新文件夹
     * @return boolean 是复制成功
     */
    public static boolean moveDirectory(String oldPath, String newPath) {
        // Returns false unless oldPath is an existing directory.
        boolean result = false;

        File oldParent = new File(oldPath);
        //源文件存在且是一个文件夹
        if (oldParent.exists() && oldParent.isDirectory()) {
            //新文件夹不存在时新建
            File newParent = new File(newPath);
            // mkdirs creates any missing parents; its result is not checked, so a failure shows up
            // later as failed copies.
            if (!newParent.exists()) newParent.mkdirs();

            boolean succResult = true;
            File[] files = oldParent.listFiles();
            // Every entry is attempted even after a failure, and an entry that is neither file nor
            // directory counts as a failure.
            for (File file : files) {
                if (file.isFile()) {
                    if (!copyFile(file.getAbsolutePath(), newParent.getAbsolutePath() + File.separator + file.getName())) {
                        succResult = false;
                    }
                } else if (file.isDirectory()) {
                    if (!moveDirectory(file.getAbsolutePath(), newParent.getAbsolutePath() + File.separator + file.getName())) {
                        succResult = false;
                    }
                } else {
                    succResult = false;
                }
            }

            //成功后删除源文件夹下面的所有文件
            boolean delFlag = succResult && deleteFile(oldPath);
            Logger2.debug(TAG, "moveDirectory: " + succResult + " delFlag=" + delFlag);
            result = succResult && delFlag;
        }

        return result;
    }
}
