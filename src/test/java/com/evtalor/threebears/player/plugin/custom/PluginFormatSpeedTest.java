/*
 * Opens video 1 in the portrait player, switches it to full screen, and drives the settings and
 * format popups by clicking their views. Speed is checked in two ways: as the value VideoView
 * reports, and as the position gained when the main looper's clock moves on two seconds. The
 * format switch counts as done when the duration changes to the high stream's 12 s and
 * SearchHistoryManager keeps "high" as the chosen format. popup always returns the most recently
 * shown popup, so each call has to come right after the click that opened the one wanted.
 */
package com.evtalor.threebears.player.plugin.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.system.SearchHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The full-screen player's settings popup sets the play speed (PluginSetting), and its format
 * button plays the video's other stream (PluginVideoFormat, Base/playUrl with that stream_type).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginFormatSpeedTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Idles the main looper and sleeps 15 ms per round for up to 30 s, then fails if the condition
     * still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The played position after the looper's clock runs for two seconds. */
    private static long twoSecondsOf(VideoView videoView) {
        // Advancing the looper clock by two seconds should move the position by two seconds times
        // the speed, so 1.5 gives 3000 and 1.0 gives 2000.
        long from = videoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return videoView.getCurrentPosition() - from;
    }

    @Test
    public void settingsSetTheSpeedAndTheFormatButtonPlaysTheOtherStream() throws Exception {
        // on Wi-Fi, video 1 (streams normal: mp4, high: 12 s HLS) opened as the lists open it
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // getSkipBundle builds the extras for video id "1", the same way the lists build them.
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("1", null, false, "home"));
        ActivityController<ActivityVideoPlay> controller = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup();
        ActivityVideoPlay activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        await(videoView::isPlaying);
        // Kept so the later wait can tell the high stream from this one by duration alone.
        long normalDuration = videoView.getDuration();

        // full screen: the small controls' button asks for landscape, the device turns
        activity.findViewById(R.id.media_plugin_small_bottom_full_img).performClick();
        // Robolectric does not rotate on a requested orientation, so the test sets the land
        // qualifier and applies the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        TextView formatButton = activity.findViewById(R.id.media_plugin_large_bottom_video_format);
        // In full screen the format button shows the standard-definition label for the normal
        // stream.
        assertEquals(activity.getString(R.string.Standard_definition), formatButton.getText().toString());

        // settings: the speed row starts at 1.0; 1.25 and 1.5 set the player's speed
        activity.findViewById(R.id.media_plugin_large_top_set_txt).performClick();
        PopupWindow settings = popup();
        assertTrue(settings.isShowing());
        RadioGroup speeds = settings.getContentView().findViewById(R.id.rg_play_speed);
        // rb_play_default is checked at first, which the test takes as speed 1.0.
        assertEquals(R.id.rb_play_default, speeds.getCheckedRadioButtonId());
        // As the assertions show, rb_play_1_5 sets 1.25 and rb_play_2_0 sets 1.5.
        speeds.findViewById(R.id.rb_play_1_5).performClick();
        assertEquals(1.25f, videoView.getSpeed(), 0);
        speeds.findViewById(R.id.rb_play_2_0).performClick();
        assertEquals(1.5f, videoView.getSpeed(), 0);
        // At 1.5, two seconds of looper time play 3000 ms of video.
        assertEquals(3000, twoSecondsOf(videoView));
        // A second click on the settings text closes the popup that the first click opened.
        activity.findViewById(R.id.media_plugin_large_top_set_txt).performClick();
        assertFalse(settings.isShowing());

        // format: the popup lists the video's streams, the playing one checked; "high" is asked
        // of the server and played, still at 1.5
        formatButton.performClick();
        PopupWindow formats = popup();
        assertTrue(formats.isShowing());
        RadioGroup group = formats.getContentView().findViewById(R.id.radio_group);
        // One radio button per stream, each found by the stream name in its tag.
        assertEquals(2, group.getChildCount());
        assertTrue(((RadioButton) group.findViewWithTag("normal")).isChecked());
        ((RadioButton) group.findViewWithTag("high")).performClick();
        // Picking a stream closes the popup before the new stream has loaded.
        assertFalse(formats.isShowing());
        // The wait ends only when the player both plays and reports the high stream's 12000 ms
        // duration.
        await(() -> videoView.isPlaying() && videoView.getDuration() == 12000);
        // Without this check, the duration wait above could pass on the first stream.
        assertTrue(normalDuration != 12000);
        assertEquals("high", ServiceLocator.getInstance().getService(SearchHistoryManager.class).getVideoFormat());
        assertEquals(activity.getString(R.string.high_definition), formatButton.getText().toString());
        // The speed chosen on the first stream carries over to the new one.
        assertEquals(1.5f, videoView.getSpeed(), 0);

        // back to 1.0 on the new stream
        activity.findViewById(R.id.media_plugin_large_top_set_txt).performClick();
        // speeds is the group found in the first popup, and it must show the current choice after
        // the popup is reopened.
        assertTrue(((RadioButton) speeds.findViewById(R.id.rb_play_2_0)).isChecked());
        speeds.findViewById(R.id.rb_play_default).performClick();
        assertEquals(1.0f, videoView.getSpeed(), 0);
        // Back at 1.0, two seconds of looper time play 2000 ms.
        assertEquals(2000, twoSecondsOf(videoView));
    }
}
