/*
 * Checks under Robolectric that a logged-in user can collect video 4 from the player and add it to
 * a new play list created from the play-list picker. Results are read from the BackendServer's
 * Store. The test builds ActivityVideoPlay, logs in through the shared UserManager, and clicks the
 * collect button. It then follows the picker's header row into CreatePlayTableActivity, built by
 * hand from the captured Intent, because Robolectric only records started activities. collected
 * and album query the Store while holding its monitor. await drives the main looper until each
 * server-side effect is seen.
 */
package com.evtalor.threebears.fragment.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.CreatePlayTableActivity;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/** J21: a logged-in user collects the video and adds it to a play list made on the spot. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionFragmentTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // the login lives in the app's process-wide UserManager: log out for the next test
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        if (users.isLoggedIn()) {
            // Fifty rounds of idling and 15 ms sleeps let replies still in flight arrive before
            // the logout.
            for (int i = 0; i < 50; i++) { // the screen's last requests finish first
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(15);
            }
            users.logout(null);
            await(() -> !users.isLoggedIn());
        }
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Checks done between rounds of idling the main looper and sleeping 15 ms, for up to 30
     * seconds, and then asserts it once more.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * User 1001 is the account logged in by the test, as the play list's uid check at the end
     * confirms; any collects record of type video for the item counts.
     */
    private boolean collected(String videoId) {
        // Queries while holding the Store's monitor, since the server may be changing the Store
        // while the test polls.
        synchronized (server.store) {
            return !server.store.where("collects", o -> "1001".equals(Store.str(o, "user_id"))
                    && "video".equals(Store.str(o, "type")) && videoId.equals(Store.str(o, "item_id"))).isEmpty();
        }
    }

    /**
     * Returns the first album with the title, or null while none exists yet.
     */
    private JsonObject album(String title) {
        synchronized (server.store) {
            for (JsonObject a : server.store.where("albums", o -> title.equals(Store.str(o, "title")))) {
                return a;
            }
            return null;
        }
    }

    @Test
    public void collectAndAddToANewPlayList() throws Exception {
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("4", null, false, "home"));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        // The collect button is waited for because the player's controls appear only after the
        // activity's layout is ready.
        await(() -> activity.findViewById(R.id.image_collect) != null);
        boolean[] loggedIn = {false};
        ServiceLocator.getInstance().getSystem(UserManager.class).login("13800000001", "123456", new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                loggedIn[0] = success;
            }
        });
        await(() -> loggedIn[0]);
        activity.findViewById(R.id.image_collect).performClick();
        // The button turns activated once the collect has gone through, and the Store is then
        // checked directly.
        await(() -> activity.findViewById(R.id.image_collect).isActivated());
        assertTrue(collected("4"));

        // the album button (image_add has no click listener) opens the play-list picker
        activity.findViewById(R.id.image_video_album).performClick();
        await(() -> activity.findViewById(R.id.listView) != null);
        ListView queue = activity.findViewById(R.id.listView);
        // the header row "new play list" opens CreatePlayTableActivity
        queue.getAdapter().getView(0, null, queue).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePlayTableActivity.class.getName(), started.getComponent().getClassName());

        // The recorded Intent is passed on, so the new activity gets whatever extras the picker
        // put in it.
        CreatePlayTableActivity create = Robolectric.buildActivity(CreatePlayTableActivity.class, started).setup().get();
        ((EditText) create.findViewById(R.id.et_title)).setText("我的星海");
        // the toolbar's "sure" item
        RoboMenu menu = new RoboMenu(create);
        // The options menu is inflated into a RoboMenu, and its first item is the one clicked.
        create.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        // the new list comes back under "add_album_success" and the video goes into it
        await(() -> album("我的星海") != null && album("我的星海").get("videos").toString().equals("[\"4\"]"));
        assertEquals("1001", Store.str(album("我的星海"), "uid"));
    }
}
