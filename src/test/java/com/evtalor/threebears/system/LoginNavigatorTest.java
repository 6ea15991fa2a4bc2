/*
 * Checks where LoginNavigator sends the user for items of the home feed, and that a logged-out tap
 * on the task entry opens the login screen. setUp clears the current user, starts MainActivity
 * against a local backend, and drains every activity the start screen launched, so each test sees
 * only the intents it causes. homeFeedItems asks the server for the first home tab's banners and
 * shortcuts and merges them into one list. open hands an item to the navigator and pops the intent
 * it started.
 */
package com.evtalor.threebears.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerTask;
import com.evtalor.threebears.activity.explorer.ActivityVideoRank;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.IndexBanner;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.model.Shortcut;
import com.evtalor.threebears.model.request.FollowIdRequest;
import com.evtalor.threebears.model.request.TypeRequest2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginNavigatorTest {

    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        // a logged-out user
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fifty rounds of looper idling with 20 ms sleeps, about a second, so the start screen's
        // requests can come back.
        settle(50);
        // getNextStartedActivity removes the intent it returns, so the empty loop drains the
        // queue.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start screen itself opened
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Fetches the first home tab's banners and shortcuts the way MainFirstFragment does. */
    private List<LinkItem> homeFeedItems() throws InterruptedException {
        final List<LinkItem> items = new ArrayList<>();
        // Counts answered requests; it is an array so the anonymous callbacks can change it.
        final int[] done = {0};
        FollowIdRequest banners = new FollowIdRequest("Index", "menuBanner");
        banners.id = "1";
        TypeRequest2 shortcuts = new TypeRequest2("Base", "shortcut");
        shortcuts.type = "1";
        HttpService http = ServiceLocator.getInstance().getSystem(HttpService.class);
        http.request(this, banners, new BaseRequestCallback<List<IndexBanner>>() {
            @Override
            public void onSuccess(List<IndexBanner> data, ResponseError error) {
                // Banners go in at index 0 and shortcuts at the end, so banners always lead
                // whichever answer comes first. Worked: two banners and four shortcuts put the
                // banners at 0 and 1 and the shortcuts at 2 to 5.
                items.addAll(0, data);
                done[0]++;
            }
        });
        settle(1);
        http.request(this, shortcuts, new BaseRequestCallback<List<Shortcut>>() {
            @Override
            public void onSuccess(List<Shortcut> data, ResponseError error) {
                items.addAll(data);
                done[0]++;
            }
        });
        // Polls until both callbacks have run or 30 s pass; only onSuccess counts, so any other
        // answer leaves done short and the assertion fails.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && done[0] < 2; ) {
            settle(1);
        }
        assertEquals(2, done[0]);
        return items;
    }

    private Intent open(LinkItem item) {
        ServiceLocator.getInstance().getSystem(LoginNavigator.class).navigate(activity, item);
        // Pops the intent started by navigate; null means the navigator opened nothing for this
        // item.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened for " + item.type + " " + item.link, next);
        return next;
    }

    @Test
    public void homeFeedItemsOpenTheirScreens() throws Exception {
        List<LinkItem> items = homeFeedItems();
        // banners, newest first: a video (type 1, link = video id), then a web page (type 2)
        LinkItem video = items.get(0);
        LinkItem web = items.get(1);
        assertEquals("1", video.type);
        assertEquals("2", web.type);

        Intent play = open(video);
        assertEquals(ActivityVideoPlay.class.getName(), play.getComponent().getClassName());
        // The video banner's link is passed on as the video_id extra, here "3".
        assertEquals("3", play.getStringExtra("video_id"));
        // The default of true means this passes only if the extra is present and false.
        assertFalse(play.getBooleanExtra("key_is_short_video", true));

        Intent page = open(web);
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        // The web banner's URL is resolved against the test server's base URL.
        assertEquals(server.baseUrl() + "/h5/sign/", page.getStringExtra("url"));

        // shortcuts name app screens (type 3): rank, match, task, then a web page
        assertEquals("rank", items.get(2).link);
        // Item 2 is the first shortcut, rank.
        assertEquals(ActivityVideoRank.class.getName(), open(items.get(2)).getComponent().getClassName());
        // Item 4 is the task shortcut, which comes after rank and match.
        Intent task = open(items.get(4));
        assertEquals(ActivityExplorerTask.class.getName(), task.getComponent().getClassName());
        // The task screen receives the shortcut's jump data as a JSON string, with jump set to
        // task.
        assertEquals("{\"jump\":\"task\",\"title\":\"任务中心\"}", task.getStringExtra(LoginNavigator.EXTRA_JUMP_DATA));
    }

    @Test
    public void loggedOutUserAskingForTaskCenterGoesToLogin() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        // Tab index 4 is the fifth tab, which holds the tv_center view clicked below.
        tabs.getTabAt(4).select();
        settle(20);
        activity.findViewById(R.id.tv_center).performClick();
        // After one round, the next started activity must be the login screen and not the task
        // screen.
        settle(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
