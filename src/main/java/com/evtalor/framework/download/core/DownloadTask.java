/*
 * Runs one resumable HTTP download on the calling thread. It asks the server for the bytes from
 * offset onward and copies the response body into the file at path through a RandomAccessFile, so
 * bytes already stored before offset are kept. Downloader runs these tasks one after another on
 * its worker.
 */
package com.evtalor.framework.download.core;

import com.evtalor.framework.other.HttpClientManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载任务: 把 url 从 offset 字节起下载到 path 的同一位置, 供 Downloader 执行
 * <p>
 * A failure is thrown as a RuntimeException, which the Downloader reports as its error status.
 */
public class DownloadTask implements Runnable {

    private final String url;
    private final String path;
    private final long offset;

    public DownloadTask(String url, String path, long offset) {
        this.url = url;
        this.path = path;
        this.offset = offset;
    }

    @Override
    public void run() {
        // The open-ended range asks for everything from offset to the end of the file; for offset
        // 1024 the header is "bytes=1024-".
        Request request = new Request.Builder().url(url).header("Range", "bytes=" + offset + "-").build();
        try (Response response = HttpClientManager.getInstance().httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // 服务端不支持 Range 时从头写
            long start = response.code() == 206 ? offset : 0;
            try (RandomAccessFile out = new RandomAccessFile(file, "rw");
                 InputStream in = response.body().byteStream()) {
                // A 206 reply begins at offset, so the copy lines up with the bytes already saved;
                // for example, with offset 1024 the first received byte lands at file position
                // 1024.
                out.seek(start);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Wrapping keeps run() within Runnable's signature; Downloader catches this exception
            // and switches to STATUS_ERROR.
            throw new RuntimeException(e);
        }
    }
}
