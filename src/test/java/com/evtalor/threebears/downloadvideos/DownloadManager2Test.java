/*
 * Runs the video download process end to end on Robolectric against the backend test server: a
 * DownloadVideoService bound in place, the DownloadManager2 singleton, and real fetches of an mp4
 * file and an HLS playlist with three segments. setUp starts the server, fakes Wi-Fi, sets three
 * parallel downloads on phone storage with stubbed free space, and empties the VideoCache table. A
 * receiver logs each start, success and failure broadcast as "kind:id". Each test rebuilds both
 * singletons through startProcess before downloading, then waits on the manager's downloaded list
 * and on the logged events.
 */
package com.evtalor.threebears.downloadvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.settings.ActivityDownloadNumSetting;
import com.evtalor.threebears.db.DatabaseHelper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    private BackendServer server;
    private Application app;
    private PlayerConfig config;
    /**
     * Broadcasts are added on the main looper while the test thread reads, so the list is
     * synchronized. successes also locks it while streaming, because iterating is not covered by
     * the wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        // the download folder of the settings (phone storage), with 400 MB free
        config = ServiceLocator.getInstance().getSystem(PlayerConfig.class);
        // The first test lowers this limit to 1 through the settings screen.
        config.maxDownloadNum = 3;
        assertTrue(config.setStoragePath(1));
        // The path gets 200000 blocks in all and 100000 free and available. At the shadow's
        // 4096-byte block size that is about 400 MB free.
        ShadowStatFs.registerStats(config.downloadPath, 200000, 100000, 100000);
        // Empties the records table so that no download saved by an earlier test is resumed.
        TableUtils.clearTable(DatabaseHelper.getInstance(app).getConnectionSource(), VideoCache.class);

        IntentFilter filter = new IntentFilter();
        filter.addAction("download_start");
        filter.addAction("download_success");
        filter.addAction("download_failure");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VideoCache cache = intent.getParcelableExtra("videoCache");
                // "download_" is 9 characters long, so "download_start" for video 1 is logged as
                // "start:1".
                events.add(intent.getAction().substring(9) + ":" + cache.id);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Marks a connected network of the given type as active. It returns the info so a test can
     * also put it in a network-state broadcast.
     */
    private NetworkInfo network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return info;
    }

    /** A new download process: the service binds to a fresh DownloadManager2 as the app starts it. */
    private DownloadManager2 startProcess() throws Exception {
        return startProcess(false);
    }

    /** A binder as another process sees it: no local interface, so each call is a transaction. */
    private static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    private DownloadManager2 startProcess(boolean ownProcess) throws Exception {
        // Both classes keep a static instance. Clearing them makes getInstance build a new
        // manager, which binds again, as a newly started process would. Without this, state from
        // the previous test carries over.
        for (Class<?> c : new Class<?>[]{DownloadManager2.class, DownloadVideoManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DownloadVideoService service = Robolectric.setupService(DownloadVideoService.class);
        // bindService for the service component now returns this binder. With ownProcess set, it
        // is wrapped by remote, so every call is parcelled through transact.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadVideoService.class),
                ownProcess ? remote(service.onBind(null)) : service.onBind(null));
        DownloadManager2 manager = DownloadManager2.getInstance();
        // Lets the bind and the manager's first calls to the service run on the main looper.
        settle(5);
        return manager;
    }

    /**
     * Each round runs the main looper's pending tasks, then sleeps 10 ms so download threads can
     * progress and post their results.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the success broadcasts too: the downloader marks the shared record finished before
     * the manager writes it to the database and then broadcasts.
     */
    private void awaitDownloaded(DownloadManager2 manager, int count) throws InterruptedException {
        // Polls for up to 30 seconds until both the downloaded list and the success events reach
        // count. The asserts that follow report which of the two fell short.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                && (manager.getDownloadedCaches().size() < count || successes() < count); ) {
            settle(1);
        }
        assertEquals(count, manager.getDownloadedCaches().size());
        assertEquals(count, successes());
    }

    private long successes() {
        synchronized (events) {
            return events.stream().filter(e -> e.startsWith("success:")).count();
        }
    }

    /** Video 1 is offered as HLS only, video 2 as one mp4 file. */
    private void oneStreamEach() {
        JsonObject hls = new JsonObject();
        hls.addProperty("high", "/files/hls/index.m3u8");
        // Adds stream maps to the seeded video records. The paths are relative to the server and
        // point at its bundled sample files.
        server.store.find("videos", "1").add("streams", hls);
        JsonObject mp4 = new JsonObject();
        mp4.addProperty("normal", "/files/video/sample.mp4");
        server.store.find("videos", "2").add("streams", mp4);
    }

    private void assertFilesOf(DownloadManager2 manager) throws Exception {
        VideoCache mp4 = manager.getVideoCache("2");
        assertEquals(100, mp4.getStatus());
        // The saved file must match the server's resource byte for byte.
        assertArrayEquals(Store.resource("files/video/sample.mp4"), Files.readAllBytes(new File(mp4.localPath).toPath()));

        // the local playlist names the three segments, each fetched whole
        VideoCache hls = manager.getVideoCache("1");
        assertEquals(100, hls.getStatus());
        String playlist = new String(Files.readAllBytes(new File(hls.localPath).toPath()), "UTF-8");
        List<String> segments = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            // Keeps only the playlist lines that point at local files, and reads the path from
            // after the "file:/" prefix.
            if (line.startsWith("file:/")) {
                segments.add(line.substring(6));
            }
        }
        assertEquals(playlist, 3, segments.size());
        for (int i = 0; i < 3; i++) {
            // Each segment must lie inside the video's own folder (hls.path) and match the
            // server's copy.
            assertTrue(segments.get(i), segments.get(i).startsWith(hls.path));
            assertArrayEquals(Store.resource("files/hls/seg" + i + ".ts"), Files.readAllBytes(new File(segments.get(i)).toPath()));
        }
    }

    private static Video video(String id) {
        Video v = new Video();
        v.id = id;
        v.title = "video " + id;
        return v;
    }

    @Test
    public void withALimitOfOneTheDownloadsRunOneAfterTheOther() throws Exception {
        oneStreamEach();
        DownloadManager2 manager = startProcess();

        // the setting screen: pick 1, leave
        ActivityController<ActivityDownloadNumSetting> screen = Robolectric.buildActivity(ActivityDownloadNumSetting.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Without a measure and a layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 sets the limit to 1, as the assert after leaving the screen shows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.pause().stop().destroy();
        assertEquals(1, config.maxDownloadNum);

        LoginNavigator navigator = ServiceLocator.getInstance().getSystem(LoginNavigator.class);
        navigator.downloadVideo(app, video("1"), new View(app));
        navigator.downloadVideo(app, video("2"), new View(app));
        awaitDownloaded(manager, 2);
        settle(5);
        // With a limit of one, video 2 starts only after video 1 has succeeded, so the log must
        // follow exactly this order.
        assertEquals("[start:1, success:1, start:2, success:2]", events.toString());
        assertFilesOf(manager);
    }

    @Test
    public void unfinishedDownloadsWaitForWifiAfterARestart() throws Exception {
        oneStreamEach();
        // what a download process left when it was killed: one running, one waiting
        for (String id : new String[]{"1", "2"}) {
            VideoCache cache = new VideoCache();
            cache.id = id;
            cache.title = "video " + id;
            // Video 1 is saved with status 1 and video 2 with status 3, as the process left them.
            cache.setStatus(id.equals("1") ? 1 : 3);
            cache.save();
        }

        // restarted on mobile data, which the settings do not allow: nothing runs
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE);
        DownloadManager2 manager = startProcess();
        Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The broadcast carries the mobile network as active. Both records stay in the manager's
        // list, and no broadcast fires.
        app.sendBroadcast(state.putExtra(WifiManager.EXTRA_NETWORK_INFO, mobile));
        settle(50);
        assertEquals(2, manager.getDownloadingList().size());
        // The download left running is put at status 2 instead of being resumed.
        assertEquals(2, manager.getVideoCache("1").getStatus());
        assertTrue(events.isEmpty());

        // Wi-Fi comes back: both are queued again and downloaded
        app.sendBroadcast(state.putExtra(WifiManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI)));
        awaitDownloaded(manager, 2);
        assertFilesOf(manager);
        // Every record in the database, not only the manager's copy, must end finished.
        for (VideoCache saved : DatabaseHelper.getInstance(app).getDao(VideoCache.class).queryForAll()) {
            assertEquals(100, saved.getStatus());
        }
    }

    @Test
    public void aPlaylistWithLineFeedsAndTitledEntriesFetchesEverySegment() throws Exception {
        // bare line feeds and a title after each EXTINF comma, as many servers write playlists
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n");
        for (int i = 0; i < 3; i++) {
            playlist.append("#EXTINF:4.0,Part ").append(i + 1).append('\n')
                    .append(server.baseUrl()).append("/files/hls/seg").append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        JsonObject hls = new JsonObject();
        // The playlist is stored as an upload, and the path saveUpload returns becomes video 1's
        // "high" stream.
        hls.addProperty("high", server.store.saveUpload(new Store.Upload("index.m3u8",
                "application/vnd.apple.mpegurl", playlist.toString().getBytes("UTF-8"))));
        server.store.find("videos", "1").add("streams", hls);
        DownloadManager2 manager = startProcess();

        ServiceLocator.getInstance().getSystem(LoginNavigator.class).downloadVideo(app, video("1"), new View(app));
        awaitDownloaded(manager, 1);
        String local = new String(Files.readAllBytes(new File(manager.getVideoCache("1").localPath).toPath()), "UTF-8");
        List<String> segments = new ArrayList<>();
        for (String line : local.split("\n")) {
            if (line.startsWith("file:/")) {
                segments.add(line.substring(6));
            }
        }
        assertEquals(local, 3, segments.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(Store.resource("files/hls/seg" + i + ".ts"), Files.readAllBytes(new File(segments.get(i)).toPath()));
        }
    }

    @Test
    public void theDownloadProcessAndTheManagerTalkThroughTransactions() throws Exception {
        oneStreamEach();
        DownloadManager2 manager = startProcess(true);
        ServiceLocator.getInstance().getSystem(LoginNavigator.class).downloadVideo(app, video("2"), new View(app));
        awaitDownloaded(manager, 1);

        // the manager's callbacks as the download process sees them
        DownloadVideoCallback callback = DownloadVideoCallback.Stub.asInterface(
                remote(ReflectionHelpers.<DownloadVideoCallback>getField(manager, "downloadCallback").asBinder()));
        callback.onFailure(manager.getVideoCache("2"), 3);
        settle(5);
        // A failure reported for video 2 must reach the app as a failure broadcast.
        assertTrue(events.toString(), events.contains("failure:2"));
        List<Boolean> answers = new ArrayList<>();
        RecoverDownloadCallback recover = RecoverDownloadCallback.Stub.asInterface(
                remote(ReflectionHelpers.<RecoverDownloadCallback>getField(manager, "recoverCallback").asBinder()));
        // The listener is wrapped with remote too. The assert after the call does not settle, so
        // the answer must arrive while the registration is still in progress.
        recover.registerStartListener(OnRecoverStartCallback.Stub.asInterface(remote(new OnRecoverStartCallback.Stub() {
            @Override
            public void onRecoverStart(boolean startDownload) {
                answers.add(startDownload);
            }
        })));
        assertEquals("[true]", answers.toString());
    }
}
