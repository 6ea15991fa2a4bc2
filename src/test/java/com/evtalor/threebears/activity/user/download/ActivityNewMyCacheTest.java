/*
 * Runs the download feature end to end against a local BackendServer. Setup points the app at the
 * server through the threebears.server property, makes Wi-Fi the active network, fakes the free
 * space at the download path, empties the VideoCache table, and binds the real
 * DownloadVideoService in-process. The main test queues two downloads through LoginNavigator: one
 * finishes and one never gets an answer. It then checks both tabs of the cache screen, plays the
 * finished file from a row tap and from a file URI, and checks the exit prompt shown while a
 * download still runs. The second test checks that a video the server marks as not downloadable
 * never gets a cache entry. Results arrive asynchronously, so the helpers poll the main looper.
 */
package com.evtalor.threebears.activity.user.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.player.ActivityVideoPlayLandscape;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.downloadvideos.downloadprocess.DownloadVideoManager;
import com.evtalor.threebears.downloadvideos.downloadprocess.DownloadVideoService;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.google.gson.JsonObject;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** J23: the cache screen lists the downloads, the offline player plays one, the exit asks first. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNewMyCacheTest {

    private BackendServer server;
    /**
     * Bound to a free port but never accepted, so a download pointed at it connects and then
     * receives nothing; only the main test creates it, hence the null check in tearDown.
     */
    private ServerSocket silent;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Set before any screen or the download process is started, and cleared in tearDown so the
        // next test publishes its own server.
        System.setProperty("threebears.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi network is made the active one, so any connectivity check the app
        // makes sees a usable network rather than none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        PlayerConfig config = ServiceLocator.getInstance().getSystem(PlayerConfig.class);
        // With a limit of 3, the two downloads the main test queues stay under it.
        config.maxDownloadNum = 3;
        // Must succeed, because the downloadPath registered on the next line is read from the
        // config after this call.
        assertTrue(config.setStoragePath(1));
        // Fakes the file system at the download path with 200000 blocks, 100000 of them free and
        // available, so a free-space check there finds room.
        ShadowStatFs.registerStats(config.downloadPath, 200000, 100000, 100000);
        // Clears cache rows from any earlier test, so getDownloadedCaches and getVideoCache see
        // only this test's downloads.
        TableUtils.clearTable(DatabaseHelper.getInstance(app).getConnectionSource(), VideoCache.class);
    }

    @After
    public void tearDown() throws Exception {
        if (silent != null) {
            silent.close();
        }
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** The download process as the app binds it (the set-up of DownloadManager2Test). */
    private DownloadManager2 startProcess() throws Exception {
        // Both classes hold a static field named instance; nulling it by reflection stops the
        // getInstance call below from returning an object left from an earlier test.
        for (Class<?> c : new Class<?>[]{DownloadManager2.class, DownloadVideoManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Robolectric binds no service on its own; registering this binder under the service's
        // component name makes the app's bind to DownloadVideoService connect to this in-process
        // instance.
        DownloadVideoService service = Robolectric.setupService(DownloadVideoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadVideoService.class),
                service.onBind(null));
        DownloadManager2 manager = DownloadManager2.getInstance();
        // The bind result is delivered through the main looper, so the looper is idled before the
        // manager is handed back.
        settle();
        return manager;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 30 seconds, idling the main looper between checks so that callbacks
        // posted by background work run.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        // Re-checked after the loop so that a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * A fixed wait of 20 rounds of idle plus 15 ms, at least 300 ms, for work that has no
     * condition to poll.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /**
     * Only id and title are set; the title "video <id>" is what the downloaded tab's row shows,
     * checked below as "video 2".
     */
    private static Video video(String id) {
        Video v = new Video();
        v.id = id;
        v.title = "video " + id;
        return v;
    }

    /**
     * Attaches a streams object with a single normal URL to the server's stored record for the id;
     * the main test passes both a path on the test server and a full URL to another host.
     */
    private void stream(String id, String url) {
        JsonObject streams = new JsonObject();
        streams.addProperty("normal", url);
        server.store.find("videos", id).add("streams", streams);
    }

    @Test
    public void cacheScreenListsDownloadsPlaysOneOfflineAndExitAsksFirst() throws Exception {
        // video 2 downloads whole; video 1's host answers nothing, so its download keeps running
        silent = new ServerSocket(0);
        stream("2", "/files/video/sample.mp4");
        // The loopback URL uses the silent socket's port, so video 1's connection is opened but
        // never answered.
        stream("1", "http://127.0.0.1:" + silent.getLocalPort() + "/stall.mp4");
        DownloadManager2 manager = startProcess();
        LoginNavigator navigator = ServiceLocator.getInstance().getSystem(LoginNavigator.class);
        navigator.downloadVideo(app, video("2"), new View(app));
        // Video 2 is awaited to completion before video 1 is queued, so each tab later holds
        // exactly one row.
        await(() -> manager.getDownloadedCaches().size() == 1);
        navigator.downloadVideo(app, video("1"), new View(app));
        await(() -> manager.getVideoCache("1").getStatus() == 1);

        // the cache screen opened on its downloaded tab: one row in each tab
        Intent open = new Intent(app, ActivityNewMyCache.class).putExtra(ActivityNewMyCache.CHECK_FIRST_KEY, false);
        ActivityNewMyCache screen = Robolectric.buildActivity(ActivityNewMyCache.class, open).setup().get();
        settle();
        RadioGroup tabs = screen.findViewById(R.id.activity_my_cache_rg);
        assertEquals(R.id.activity_my_cache_cache, tabs.getCheckedRadioButtonId());
        ListView downloading = screen.findViewById(R.id.fragment_explorer_anchor_child_listview);
        // The adapter's count includes any header views, so they are subtracted to count only
        // download rows.
        assertEquals(1, downloading.getAdapter().getCount() - downloading.getHeaderViewsCount());
        RecyclerView downloaded = screen.findViewById(R.id.recycler_view);
        // The downloaded tab fills in asynchronously, so the looper is first advanced by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs no layout pass by itself, and findViewHolderForAdapterPosition returns
        // null until the RecyclerView has measured and laid out its rows.
        downloaded.measure(0, 0);
        downloaded.layout(0, 0, 1000, 2000);
        assertEquals(1, downloaded.getAdapter().getItemCount());
        assertEquals("video 2", ((TextView) downloaded.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.title)).getText().toString());

        // a tap plays the finished file in the offline player
        downloaded.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap is only recorded as a started intent; the player is built from that exact
        // intent, so it gets what the cache screen sent.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityVideoPlayLandscape.class.getName(), play.getComponent().getClassName());
        ActivityVideoPlayLandscape player = Robolectric.buildActivity(ActivityVideoPlayLandscape.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        // Playback begins asynchronously after setup, so isPlaying is polled rather than checked
        // once.
        await(videoView::isPlaying);

        // the same file opened from outside by its URI
        String path = manager.getVideoCache("2").localPath;
        // Wrapping the cache entry's localPath in a file URI with ACTION_VIEW opens the player
        // with no extras from the cache screen.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
        ActivityVideoPlayLandscape viewer = Robolectric.buildActivity(ActivityVideoPlayLandscape.class, view).setup().get();
        VideoView viewerVideo = viewer.findViewById(R.id.video_view);
        await(viewerVideo::isPlaying);

        // leaving the app while video 1 downloads: the second Back asks first
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.onBackPressed();
        main.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The dialog must hold the activity open until its positive button is pressed; the finish
        // that follows is then awaited.
        assertFalse(main.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(main::isFinishing);
    }

    @Test
    public void videoThatForbidsDownloadOffersNone() throws Exception {
        // The flag is stored before the player is built, so the video details the player loads
        // already carry it.
        server.store.find("videos", "3").addProperty("is_download", "0");
        DownloadManager2 manager = startProcess();
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("3", null, false, "home"));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        View download = activity.findViewById(R.id.image_download);
        // Waiting for the button to turn disabled shows that the flag was read.
        await(() -> !download.isEnabled());
        // performClick calls the click listener even on a disabled view, so this checks that the
        // handler itself queues nothing; settle gives any queued work time to reach the manager.
        download.performClick();
        settle();
        assertNull(manager.getVideoCache("3"));
    }
}
