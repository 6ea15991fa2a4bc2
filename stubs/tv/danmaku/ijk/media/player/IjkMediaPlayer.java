// Stand-in for ijkplayer's IjkMediaPlayer (package tv.danmaku.ijk.media.player), which no registry
// serves. There is no native decoder here: the player opens the source to learn whether it can be
// played and what it says of its length and picture size, then plays on a clock. Events reach the
// listeners on the main looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /** The fourcc 'RV32', low byte first. */
    public static final int SDL_FCC_RV32 = 'R' | 'V' << 8 | '3' << 16 | '2' << 24;

    /** Used when the source says nothing of its length or picture size. */
    private static final long NOMINAL_DURATION_MS = 60000;
    private static final int NOMINAL_WIDTH = 1280;
    private static final int NOMINAL_HEIGHT = 720;

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Map<String, String> stringOptions = new HashMap<String, String>();

    private int state = STATE_IDLE;
    /** Bumped by reset and release, so results of an earlier preparation are dropped. */
    private int generation;
    private String source;
    private Map<String, String> headers;

    private long durationMs;
    private int videoWidth;
    private int videoHeight;

    /** The position when the clock was last stopped or re-based. */
    private long positionMs;
    /** The uptime at which the running clock was last re-based. */
    private long clockStart;
    private boolean playing;
    private float speed = 1.0f;

    private final Runnable completeTask = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (getCurrentPosition() < durationMs) {
                rebase();
                scheduleCompletion();
                return;
            }
            positionMs = durationMs;
            playing = false;
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
    }

    /** No native libraries are loaded by the stand-in. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * These profiling and log level calls do nothing here; ijkplayer passes them to its native
     * library.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    /** Integer options have no effect without a native decoder. */
    public void setOption(int category, String name, long value) {
    }

    /** String options are kept; "User-Agent" is sent when an http source is opened. */
    public void setOption(int category, String name, String value) {
        stringOptions.put(name, value);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        source = path;
        headers = null;
        state = STATE_INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        source = uri.toString();
        this.headers = headers;
        state = STATE_INITIALIZED;
    }

    /**
     * Opens the source on a worker thread. A source that opens reports onVideoSizeChanged and
     * onPrepared; one that does not reports onError, then onCompletion unless onError returns true.
     */
    @Override
    public void prepareAsync() {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        state = STATE_PREPARING;
        final int gen = generation;
        final String src = source;
        final Map<String, String> requestHeaders = new HashMap<String, String>();
        if (stringOptions.get("User-Agent") != null) {
            requestHeaders.put("User-Agent", stringOptions.get("User-Agent"));
        }
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        new Thread("IjkMediaPlayer-prepare") {
            @Override
            public void run() {
                long[] info = null;
                try {
                    info = probe(src, requestHeaders);
                } catch (IOException e) {
                    info = null;
                }
                final long[] result = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation || state != STATE_PREPARING) {
                            return;
                        }
                        if (result == null) {
                            onFailed(gen);
                        } else {
                            onOpened(gen, result);
                        }
                    }
                });
            }
        }.start();
    }

    private void onOpened(int gen, long[] info) {
        // A source that gives no length plays as 60 s here, while ijkplayer reports a duration of
        // 0 for it, as for a live stream.
        durationMs = info[0] > 0 ? info[0] : NOMINAL_DURATION_MS;
        videoWidth = info[1] > 0 && info[2] > 0 ? (int) info[1] : NOMINAL_WIDTH;
        videoHeight = info[1] > 0 && info[2] > 0 ? (int) info[2] : NOMINAL_HEIGHT;
        positionMs = 0;
        state = STATE_PREPARED;
        // The whole source is at hand, so buffering is complete at once.
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        if (gen == generation && onVideoSizeChangedListener != null) {
            // The sample aspect ratio is always reported as 1:1 here; ijkplayer reports the
            // stream's own.
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (gen == generation && onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private void onFailed(int gen) {
        state = STATE_ERROR;
        boolean handled = onErrorListener != null
                && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
        if (!handled && gen == generation && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void start() {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED
                && state != STATE_COMPLETED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            positionMs = 0;
        }
        state = STATE_STARTED;
        if (!playing) {
            playing = true;
            clockStart = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public void pause() {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED) {
            return;
        }
        if (playing) {
            rebase();
            playing = false;
            handler.removeCallbacks(completeTask);
        }
        state = STATE_PAUSED;
    }

    @Override
    public void seekTo(long msec) {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED
                && state != STATE_COMPLETED) {
            return;
        }
        positionMs = Math.max(0, Math.min(msec, durationMs));
        clockStart = SystemClock.uptimeMillis();
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        scheduleCompletion();
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long elapsed = SystemClock.uptimeMillis() - clockStart;
        return Math.min(positionMs + (long) (elapsed * speed), durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /** Nothing is drawn, so the surface is accepted and not used. */
    @Override
    public void setSurface(Surface surface) {
    }

    public void setSpeed(float speed) {
        rebase();
        this.speed = speed;
        scheduleCompletion();
    }

    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    /** Nothing is loaded while playing. */
    public long getTcpSpeed() {
        return 0;
    }

    @Override
    public void reset() {
        generation++;
        handler.removeCallbacks(completeTask);
        state = STATE_IDLE;
        source = null;
        headers = null;
        stringOptions.clear();
        durationMs = 0;
        videoWidth = 0;
        videoHeight = 0;
        positionMs = 0;
        playing = false;
        speed = 1.0f;
    }

    @Override
    public void release() {
        reset();
        state = STATE_END;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private void rebase() {
        positionMs = getCurrentPosition();
        clockStart = SystemClock.uptimeMillis();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completeTask);
        if (playing) {
            handler.postDelayed(completeTask, (long) Math.ceil((durationMs - positionMs) / speed));
        }
    }

    /**
     * Opens a local file (a path or a file: URI) or an http(s) URL and reads what its head says.
     * Returns {duration ms, width, height}, 0 where the source says nothing; throws when the
     * source cannot be opened.
     */
    private static long[] probe(String src, Map<String, String> headers) throws IOException {
        Uri uri = Uri.parse(src);
        String scheme = uri.getScheme();
        InputStream in;
        HttpURLConnection connection = null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + src);
            }
            in = connection.getInputStream();
        } else if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            File file = new File(scheme == null ? src : uri.getPath());
            if (!file.isFile()) {
                throw new FileNotFoundException(src);
            }
            in = new FileInputStream(file);
        } else {
            // A content: URI or any other scheme fails here and leads to onError, while ijkplayer
            // opens content: URIs.
            throw new IOException("cannot open " + src);
        }
        long[] info = new long[3];
        try {
            readHead(new BufferedInputStream(in), info);
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
        return info;
    }

    /** An HLS playlist gives its length as the sum of #EXTINF, an MP4 file in its moov box. */
    private static void readHead(BufferedInputStream in, long[] info) throws IOException {
        in.mark(8);
        byte[] head = new byte[8];
        int n = 0;
        while (n < 8) {
            int r = in.read(head, n, 8 - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        in.reset();
        if (n >= 7 && new String(head, 0, 7, "ISO-8859-1").equals("#EXTM3U")) {
            readPlaylist(in, info);
        } else if (n == 8 && isBoxType(head, 4)) {
            try {
                readBoxes(new DataInputStream(in), -1, info);
            } catch (EOFException e) {
                // a file cut short keeps what its head already said
            }
        }
    }

    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private static void readPlaylist(InputStream in, long[] info) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        double seconds = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                String value = line.substring(8, comma < 0 ? line.length() : comma).trim();
                try {
                    seconds += Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    // a malformed entry adds nothing
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF:") && info[1] == 0) {
                Matcher m = RESOLUTION.matcher(line);
                if (m.find()) {
                    info[1] = Long.parseLong(m.group(1));
                    info[2] = Long.parseLong(m.group(2));
                }
            }
        }
        info[0] = (long) (seconds * 1000);
    }

    private static boolean isBoxType(byte[] b, int off) {
        for (int i = off; i < off + 4; i++) {
            int c = b[i] & 0xff;
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == ' ')) {
                return false;
            }
        }
        return true;
    }

    private static final int BOX_MOOV = box("moov");
    private static final int BOX_TRAK = box("trak");
    private static final int BOX_MVHD = box("mvhd");
    private static final int BOX_TKHD = box("tkhd");

    private static int box(String type) {
        return type.charAt(0) << 24 | type.charAt(1) << 16 | type.charAt(2) << 8 | type.charAt(3);
    }

    /**
     * Walks the boxes of a container of the given length (-1: up to the end of the stream) and
     * stops at the end of the top-level moov box: mvhd gives the length, the first tkhd with a
     * picture the size.
     */
    private static void readBoxes(DataInputStream in, long length, long[] info) throws IOException {
        long pos = 0;
        while (length < 0 || pos + 8 <= length) {
            long size;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return;
            }
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                // the box runs to the end of its container
                size = length < 0 ? Long.MAX_VALUE : length - pos;
            }
            if (size < header) {
                return;
            }
            long body = size - header;
            if (type == BOX_MOOV || type == BOX_TRAK) {
                readBoxes(in, body, info);
            } else if (type == BOX_MVHD) {
                int version = in.readUnsignedByte();
                skipFully(in, 3);
                long timescale;
                long duration;
                if (version == 1) {
                    skipFully(in, 16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                    skipFully(in, body - 32);
                } else {
                    skipFully(in, 8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                    skipFully(in, body - 20);
                }
                if (timescale > 0) {
                    info[0] = duration * 1000 / timescale;
                }
            } else if (type == BOX_TKHD) {
                int version = in.readUnsignedByte();
                skipFully(in, 3);
                int times = version == 1 ? 32 : 20;
                skipFully(in, times + 16 + 36);
                long width = in.readInt() >>> 16;
                long height = in.readInt() >>> 16;
                skipFully(in, body - (4 + times + 16 + 36 + 8));
                if (info[1] == 0 && width > 0 && height > 0) {
                    info[1] = width;
                    info[2] = height;
                }
            } else {
                skipFully(in, body);
            }
            pos += size;
            if (type == BOX_MOOV && length < 0) {
                return;
            }
        }
        if (length > pos) {
            skipFully(in, length - pos);
        }
    }

    private static void skipFully(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
