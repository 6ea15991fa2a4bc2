/*
 * Holds one video's download record, which is stored as a row through an ORMLite DAO keyed by id
 * and sent between components as a Parcelable. Before save() writes the row and before
 * writeToParcel(), syncFields() copies the engine-side values onto their screen-side duplicates,
 * so both sets agree in the database and in the parcel. Deletion removes the download directory
 * and the row, either on the calling thread or as a task on TaskExecutor, and reports the result
 * to an optional ToggleListener.
 */
package com.evtalor.threebears.downloadvideos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evtalor.framework.Framework;
import com.evtalor.framework.task.BaseTask;
import com.evtalor.framework.task.TaskExecutor;
import com.evtalor.framework.util.FileUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.util.ToggleListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存视频: 一个视频的下载记录, 保存在数据库(DatabaseHelper)的 VideoCache 表中, 并在下载服务和界面
 * 之间传递.
 * <p>
 * status: 3 等待, 1 下载中, 2 暂停, -1 出错, 100 完成, -10 已取消.
 * <p>
 * The download engine writes id, image, localPath, downloadedSize, message and url; the screens
 * read the same values as vid/videoId/tag, imageUrl/coverImage, filePath, downloadSize,
 * errorMessage and downloadUrl. save() copies them across before writing the row.
 */
@DatabaseTable(tableName = "video_cache")
public class VideoCache implements Parcelable {

    /** 视频id, 也是表的主键 */
    @DatabaseField(id = true)
    public String id;
    /**
     * When id is empty, syncFields takes id from vid, else from videoId. It then overwrites vid,
     * videoId and tag with id.
     */
    @DatabaseField
    public String vid;
    @DatabaseField
    public String videoId;
    /** 文件名和网速监听用的标记 */
    @DatabaseField
    public String tag;
    @DatabaseField
    public String title;
    /** 封面: 先是图片地址, 封面下载后是本地路径 */
    @DatabaseField
    public String image;
    /**
     * When image is empty, syncFields fills it from imageUrl, else from coverImage, and then
     * overwrites both with image.
     */
    @DatabaseField
    public String imageUrl;
    @DatabaseField
    public String coverImage;
    @DatabaseField
    public String duration;

    /**
     * Kept private behind getStatus and setStatus; the ORM still maps it as a column.
     */
    @DatabaseField
    private int status;
    /** 下载进度, 0 到 100 */
    @DatabaseField
    private float progress;

    /** 视频地址(解析后) */
    @DatabaseField
    public String url;
    /**
     * syncFields overwrites this with url on every save and parcel write.
     */
    @DatabaseField
    public String downloadUrl;
    /** 离线播放器打开的地址, 为空时用 localPath */
    @DatabaseField
    public String playUrl;
    /** 文件类型: m3u8, mp4 或 ffconcat */
    @DatabaseField
    public String type;
    /** 下载文件的扩展名 */
    @DatabaseField
    public String suffix = "mp4";
    /** 下载目录, 以 "/" 结尾 */
    @DatabaseField
    public String path;
    @DatabaseField
    public String subPath;
    /** 可播放的本地文件(视频文件或本地播放列表) */
    @DatabaseField
    public String localPath;
    /**
     * syncFields overwrites this with localPath, even when localPath is null.
     */
    @DatabaseField
    public String filePath;

    /** 已下载的字节数 */
    @DatabaseField
    public long downloadedSize;
    /**
     * syncFields copies this from downloadedSize, so a value set only here does not last.
     */
    @DatabaseField
    public long downloadSize;
    /** 总字节数 */
    @DatabaseField
    public long totalSize;
    /** 大小(MB) */
    @DatabaseField
    public String size;
    /** 下载完成后目录的大小(MB) */
    @DatabaseField
    public String fileSize;
    /** 网速(字节/秒) */
    public int speed;

    @DatabaseField
    public String message;
    /**
     * syncFields copies this from message, so a null message clears it.
     */
    @DatabaseField
    public String errorMessage;

    /** 视频配置: 解析顺序, 页面地址, 视频源 */
    @DatabaseField
    public int parseOrder;
    @DatabaseField
    public String pageLink;
    @DatabaseField
    public int sourceId;
    /** 清晰度: 0 hd2, 1 high, 2 normal, 3 low */
    @DatabaseField
    public int streamIndex;
    @DatabaseField
    public String parseType;
    @DatabaseField
    public String isDownload;
    /** 请求头, 值是 Base64 编码的 */
    public Map<String, String> headers;

