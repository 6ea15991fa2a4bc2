/*
 * Tests the circle screen end to end: Robolectric drives the app against a BackendServer started
 * per test, and each test checks the server's store after acting on the UI. Every test first logs
 * in through MainActivity and then opens ActivityCircle for circle 302. After each step that can
 * reach the server, it calls settle() before reading views or the store. The static helpers
 * settle, login and allFeed are also imported by ActivityRedBagTest, so changing them changes both
 * classes. The assertions rely on what the store already holds for circle 302: its title, two feed
 * entries and one short video of the logged-in user.
 */
package com.evtalor.threebears.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerHotAnser;
import com.evtalor.threebears.activity.explorer.ActivityPostTopic;
import com.evtalor.threebears.fragment.module.feed.CircleFeedFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J36: a circle with its feed; following and leaving it changes it on the server; posting, answering and the short-video picker. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCircleTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown, so no server outlives a test.
        server = BackendServer.start(0);
        // Publishes this server's base URL under threebears.server; tearDown clears it so a
        // stopped server's address does not carry into the next test.
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Stops the server before the property is cleared.
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Runs 50 rounds, each idling the main looper and then sleeping 20 ms, about one second in
     * all. The sleeps give background HTTP calls real time to finish, and the idle runs whatever
     * callbacks they posted to the main thread. MineTesting.awaitCalls is the last step.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    static void login() throws InterruptedException {
        // MainActivity is built and settled before the ServiceLocator lookup, so the lookup
        // happens after the activity's start-up work has run.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        users.login("13800000001", "123456", null);
        settle();
        // A failed login stops the test here, not later at some unrelated view assertion.
        assertTrue(users.isLoggedIn());
    }

    /** The feed list of the circle's "all" tab. */
    static RecyclerView allFeed(ActivityCircle circle) {
        // Takes the first CircleFeedFragment whose "type" argument is "all". It returns null when
        // none is attached, and every caller dereferences the result directly.
        for (Fragment f : circle.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFeedFragment && "all".equals(f.getArguments().getString("type"))) {
                return f.getView().findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    private JsonObject follow() {
        // Linear scan of every circle_follows record for user 1001 in circle 302. A non-null
        // result means the user follows the circle, and null means the user does not.
        for (JsonObject f : server.store.all("circle_follows")) {
            if ("1001".equals(f.get("uid").getAsString()) && "302".equals(f.get("circle_id").getAsString())) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void circleShowsItsFeedAndFollowingChangesTheServer() throws Exception {
        login();
        ActivityCircle circle = Robolectric.buildActivity(ActivityCircle.class,
                new Intent().putExtra("id", "302")).setup().get();
        settle();
        // The title and topic title come from the server's record for circle 302, so they are only
        // present after settle().
        assertEquals("星海争霸圈", ((TextView) circle.findViewById(R.id.title)).getText().toString());
        assertEquals("你最喜欢的战术", ((TextView) circle.findViewById(R.id.topic_title)).getText().toString());
        RecyclerView feed = allFeed(circle);
        // Two entries in the "all" tab before anything is posted; the posting test below expects
        // three once its message joins.
        assertEquals(2, feed.getAdapter().getItemCount());

        // The same join_circle button both follows and leaves. This first click follows, and
        // join_num goes from 3100 to 3101.
        circle.findViewById(R.id.join_circle).performClick();
        settle();
        assertNotNull(follow());
        assertEquals("3101", server.store.find("circles", "302").get("join_num").getAsString());

        // The second click on the same button leaves the circle: the follow record is removed and
        // join_num drops back from 3101 to 3100.
        circle.findViewById(R.id.join_circle).performClick();
        settle();
        assertNull(follow());
        assertEquals("3100", server.store.find("circles", "302").get("join_num").getAsString());
    }

    /** The intent of the post screen that the circle's send button and its dialog start, into topic 401. */
    private static Intent postIntent(ActivityCircle circle) {
        // The circle's send_act opens a dialog, and that dialog's own send_act starts the post
        // screen.
        circle.findViewById(R.id.send_act).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.send_act).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call of
        // postIntent consumes one started activity. The TopicId extra is added here by the test,
        // not by the app.
        return shadowOf(circle).getNextStartedActivity().putExtra("TopicId", "401");
    }

    /** A message posted from the circle into one of its topics is kept as type 28 and joins the feed. */
    @Test
    public void aMessageIsPostedIntoTheCircle() throws Exception {
        login();
        ActivityCircle circle = Robolectric.buildActivity(ActivityCircle.class,
                new Intent().putExtra("id", "302")).setup().get();
        settle();
        // The same intent object is passed to receiveResult below, so the result is matched to
        // this request.
        Intent post = postIntent(circle);
        ActivityPostTopic sender = Robolectric.buildActivity(ActivityPostTopic.class, post).setup().get();
        ((EditText) sender.findViewById(R.id.wirte_value)).setText("三兵营又赢了");
        sender.findViewById(R.id.send).performClick();
        settle();
        // 507 is the id the test expects the store to give the new dynamic. The stored type and
        // topic_id show where the post screen sent it.
        JsonObject sent = server.store.find("dynamics", "507");
        assertEquals("28", sent.get("type").getAsString());
        assertEquals("401", sent.get("topic_id").getAsString());
        // Hands the post screen's result code and intent back to the circle as if the screen had
        // returned normally. Only after that does the feed count the new message: 2 + 1 = 3.
        shadowOf(circle).receiveResult(post, shadowOf(sender).getResultCode(), shadowOf(sender).getResultIntent());
        settle();
        assertEquals(3, allFeed(circle).getAdapter().getItemCount());
    }

    /** A message of the feed is answered (回复) in ActivityExplorerHotAnser; the feed then counts the answer. */
    @Test
    public void aMessageIsAnswered() throws Exception {
        login();
        ActivityCircle circle = Robolectric.buildActivity(ActivityCircle.class,
                new Intent().putExtra("id", "302")).setup().get();
        settle();
        // line_post on the first feed row starts the answer screen for that row's dynamic, 502.
        allFeed(circle).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.line_post).performClick();
        Intent answer = shadowOf(circle).getNextStartedActivity();
        assertEquals("502", answer.getStringExtra("id"));
        ActivityExplorerHotAnser screen = Robolectric.buildActivity(ActivityExplorerHotAnser.class, answer).setup().get();
        ((EditText) screen.findViewById(R.id.wirte_value)).setText("科技流确实稳");
        screen.findViewById(R.id.send).performClick();
        settle();
        // A successful send finishes the answer screen.
        assertTrue(screen.isFinishing());
        // Index 0 holds this answer only if dynamic_replies starts empty, which the test assumes.
        JsonObject kept = server.store.all("dynamic_replies").get(0);
        assertEquals("502", kept.get("dynamic_id").getAsString());
        assertEquals("科技流确实稳", kept.get("content").getAsString());

        // A new circle activity is built so that the feed is fetched again and shows the reply
        // count from the server.
        circle = Robolectric.buildActivity(ActivityCircle.class, new Intent().putExtra("id", "302")).setup().get();
        settle();
        RecyclerView.ViewHolder row = allFeed(circle).findViewHolderForAdapterPosition(0);
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.post_nums)).getText().toString());
    }

    /** The post screen's short-video picker lists the user's own short videos and hands the tapped one back. */
    @Test
    public void thePickerListsTheUsersShortVideos() throws Exception {
        login();
        ActivityCircle circle = Robolectric.buildActivity(ActivityCircle.class,
                new Intent().putExtra("id", "302")).setup().get();
        settle();
        ActivityPostTopic sender = Robolectric.buildActivity(ActivityPostTopic.class, postIntent(circle)).setup().get();
        // choose_video starts ActivityChooseShortVideo, and its intent is taken from the sender's
        // started-activity queue.
        sender.findViewById(R.id.choose_video).performClick();
        ActivityChooseShortVideo picker = Robolectric.buildActivity(ActivityChooseShortVideo.class,
                shadowOf(sender).getNextStartedActivity()).setup().get();
        settle();
        ListView list = picker.findViewById(R.id.listView);
        // One entry, the user's only short video, whose row text includes its title.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(MineTesting.texts(list.getChildAt(0)).contains("神级微操"));
        // Tapping the row sets result code 30 and puts the Video, with id 11, under the "video"
        // extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(30, shadowOf(picker).getResultCode());
        assertEquals("11", ((Video) shadowOf(picker).getResultIntent().getSerializableExtra("video")).id);
    }
}
