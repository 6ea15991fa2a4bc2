/*
 * Tests the game video ranking, the anchor ranking and an anchor's fan ranking against a local
 * BackendServer whose base URL reaches the app through the "threebears.server" system property.
 * Each test builds a ranking activity with Robolectric and reads what its lists draw through the
 * static helpers: withText finds a view by its text, page finds the list of the fragment with a
 * given "id" argument, rows joins the adapter's row texts, and shown combines page and rows.
 * pickPeriod drives the toolbar's period dialog. The tests wait on the joined text until the
 * expected entries appear, then check their order with indexOf.
 */
package com.evtalor.threebears.activity.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evtalor.threebears.MineTesting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityFansRank;
import com.evtalor.threebears.system.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;
import backend.Store;

/** J16: the video ranking of a game by period, the anchor ranking, an anchor's fan ranking. */
@RunWith(RobolectricTestRunner.class)
public class RankScreensTest {

    /**
     * Started before each test and stopped in tearDown, so store changes such as the video added
     * below stay within one test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Set before any activity is built in a test, so every screen the test opens gets this
        // server's address.
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Pending work is settled before the logged-in user is cleared and the server is stopped.
        MineTesting.settle();
        // Clears the user that MineTesting.login set in the anchor test, so the next test starts
        // logged out.
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first TextView whose text equals text, or null when none does. contentEquals
     * compares characters, so a styled CharSequence still matches plain text.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test in the loop condition lets a leaf view skip the loop without a
        // failing cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the shown page (the fragment whose "id" argument is cate). */
    static ListView page(FragmentActivity activity, String cate) {
        // Fragments without a view are skipped; the first one whose "id" argument matches wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && cate.equals(f.getArguments().getString("id"))) {
                return f.getView().findViewById(R.id.fragment_explorer_anchor_child_listview);
            }
        }
        return null;
    }

    static String shown(FragmentActivity activity, String cate) {
        ListView list = page(activity, cate);
        // Gives "" while the page isn't built yet, so a wait on it sees empty text instead of a
        // null pointer.
        return list == null ? "" : rows(list);
    }

    /** The texts of every row the list's adapter draws (rows off screen too), in order. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // getView(i, null, list) asks the adapter for a fresh row at each position, so rows beyond
        // the screen count too; a null adapter gives "". The assertions expect each text to be
        // followed by "|".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(MineTesting.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Taps the period label in the toolbar, then the period in the dialog it opens. */
    static void pickPeriod(Activity activity, String from, String to) throws InterruptedException {
        // The supplier yields from only once a view with that text exists, so this waits until the
        // toolbar label has been drawn.
        waitFor(() -> withText(activity.getWindow().getDecorView(), from) == null ? "" : from, from);
        View label = withText(activity.getWindow().getDecorView(), from);
        assertNotNull("period label " + from, label);
        // performClick returns true only when a click listener ran, so this also checks that the
        // label reacts to taps.
        assertTrue(label.performClick());
        // Settling lets the dialog show before ShadowDialog.getLatestDialog reads it.
        MineTesting.settle();
        View item = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), to);
        assertNotNull("period " + to, item);
        assertTrue(item.performClick());
    }

    @Test
    public void videoRankingOfTheGameFollowsThePeriodAndOpensTheVideo() throws Exception {
        JsonObject fresh = new JsonObject();
        fresh.addProperty("title", "英雄远征：本周新招");
        fresh.addProperty("game_id", "102");
        fresh.addProperty("game_title", "英雄远征");
        fresh.addProperty("duration", "03:00");
        fresh.addProperty("play_num", "50");
        fresh.addProperty("comment_num", "0");
        // One hour back from Store.now(), taken in seconds, so the video falls in this week's
        // ranking while the older ones of game 102 do not.
        fresh.addProperty("create_time", String.valueOf(Store.now() - 3600));
        server.store.add("videos", fresh);

        // as the home section's rank link starts it
        Intent intent = new Intent().putExtra(ActivityVideoRank.RANK_LIST_GAME_ID, "102");
        // The class name set on the intent matches the one the home rank link uses; setup() runs
        // create, start and resume.
        ActivityVideoRank rank = Robolectric.buildActivity(ActivityVideoRank.class,
                intent.setClassName("com.evtalor.threebears", ActivityVideoRank.class.getName())).setup().get();
        String weekly = waitFor(() -> shown(rank, "102"), "本周新招");
        TabLayout tabs = rank.findViewById(R.id.tab_pager);
        // The selected tab must be the one for game 102, whose title is 英雄远征.
        assertEquals("英雄远征", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertTrue(weekly, weekly.contains("英雄远征：本周新招|") && weekly.contains("播放数：50|"));
        assertTrue("weekly holds this week's videos only: " + weekly, !weekly.contains("五排配合集锦"));

        pickPeriod(rank, "周榜", "总榜");
        String all = waitFor(() -> shown(rank, "102"), "五排配合集锦");
        // Each name has been waited for, so no indexOf here is -1 and the chain of comparisons
        // checks the total ranking's order.
        assertTrue(all, all.indexOf("五排配合集锦") < all.indexOf("新英雄上手")
                && all.indexOf("新英雄上手") < all.indexOf("野区路线") && all.contains("播放数：21000|"));
        // Choosing 总榜 sets the activity's TYPE to "all".
        assertEquals("all", rank.TYPE);
        // the page beside it, which the pager keeps, follows the period too
        String beside = waitFor(() -> shown(rank, "101"), "三兵营速攻教学");
        assertTrue(beside, beside.contains("星海争霸：三兵营速攻教学|"));

        ListView list = page(rank, "102");
        // Row 0 is the top-ranked video of the total ranking; its click starts playback.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(rank).getNextStartedActivity();
        assertEquals(ActivityVideoPlay.class.getName(), play.getComponent().getClassName());
        // The play intent carries the id of the video that row shows.
        assertEquals("6", play.getStringExtra("video_id"));
    }

    @Test
    public void anchorRankingRanksByTheCheckedKeyAndPeriodAndFansRankByCharm() throws Exception {
        // The fan ranking below puts this caller's own place at its head.
        MineTesting.login("13800000001");
        ActivityAnchorRank rank = Robolectric.buildActivity(ActivityAnchorRank.class).setup().get();
        String bySubscribers = waitFor(() -> shown(rank, "101"), "阿星");
        // The >= 0 test keeps a missing 小熊解说, whose indexOf would be -1, from passing the order
        // check.
        assertTrue(bySubscribers, bySubscribers.indexOf("小熊解说") >= 0
                && bySubscribers.indexOf("小熊解说") < bySubscribers.indexOf("阿星"));
        assertTrue(bySubscribers, bySubscribers.contains("订阅数：1200"));

        // popularity of this week: no plays this week, the order stays; of all time 阿星 leads
        View hot = ((View) page(rank, "101").getParent()).findViewById(R.id.hot_rank_list);
        hot.performClick();
        MineTesting.settle();
        pickPeriod(rank, "周榜", "总榜");
        // The supplier appends "#" only when 阿星 comes before 小熊解说; a missing 小熊解说 gives -1 and
        // fails the comparison, so waiting for "#" waits for the new order.
        String byPlays = waitFor(() -> {
            String s = shown(rank, "101");
            return s.indexOf("阿星") >= 0 && s.indexOf("阿星") < s.indexOf("小熊解说") ? s + "#" : s;
        }, "#");
        assertTrue(byPlays, byPlays.endsWith("#"));

        // an anchor's fans, as the anchor zone opens them; the caller's own place heads the list
        Intent intent = new Intent().putExtra("id", "201").putExtra("isAnchor", true)
                .setClassName("com.evtalor.threebears", ActivityFansRank.class.getName());
        ActivityFansRank fans = Robolectric.buildActivity(ActivityFansRank.class, intent).setup().get();
        ListView list = fans.findViewById(R.id.listView);
        String shown = waitFor(() -> rows(list), "星际玩家");
        // The first row is the caller's own place: 熊猫观众, second with charm 30.
        assertTrue(shown, shown.startsWith("熊猫观众|第2名 魅力值 30|"));
        // The ranked rows follow by charm: 星际玩家 with 100 first, then 熊猫观众 with 30.
        assertTrue(shown, shown.endsWith("|星际玩家|1.|魅力值 100|熊猫观众|2.|魅力值 30|"));
    }
}
