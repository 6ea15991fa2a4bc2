/*
 * Downloads a segmented video for one VideoCache in two stages. download() first fetches the
 * playlist into net_file under the cache's path. Only if the text passes the subclass's isPlaylist
 * check and the status is still 1 does downloadSegments walk the pieces. Subclasses supply the
 * hooks that split the text into piece lines, strip their comments and turn them into URLs. Each
 * piece is saved as suffix_index beside the playlist, and its line in a copy of the playlist is
 * swapped for a file:/ path, giving native_file. cache.getStatus() is reread between steps and
 * after every read, so a status change made elsewhere stops the work.
 */
package com.evtalor.threebears.downloadvideos.downloadprocess;

import android.text.TextUtils;
import android.util.Base64;

import com.evtalor.framework.Framework;
import com.evtalor.framework.other.HttpClientManager;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.downloadvideos.exception.BaseException;
import com.evtalor.threebears.downloadvideos.exception.ExceptionFileIO;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkNot;
import com.evtalor.threebears.downloadvideos.exception.ExceptionNetworkTimeout;
import com.evtalor.threebears.downloadvideos.exception.ExceptionServiceError;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUnknown;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUrlInvalid;
import com.evtalor.threebears.downloadvideos.exception.ExceptionWebIO;
import com.evtalor.threebears.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 分段视频下载的基类：先下载播放列表，再逐个下载分段并生成本地播放列表。
 */

public abstract class AbstractVideoDownloader implements UrlDownloader {
    /**
     * Shared with whatever changes the task's status; progress, downloadedSize, localPath and the
     * final status are written back into it as the download runs.
     */
    protected VideoCache cache;
    protected String tag ;

    /**
     * Directory prefix taken from cache.path; every file name is appended directly, with no
     * separator added.
     */
    private String downloadPath;

    protected String nativeFilePath;
    protected String netFilePath;

    private DownloadListener2 listener;
    /**
     * Playlist URL of the current download() call; subclasses read it to resolve relative piece
     * URLs.
     */
    protected String currentUrl;

    public AbstractVideoDownloader(VideoCache cache, DownloadListener2 listener) {
        tag = this.getClass().getSimpleName();
        this.cache = cache;
        // The cache must be non-null here, since its path is read at once.
        downloadPath = this.cache.path;
        this.listener = listener;

        // Raw playlist as fetched; native_file is its rewritten copy that points at local pieces.
        netFilePath = downloadPath + "net_file";
        nativeFilePath = downloadPath + "native_file";
        Logger2.info(tag,
                "TaskDownloadSegmentVideo,tag=" + cache.tag + ",downloadPath=" + downloadPath);
    }

    @Override
    public void download(final String url) throws ExceptionWebIO, ExceptionUrlInvalid,
            ExceptionUnknown, ExceptionNetworkTimeout, ExceptionNetworkNot, ExceptionFileIO, ExceptionServiceError {
        // Stored before the status check so resolveUrl sees this call's URL during
        // downloadSegments.
        currentUrl = url;
        Logger2.info(tag, "downloadVideo");
        // 状态 1：下载中
        if (cache.getStatus() != 1) {
            return;
        }
        Logger2.info(tag, "TaskDownloadSegmentVideo downloadVideo: url=" + url);

        // Null or empty when the status left 1 during the fetch, in which case no piece is
        // requested.
        String fileContent = downloadNetFile(url, netFilePath);
        if (cache.getStatus() == 1 && !TextUtils.isEmpty(fileContent)) {
            downloadSegments(fileContent);
        }
        Logger2.info(tag, "downloadVideo,over!");
    }

