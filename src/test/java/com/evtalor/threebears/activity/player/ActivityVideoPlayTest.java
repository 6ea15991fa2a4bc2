/*
 * Plays videos in ActivityVideoPlay against a per-test backend, with the device set to Wi-Fi so
 * playback does not stop to ask about mobile data. One test opens a list item and walks VideoView
 * through play, pause, resume and a seek to the end. Another opens a short video as a logged-in
 * user, checks the follower count, and likes the video. The last starts from MainActivity's home
 * feed and runs the shared-element enter transition by hand, because Robolectric runs none, before
 * it waits for playback. await and named are static helpers shared within the package.
 */
package com.evtalor.threebears.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** J18: a video opened from a list loads its info and play URL and plays through its states. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlayTest {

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

    /** The device on Wi-Fi: playback needs no mobile-data confirmation. */
    static void onWifi() {
        // The ConnectivityManager shadow reports an active, connected Wi-Fi network for the whole
        // test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Each round drains the main looper and sleeps 15 ms, for up to 30 s; the final assertion
     * fails the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void videoFromAListLoadsAndPlaysThroughItsStates() throws Exception {
        onWifi();
        // The extras are built with ActivityVideoPlay's own bundle helper, as a list caller would
        // build them.
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("1", null, false, "home"));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        await(videoView::isPlaying);
        // The test pairs isPlaying with status 1, a pause with status 2 and the end of playback
        // with status 7.
        assertEquals(1, videoView.getStatus());

        // description and related videos (same game) from Base/videoInfo
        TextView title = activity.findViewById(R.id.play_fl_description).findViewById(R.id.tv_title);
        assertEquals("星海争霸：三兵营速攻教学", title.getText().toString());
        assertEquals("158", ((TextView) activity.findViewById(R.id.play_fl_description).findViewById(R.id.tv_like)).getText().toString());
        RecyclerView related = activity.findViewById(R.id.player_about_recycler);
        // The related list holds three videos of the same game.
        assertEquals(3, related.getAdapter().getItemCount());

        videoView.pause();
        assertEquals(2, videoView.getStatus());
        videoView.start();
        assertEquals(1, videoView.getStatus());
        // The seek lands 200 ms before the end, and advancing the looper clock by 1 s lets
        // playback reach the end.
        videoView.seekTo(videoView.getDuration() - 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> videoView.getStatus() == 7);
    }

    /** J18 short video: the uploader's followers show, and a like is stored and counted. */
    @Test
    public void shortVideoShowsItsUploadersFansAndKeepsALike() throws Exception {
        onWifi();
        // The like is stored against a user, so a login comes first.
        com.evtalor.threebears.MineTesting.login("13800000003");
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("11", null, true, ""));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        android.view.View description = activity.findViewById(R.id.play_fl_description);
        TextView fans = description.findViewById(R.id.tv_order_num);
        await(() -> "1粉丝".contentEquals(fans.getText()));
        TextView like = description.findViewById(R.id.tv_like);
        assertEquals("0", like.getText().toString());
        like.performClick();
        // The like shows as a count of 1 with the view activated; the backend's like_num and one
        // video_likes row confirm that it was stored.
        await(() -> "1".contentEquals(like.getText()) && like.isActivated());
        assertEquals("1", backend.Store.str(server.store.find("videos", "11"), "like_num"));
        assertEquals(1, server.store.where("video_likes", o -> "11".equals(backend.Store.str(o, "target"))).size());
    }

    /** The view carrying this transition name, or null. */
    static android.view.View named(android.view.View v, String name) {
        if (name.equals(v.getTransitionName())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = named(((android.view.ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** J18 from the home feed: the player shares the cover and loads once its enter transition ends. */
    @Test
    public void videoFromTheHomeFeedLoadsWhenItsEnterTransitionEnds() throws Exception {
        onWifi();
        com.evtalor.threebears.MainActivity main = Robolectric.buildActivity(com.evtalor.threebears.MainActivity.class).setup().get();
        android.view.View[] cell = new android.view.View[1];
        // The one-element array lets the lambda keep the view it found, which is the view that
        // shows the feed item's text.
        await(() -> (cell[0] = com.evtalor.threebears.fragment.module.main.HomePagesTest.withText(main.getWindow().getDecorView(), "决赛第一局")) != null);
        // The loop climbs from the text to the first ancestor with a click listener, which is the
        // feed cell itself.
        while (!cell[0].hasOnClickListeners()) {
            cell[0] = (android.view.View) cell[0].getParent();
        }
        cell[0].performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        VideoView videoView = activity.findViewById(R.id.video_view);

        // Robolectric runs no window transitions. As a device's window does, the shared-element
        // enter transition runs on the view that carries the shared name, and then ends.
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        // The shared element is found by the transition name the player declares as
        // trans_video_bg.
        android.view.View shared = named(decor, activity.getString(R.string.trans_video_bg));
        assertTrue(shared != null);
        // The enter transition is targeted at the shared view, and requestLayout starts the layout
        // pass that runs it; playback begins only once it ends.
        android.transition.TransitionManager.beginDelayedTransition(decor,
                activity.getWindow().getSharedElementEnterTransition().addTarget(shared));
        decor.requestLayout();
        await(videoView::isPlaying);
    }
}
