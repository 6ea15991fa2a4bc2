/*
 * Builds a multipart form POST from a map of strings, files and bitmaps, sends it asynchronously
 * through the shared client from HttpClientManager, and reports the outcome through Callback. File
 * and Bitmap values become parts named file0, file1 and so on, in map iteration order, and any
 * other value becomes a text field under its own key. OkHttp calls back on a worker thread, so
 * each result is posted through the Handler and Callback runs on the thread whose Looper that
 * Handler uses.
 */
package com.evtalor.framework.net;

import android.graphics.Bitmap;
import android.os.Handler;

import com.evtalor.framework.Framework;
import com.evtalor.framework.R;
import com.evtalor.framework.frame.FrameworkHelper;
import com.evtalor.framework.other.HttpClientManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 通用文件上传工具
 */
public class HttpUploader extends FrameworkHelper {

    /**
     * Bound to the Looper of the thread that constructs this uploader, so instances must be
     * created on a thread with a Looper, usually the main thread.
     */
    private Handler handler = new Handler();

    /**
     * 上传数据 map的值可以是字符串、文件和位图对象
     */
    public void upload(String url, Map<String, Object> map, final Callback callback) {
        //创建RequestBody对象
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        //添加POST请求参数
        if (map != null) {
            // The map key of a File or Bitmap entry is ignored; for example {avatar: File, name:
            // "a", photo: Bitmap} iterated in that order yields parts file0, name and file1.
            int fileindex = 0;
            for (String key : map.keySet()) {
                Object object = map.get(key);
                if (object instanceof File) {
                    File file = (File) object;
                    // Passing null as the media type means this code sets no content type for the
                    // file part.
                    builder.addFormDataPart("file" + fileindex++, file.getName(), RequestBody.create(null, file));
                } else if (object instanceof Bitmap) {
                    byte[] bytes = bitmapToPng((Bitmap) object);
                    // The file name is the current time in milliseconds plus ".png".
                    String filename=System.currentTimeMillis()+".png";
                    builder.addFormDataPart("file" + fileindex++, filename, RequestBody.create(null, bytes));
                } else {
                    // Any other value is sent as its toString() text.
                    builder.addFormDataPart(key, object.toString());
                }
            }
        }
        //创建请求实体
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().post(requestBody).url(url).build();
        //发送请求
        HttpClientManager httpClientManager = HttpClientManager.getInstance();
        // enqueue returns at once, and the outcome reaches the anonymous callback below on an
        // OkHttp thread.
        httpClientManager.httpClient.newCall(request).enqueue(new com.evtalor.framework.net.Callback() {
            @Override
            public void onFailure(Call call, final IOException exception) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure carries a localized network-error title and the
                            // exception message as its detail.
                            String title = Framework.appContext.getString(R.string.framework_network_error);
                            callback.onFailure(title, exception.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody;
                try {
                    // The body is read in full on the worker thread before the status is checked,
                    // so an error response's text can be passed on; if reading fails, the same
                    // onFailure path is reused.
                    responseBody = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(responseBody);
                            }
                        });
                    }
                } else {
                    // A response with a non-2xx status gets the unknown-error title and the raw
                    // body as its detail.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String title = Framework.appContext.getString(R.string.framework_unknon_error);
                                callback.onFailure(title, responseBody);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Encodes the bitmap as lossless PNG, where Android ignores the quality argument.
     */
    private byte[] bitmapToPng(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Both methods run on the Handler's thread; onFailure receives a localized title plus detail
     * text.
     */
    public interface Callback {
        public void onSuccess(String result);

        public void onFailure(String title, String data);
    }
}