    //成功时返回播放列表内容，否则返回null
    private String downloadNetFile(String url, String saveFilePath) throws
            ExceptionWebIO, ExceptionUrlInvalid, ExceptionUnknown, ExceptionNetworkTimeout, ExceptionServiceError, ExceptionFileIO {
        Logger2.info(tag, "downloadNetFile," + "url=" + url + ",saveFilePath=" + saveFilePath);

        if (cache.getStatus() != 1) {
            Logger2.debug(tag, "downloadNetFile,the current status is not ing");
            return null;
        }
        // OkHttp's Request.Builder.url throws IllegalArgumentException for a malformed or
        // non-http(s) URL, mapped here to ExceptionUrlInvalid.
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (IllegalArgumentException e) {
            throw new ExceptionUrlInvalid(e, getErrorMessage(R.string.dow_error_1));
        }

        if (request == null) {
            return null;
        }

        Response response;
        try {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first to
            // be reported as a timeout rather than a generic I/O failure.
            response = HttpClientManager.getInstance().httpClient.newCall(request).execute();
        } catch (SocketTimeoutException e) {
            throw new ExceptionNetworkTimeout(e, getErrorMessage(R.string.dow_error_2));
        } catch (IOException e) {
            throw new ExceptionWebIO(e, getErrorMessage(R.string.dow_error_3));
        }

        // Any non-2xx reply is reported as a service error before a file is touched.
        if (!response.isSuccessful()) {
            throw new ExceptionServiceError(null, getErrorMessage(R.string.dow_error_3));
        }
        File file = new File(saveFilePath);

        InputStream inputStream = response.body().byteStream();//获取到的流数据
        FileOutputStream fos;
        try {
            // FileOutputStream without append truncates, so a previous net_file is overwritten on
            // every call.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            AppUtils.closeQuietly(inputStream);
            throw new ExceptionFileIO(e, getErrorMessage(R.string.dow_error_4));
        }
        byte[] buffer = new byte[1024];
        try {
            int tmp = 0;
            // Copies in 1 KB reads; a status change breaks out and leaves a partial file, which
            // the block after the finally handles.
            while ((tmp = inputStream.read(buffer)) != -1) {
                if (cache.getStatus() != 1) {
                    break;
                }
                try {
                    fos.write(buffer, 0, tmp);
                } catch (IOException e) {
                    throw new ExceptionFileIO(e, getErrorMessage(R.string.dow_error_5));
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ExceptionWebIO(e, getErrorMessage(R.string.dow_error_6));
        } finally {
            try {
                AppUtils.closeQuietly(inputStream);
                fos.flush();
                AppUtils.closeQuietly(fos);
            } catch (IOException e) {
                throw new ExceptionFileIO(e, getErrorMessage(R.string.dow_error_7));
            }
        }
        String result = null;
        // Only while still downloading is the saved text read back and checked; a non-playlist
        // reply such as an error page is deleted and raised as an invalid URL.
        if (cache.getStatus() == 1) {
            String urlFileContent = FileUtils.readFile(file);
            if (isPlaylist(urlFileContent)) {
                result = urlFileContent;
            } else {
                //内容不是播放列表，将本地文件删除
                file.delete();
                DebugLog.warn(tag, "downloadNetFile: urlFileContent=%s", urlFileContent);
                throw new ExceptionUrlInvalid(null, getErrorMessage(R.string.dow_error_8));
            }
        } else {
            // Status -10 removes the partial file; any other non-1 status keeps it, and the method
            // returns null.
            if (cache.getStatus() == -10) {
                file.delete();
            }
        }
        Logger2.info(tag, "downloadNetFile,success");
        return result;
    }

    /**
     * Subclass hooks, called as splitPlaylist once per playlist, then stripComment followed by
     * resolveUrl for each piece line.
     */
    abstract boolean isPlaylist(String playlist);

    abstract String[] splitPlaylist(String playlist);

    abstract String resolveUrl(String segment);

    abstract String stripComment(String line);

    /**
     * Pieces whose file already exists are not fetched again, so calling this after an
     * interruption requests only missing ones. When the loop ends with status 1, it writes
     * native_file, sets progress 100 and status 100, and calls onSuccess.
     */
    private void downloadSegments(String fileContent) throws ExceptionNetworkTimeout,
            ExceptionWebIO, ExceptionUrlInvalid, ExceptionFileIO, ExceptionUnknown {
        Logger2.info(tag, "downloadSeg");
        if (cache.getStatus() != 1) {
            Logger2.debug(tag, "downloadSeg,the current status is not ing");
            return;
        }
        try {
            String[] arr = splitPlaylist(fileContent);
            // Starts as the fetched text and gains one local path per finished piece.
            String newContent = "" + fileContent;//本地播放列表
            Logger2.info(tag, "downloadSeg: " + arr.length);
            // Each piece's share of 100 percent; e.g. 8 pieces give 12.5 each.
            float oneProgress = 1.0f / arr.length * 100;
            for (int index = 0; index < arr.length; index++) {
                if (cache.getStatus() != 1) {
                    break;
                }
                String segment = arr[index];
                segment = stripComment(segment);
                String segmentUrl = resolveUrl(segment);//返回完整的下载地址
                // A line that still isn't an absolute URL, such as a blank line, is skipped and
                // left unchanged in newContent.
                if (!AppUtils.isAbsoluteUrl(segmentUrl)) continue;

                // The name comes from the position in arr, so a resume finds the same files only
                // if the playlist splits the same way again.
                final String fileName = "" + cache.suffix + "_" + index;
                if (!FileUtils.fileExists(downloadPath + fileName)) {
                    Request request;
                    try {
                        Request.Builder requestBuilder = new Request.Builder()
                                .url(segmentUrl);
                        if (cache.headers != null && cache.headers.size() > 0) {
                            for (Map.Entry<String, String> entry : cache.headers.entrySet()) {
                                // Header values are stored Base64-encoded and decoded with the
                                // platform default charset before use.
                                requestBuilder.addHeader(entry.getKey(), new String(Base64.decode(entry.getValue(), Base64.DEFAULT)));
                            }
                        }
                        request = requestBuilder.build();
                    } catch (IllegalArgumentException e) {
                        throw new ExceptionUrlInvalid(e, getErrorMessage(R.string.dow_error_9));
                    }
                    // newBuilder shares the base client's connection pool and settings, adding
                    // retry on connection failure.
                    OkHttpClient okHttpClient = HttpClientManager.getInstance().httpClient.newBuilder()
                            .retryOnConnectionFailure(true)
                            .build();
                    Response response;
                    try {
                        response = okHttpClient.newCall(request).execute();
                    } catch (SocketTimeoutException e) {
                        Logger2.warn(tag, "downloadSeg: url=" + segmentUrl);
                        throw new ExceptionNetworkTimeout(e, getErrorMessage(R.string.dow_error_10));
                    } catch (IOException e) {
                        throw new ExceptionWebIO(e, getErrorMessage(R.string.dow_error_11));
                    }

                    // A status change while waiting for the reply returns at once, skipping the
                    // playlist rewrite and completion.
                    if (cache.getStatus() != 1) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        Logger2.warn(tag, "downloadSeg: otherCode:" + response.code() + " msg=" + response.message()
                                + " url=" + segmentUrl);
                        throw new ExceptionUrlInvalid(null, getErrorMessage(R.string.dow_error_15));
                    }

                    File segFile = new File(downloadPath + fileName);
                    InputStream inputStream = new BufferedInputStream(response.body().byteStream());//获取到的流数据
                    BufferedOutputStream fos;
                    try {
                        fos = new BufferedOutputStream(new FileOutputStream(segFile));
                    } catch (FileNotFoundException e) {
                        FileUtils.deleteQuietly(segFile);
                        throw new ExceptionFileIO(e, "视频文件连接失败");
                    }
                    // OkHttp reports -1 when the length is unknown; then progress within the piece
                    // stays 0 and the size check below is skipped.
                    long contentLength = response.body().contentLength();
                    long totalSize = contentLength;
                    byte[] buffer = new byte[1024 * 4];
                    int tmp;
                    long downLoadSize = 0;
                    try {
                        while ((tmp = inputStream.read(buffer)) != -1) {
                            if (cache.getStatus() != 1) {
                                break;
                            }
                            try {
                                fos.write(buffer, 0, tmp);
                                // Running total over all pieces, sampled by NetSpeedMonitor to
                                // compute speed.
                                cache.downloadedSize += tmp;

                                downLoadSize += tmp;
                                float step = oneProgress;
                                // Example: index 2 of 8 (12.5 each), 500 of 1000 bytes read gives
                                // 25 + 6.25 = 31.25, rounded to two decimals and capped at 99.99
                                // so only completion sets 100.
                                float progress = Math.min(99.99f, (
                                        (float) Math.round((
                                                        index * oneProgress +
                                                                (totalSize > 0 ? (downLoadSize * 1f) / totalSize * step : 0)
                                                ) * 100) / 100));
                                cache.setProgress(progress);
                            } catch (IOException e) {
                                FileUtils.deleteQuietly(segFile);
                                throw new ExceptionFileIO(e, getErrorMessage(R.string.dow_error_12));
                            }
                        }
                    } catch (IOException e) {
                        // A read failure deletes the piece so the existence check won't treat it
                        // as done.
                        FileUtils.deleteQuietly(segFile);
                        throw new ExceptionWebIO(e, getErrorMessage(R.string.dow_error_6));
                    } finally {
                        //关闭读取流
                        FileUtils.closeQuietly(inputStream);
                        try {
                            fos.flush();
                            FileUtils.closeQuietly(fos);
                        } catch (IOException e) {
                            throw new ExceptionFileIO(e, getErrorMessage(R.string.dow_error_14));
                        }
                    }
                    Logger2.info(tag, "downloadSeg: index=" + index + " totalSize=" + totalSize +
                            " fileSize=" + segFile.length() + " ==？" + (totalSize == segFile.length()) + " isPause?" + (cache.getStatus() == 2));
                    long length = segFile.length();
                    // Status 2, logged as pause, deletes the partial piece so the existence check
                    // will not take it as finished later. When totalSize is known, a length
                    // differing from it also deletes it, and index-- makes the loop fetch the same
                    // index again.
                    if (cache.getStatus() == 2) {
                        FileUtils.deleteQuietly(segFile);
                    } else if (totalSize >= 0 && totalSize != length) {
                        // 大小不一致时删除文件，重新下载该分段
                        FileUtils.deleteQuietly(segFile);
                        index--;
                        Logger2.debug(tag, "downloadSeg: 文件大小不等，重新下载" + totalSize + " fileSize="
                                + length + " index=" + index);
                    }
                }

                if (cache.getStatus() != 1) {
                    break;
                }
                //完整的文件
                newContent = replaceLine(newContent, segment, "file:/" + downloadPath + fileName);
                //替换成本地的文件地址
                FileUtils.writeFile(nativeFilePath, newContent);
                // The playlist is rewritten and saved after every piece, so localPath names a file
                // already pointing at the pieces done so far; only the first occurrence of the
                // piece text standing as its own line is swapped.
                cache.localPath = nativeFilePath;
                cache.save();
            }
            if (cache.getStatus() == 1) {
                FileUtils.writeFile(nativeFilePath, newContent);
                cache.setProgress(100f);

                cache.localPath = nativeFilePath;
                cache.fileSize = "" + FileUtils.getFileSize(cache.path, 3);
                cache.setStatus(100);
                if (listener != null)
                    listener.onSuccess(cache);
            }
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            throw new ExceptionUnknown(e, getErrorMessage(R.string.dow_error_16));
        }
        Logger2.info(tag, "downloadSeg,over!");
    }

    /**
     * Swaps only a match that is bounded by whitespace or by the ends of the text, so a piece name
     * inside a longer line is passed over. Example: in "#X\nseg1.ts0\nseg1.ts" with line
     * "seg1.ts", the hit at 3 ends before '0' and is skipped; the hit at 12 is bounded by '\n' and
     * the end, and is replaced. An empty line returns the content unchanged.
     */
    private static String replaceLine(String content, String line, String replacement) {
        int from = 0;
        while (!line.isEmpty()) {
            int pos = content.indexOf(line, from);
            if (pos < 0) {
                break;
            }
            int end = pos + line.length();
            boolean startOk = pos == 0 || Character.isWhitespace(content.charAt(pos - 1));
            boolean endOk = end == content.length() || Character.isWhitespace(content.charAt(end));
            if (startOk && endOk) {
                return content.substring(0, pos) + replacement + content.substring(end);
            }
            from = pos + 1;
        }
        return content;
    }

    /**
     * Resolves a string resource through the app-wide context held by Framework.
     */
    private String getErrorMessage(int id) {
        return Framework.appContext.getString(id);
    }
}
