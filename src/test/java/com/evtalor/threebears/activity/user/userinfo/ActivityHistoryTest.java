/*
 * Builds a real watch history by playing a downloaded video in ActivityVideoPlayLandscape twice,
 * then checks ActivityHistory. The history list is shown newest first. A tap starts
 * ActivityVideoPlay with the video id, a confirmed long press deletes one entry, and the menu
 * clears everything. The list the test takes from HistoryManager is the same object the screen
 * edits, so changes made on screen show up in it.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.player.ActivityVideoPlayLandscape;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.system.HistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryTest {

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

    /** Plays a downloaded video in the offline player until it runs, then leaves the player. */
    private static void watch(String id, String title) throws Exception {
        // A temporary copy of the stub MP4 gives the player a real local file. deleteOnExit
        // removes it when the JVM ends.
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        Files.copy(Paths.get("stubs/backend/files/video/sample.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        VideoCache cache = new VideoCache();
        cache.videoId = id;
        cache.title = title;
        cache.localPath = file.getPath();
        cache.filePath = file.getPath();
        // "video" carries the VideoCache entry, and "isSuccess" true marks it as a finished
        // download.
        Intent intent = new Intent().putExtra("video", cache).putExtra("isSuccess", true);
        ActivityController<ActivityVideoPlayLandscape> player =
                Robolectric.buildActivity(ActivityVideoPlayLandscape.class, intent).setup();
        VideoView videoView = player.get().findViewById(R.id.video_view);
        // Polls for up to 30 s, idling the looper every 15 ms, until the view reports playback.
        // The assertion below turns a timeout into a failure.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !videoView.isPlaying(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(videoView.isPlaying());
        // Runs the player through pause, stop and destroy in that order, as when a user leaves,
        // then flushes the work they posted.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchedVideosAreListedRemovedClearedAndReplayed() throws Exception {
        watch("1", "first");
        watch("2", "second");
        // The list is taken once and checked again after the deletion, which works because the
        // screen edits this same list.
        List<RecentPlayHistory> records = ServiceLocator.getInstance().getSystem(HistoryManager.class).getHistoryList();
        assertEquals(2, records.size());

        ActivityHistory activity = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // "second" was watched last, so it heads the list.
        assertEquals("second", ((RecentPlayHistory) list.getAdapter().getItem(0)).vTitle);

        // a tap plays it
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlay.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("video_id"));

        // long press, confirm: that one goes
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", records.get(0).vId);

        // clear all from the menu
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // A fresh read from HistoryManager confirms that clearing reached the manager and not only
        // the adapter.
        assertTrue(ServiceLocator.getInstance().getSystem(HistoryManager.class).getHistoryList().isEmpty());
    }
}
