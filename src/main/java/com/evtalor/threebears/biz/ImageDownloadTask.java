/*
 * Saves an image from a URL. doInBackground downloads params[0] on a worker thread into the public
 * Pictures directory. onPostExecute then passes the saved path, on the UI thread, to onImageSaved,
 * which closes the progress dialog, starts a media scan of that directory and shows a toast. An
 * empty string stands for failure throughout.
 */
package com.evtalor.threebears.biz;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.util.ProgressDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, String> {

    private Context context;

    public ImageDownloadTask(Context context) {
        this.context = context;
    }


    @Override
    protected String doInBackground(String... params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(String picPath) {
        onImageSaved(picPath);
    }

    /**
     * 下载图片
     *
     * @return 返回保存在本地的文件路径
     */
    protected String downloadImage(String... params) {
        // A null argument array fails without a request. An empty array throws on params[0], and
        // the general catch turns that into a failure too.
        if (params == null) {
            return "";
        }
        String filePath = "";
        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
            conn.connect();
            InputStream in = conn.getInputStream();
            // Files are named by the current time in milliseconds and always get a .gif extension,
            // whatever the response holds.
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".gif";
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int c;
            // Copies the body in chunks of up to 1024 bytes until read returns -1 at the end of
            // the stream.
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any failure clears the path, so callers see an empty string and never a partial
            // path.
            filePath = "";
        } catch (Exception e) {
            e.printStackTrace();
            filePath = "";
        }
        return filePath;
    }

    /**
     * 图片下载完成回调（提示图片已经被保存到的文件夹，并更新图库）
     *
     * @param picPath 图片的存放地址，如果由于某种原因没有下载成功，则其 length 值为0
     */
    protected void onImageSaved(String picPath) {
        super.onPostExecute(picPath);
        ProgressDialogUtil.dismiss();
        String notifyMsg;
        if (!TextUtils.isEmpty(picPath)) {
            notifyMsg = "保存文件路径为:" + picPath;
        } else {
            notifyMsg = "保存失败";
        }
        // The whole Pictures directory is scanned whether or not the save worked, so the gallery
        // picks up new files.
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()}, null, null);
        ToastUtils.show(notifyMsg);

    }

}
