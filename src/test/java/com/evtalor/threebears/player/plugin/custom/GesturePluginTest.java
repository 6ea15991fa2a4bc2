/*
 * Plays a finished download in the landscape player, drives it with synthetic touch drags, and
 * reads back the seek position, the window brightness and the music stream volume. setUp starts a
 * local backend and puts its URL in the threebears.server property. It then builds the activity
 * with a VideoCache extra and waits until the VideoView plays, and every test starts from that
 * playing state. drag turns view-relative points into window points and sends one down, several
 * moves and one up through the activity, so the gesture code sees a whole touch sequence.
 */
package com.evtalor.threebears.player.plugin.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlayLandscape;
import com.evtalor.threebears.downloadvideos.VideoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/** Drags on the landscape player: horizontal seeks, vertical sets brightness (left) or volume (right). */
@RunWith(RobolectricTestRunner.class)
public class GesturePluginTest {

    private BackendServer server;
    private ActivityVideoPlayLandscape activity;
    private VideoView videoView;

    @Before
    public void setUp() throws Exception {
        // The property is set before the activity is built so it is in place during setup;
        // tearDown clears it so no later test points at a stopped server.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        // A finished download, opened from the cache list as DownloadedFragment opens it.
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        // REPLACE_EXISTING is needed because createTempFile has already made the target file, and
        // Files.copy would refuse to overwrite it otherwise.
        Files.copy(Paths.get("stubs/backend/files/video/sample.mp4"), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        VideoCache cache = new VideoCache();
        cache.videoId = "1";
        cache.title = "sample";
        cache.localPath = file.getPath();
        cache.filePath = file.getPath();
        Intent intent = new Intent().putExtra("video", cache).putExtra("isSuccess", true);
        activity = Robolectric.buildActivity(ActivityVideoPlayLandscape.class, intent).setup().get();
        videoView = activity.findViewById(R.id.video_view);
        // Polls for up to 30 s: idling the main looper runs posted callbacks, and the short sleep
        // gives work on other threads real time to run.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !videoView.isPlaying(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertEquals(true, videoView.isPlaying());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** A finger put down at x, y, moved by dx, dy per step (each past the touch slop), then lifted. */
    private void drag(float x, float y, float dx, float dy, int steps) {
        int[] at = new int[2];
        // The events are built in window space, so the view's window offset is added to the
        // view-relative x and y.
        videoView.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        // All events of one gesture share the down time t; move times step by 20 ms, and the up
        // comes 20 ms after the last move.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * steps + 20, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
        // Runs what the gesture posted to the main thread before the caller reads the player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float dp(float dp) {
        // Converts dp to pixels by the display density; at density 2, dp(30) is 60 px.
        return dp * activity.getResources().getDisplayMetrics().density;
    }

    @Test
    public void horizontalDragSeeksOneSecondPerStep() {
        long position = videoView.getCurrentPosition();
        // Three moves of 30 dp to the right, starting 20 dp from the view's left edge and 100 dp
        // down.
        drag(dp(20), dp(100), dp(30), 0, 3);
        // Exact equality: three steps add 3000 ms, and the position must not move in any other way
        // during the drag.
        assertEquals(position + 3000, videoView.getCurrentPosition());
    }

    @Test
    public void verticalDragSetsBrightnessOnTheLeftAndVolumeOnTheRight() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The range is 26dp: each move up adds one pixel of it; brightness starts at 0.1%.
        float range = Math.round(dp(26));

        long position = videoView.getCurrentPosition();
        // A quarter of the width lies in the left half, so this upward drag of four 30 dp steps
        // goes to brightness.
        drag(width / 4f, dp(250), 0, -dp(30), 4);
        // Worked: at density 1 the range is 26, so the expected brightness is (0.026 + 4) / 26,
        // about 0.1549.
        assertEquals((range * 0.001f + 4) / range, activity.getWindow().getAttributes().screenBrightness, 1e-4);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // no seek: the position only went on playing, less than one step
        assertEquals(position, videoView.getCurrentPosition(), 500);

        // Three quarters of the width lies in the right half, so the same drag here goes to
        // volume.
        drag(width * 3 / 4f, dp(250), 0, -dp(30), 4);
        // Each volume index spans range / max pixels, and the four added pixels are converted back
        // and truncated. Worked: with range 26, max 15 and volume 5, step is about 1.733, and
        // (8.667 + 4) / 1.733 is 7.31, so the expected volume is 7.
        float step = range / max;
        assertEquals((int) ((volume * step + 4) / step), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The volume drag must leave the brightness set by the first drag unchanged.
        assertEquals((range * 0.001f + 4) / range, activity.getWindow().getAttributes().screenBrightness, 1e-4);
    }
}