    /**
     * No-arg constructor the ORM uses to build rows from the table; suffix starts as mp4.
     */
    public VideoCache() {
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only the object changes; save() writes it to the database.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Like setStatus, this changes only this object until save().
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * 已缓存的百分比, 离线播放时与播放进度比较
     */
    public double getBufferedPercent() {
        // Widens progress to double on the same 0 to 100 scale, e.g. 42.5f gives 42.5.
        return progress;
    }

    /**
     * 保存到数据库(有则更新)
     */
    public void save() {
        // Runs first so the written row holds the mirrored duplicates and an id filled in from vid
        // or videoId.
        syncFields();
        try {
            Dao<VideoCache, String> dao = DatabaseHelper.getInstance(Framework.appContext).getDao(VideoCache.class);
            // Inserts a row when none has this id, otherwise replaces that row.
            dao.createOrUpdate(this);
        } catch (SQLException e) {
            // A database failure is only logged; the caller gets no result telling it the row was
            // not written.
            e.printStackTrace();
            Logger2.error("VideoCache", "save: " + e);
        }
    }

    /**
     * 在后台删除下载的文件和数据库记录, listener 可以为 null, 在后台线程回调
     */
    public void delete(final ToggleListener listener) {
        // deleteFiles runs as a task, so this call returns before anything is removed and the
        // listener is called on the task's thread.
        TaskExecutor.getInstance().execute(new BaseTask() {
            @Override
            public void run() {
                deleteFiles(listener);
            }
        });
    }

    /**
     * Same as delete(listener).
     */
    public void deleteCache(ToggleListener listener) {
        delete(listener);
    }

    /**
     * 删除下载目录和数据库记录(在当前线程). The listener gets true when both are gone.
     */
    public void deleteFiles(ToggleListener listener) {
        // success starts true, so with an empty path only the database delete decides the result.
        boolean success = true;
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteFile(path);
            // The file step is judged by whether the directory still exists afterwards, not by any
            // result from deleteFile.
            success = !new File(path).exists();
        }
        try {
            Dao<VideoCache, String> dao = DatabaseHelper.getInstance(Framework.appContext).getDao(VideoCache.class);
            // The row is deleted even when the directory is still there; the listener then gets
            // false.
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        Logger2.log("VideoCache", "deleteFiles: id=" + id + " success=" + success);
        if (listener != null) {
            listener.onToggled(success);
        }
    }

    /**
     * Fills the names the screens read from the values the download engine writes.
     */
    private void syncFields() {
        // Example: id empty, vid empty, videoId "abc" gives id "abc", and then vid, videoId and
        // tag all become "abc".
        if (TextUtils.isEmpty(id)) {
            id = !TextUtils.isEmpty(vid) ? vid : videoId;
        }
        vid = id;
        videoId = id;
        tag = id;
        if (TextUtils.isEmpty(image)) {
            image = !TextUtils.isEmpty(imageUrl) ? imageUrl : coverImage;
        }
        imageUrl = image;
        coverImage = image;
        // These copies run one way: a value set only on filePath, downloadSize, errorMessage or
        // downloadUrl is overwritten from the engine-side field.
        filePath = localPath;
        downloadSize = downloadedSize;
        errorMessage = message;
        downloadUrl = url;
        // size takes fileSize only once fileSize is set, so the earlier size value stays until
        // then.
        if (!TextUtils.isEmpty(fileSize)) {
            size = fileSize;
        }
    }

    @Override
    public String toString() {
        return "VideoCache{id='" + id + "', title='" + title + "', status=" + status
                + ", progress=" + progress + ", type='" + type + "', path='" + path + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Syncing here puts the same mirrored values in the parcel that save() would store; it
        // also changes this object.
        syncFields();
        // The write order must match the read order in VideoCache(Parcel) field for field. Adding
        // or moving one field shifts every later read.
        dest.writeString(id);
        dest.writeString(vid);
        dest.writeString(videoId);
        dest.writeString(tag);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(imageUrl);
        dest.writeString(coverImage);
        dest.writeString(duration);
        dest.writeInt(status);
        dest.writeFloat(progress);
        dest.writeString(url);
        dest.writeString(downloadUrl);
        dest.writeString(playUrl);
        dest.writeString(type);
        dest.writeString(suffix);
        dest.writeString(path);
        dest.writeString(subPath);
        dest.writeString(localPath);
        dest.writeString(filePath);
        dest.writeLong(downloadedSize);
        dest.writeLong(downloadSize);
        dest.writeLong(totalSize);
        dest.writeString(size);
        dest.writeString(fileSize);
        // speed is no database column but still travels in the parcel.
        dest.writeInt(speed);
        dest.writeString(message);
        dest.writeString(errorMessage);
        dest.writeInt(parseOrder);
        dest.writeString(pageLink);
        dest.writeInt(sourceId);
        dest.writeInt(streamIndex);
        dest.writeString(parseType);
        dest.writeString(isDownload);
        // A null map is written as null and read back as null.
        dest.writeMap(headers);
    }

    protected VideoCache(Parcel in) {
        id = in.readString();
        vid = in.readString();
        videoId = in.readString();
        tag = in.readString();
        title = in.readString();
        image = in.readString();
        imageUrl = in.readString();
        coverImage = in.readString();
        duration = in.readString();
        status = in.readInt();
        progress = in.readFloat();
        url = in.readString();
        downloadUrl = in.readString();
        playUrl = in.readString();
        type = in.readString();
        // The parcel value replaces suffix, so the mp4 default does not apply to objects built
        // from a parcel.
        suffix = in.readString();
        path = in.readString();
        subPath = in.readString();
        localPath = in.readString();
        filePath = in.readString();
        downloadedSize = in.readLong();
        downloadSize = in.readLong();
        totalSize = in.readLong();
        size = in.readString();
        fileSize = in.readString();
        speed = in.readInt();
        message = in.readString();
        errorMessage = in.readString();
        parseOrder = in.readInt();
        pageLink = in.readString();
        sourceId = in.readInt();
        streamIndex = in.readInt();
        parseType = in.readString();
        isDownload = in.readString();
        // Unchecked read of the map written by writeMap; the values are the Base64-encoded header
        // strings.
        HashMap<String, String> map = in.readHashMap(VideoCache.class.getClassLoader());
        headers = map;
    }

    /**
     * Required by Parcelable; createFromParcel uses the protected constructor, which reads in
     * write order.
     */
    public static final Creator<VideoCache> CREATOR = new Creator<VideoCache>() {
        @Override
        public VideoCache createFromParcel(Parcel in) {
            return new VideoCache(in);
        }

        @Override
        public VideoCache[] newArray(int size) {
            return new VideoCache[size];
        }
    };
}
