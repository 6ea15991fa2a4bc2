/*
 * Checks the home tab's ViewPager pages against a local backend. Each test shows one page, finds a
 * row or cell by its visible text (scrolling the page's RecyclerViews when the text is off
 * screen), taps it, and inspects the Intent Robolectric recorded instead of starting the next
 * screen. Some tests then build the started activity from that Intent to check that it filled from
 * the server. The helpers walk the view tree recursively, and settle() lets simulated time and
 * other threads catch up after every step.
 */
package com.evtalor.threebears.fragment.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityAllShortVideos;
import com.evtalor.threebears.activity.explorer.ActivityExplorerVideoAblum;
import com.evtalor.threebears.activity.explorer.ActivityFeiXiongCup;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.fragment.FragmentTabMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J12: the home tab's pages load from the server and open their targets. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        // The activity is built after the property is set, so its first loads go to this test's
        // backend.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * idleFor advances the main looper's clock by 20 ms each round, so delayed posts run as well.
     * Forty rounds with real sleeps give other threads about 800 ms, and MineTesting.awaitCalls
     * then waits for outstanding calls.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    /** The home page at this position, shown. */
    private View page(int position) throws InterruptedException {
        ((ViewPager) main.findViewById(R.id.fragment_tab_main_vp)).setCurrentItem(position);
        settle();
        // The shown page is the child fragment whose user-visible hint is set and whose view
        // exists. If there is none the method returns null, and the caller's next access fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabMain) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p.getUserVisibleHint() && p.getView() != null) {
                        return p.getView();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly. Copies that are
     * not shown, such as those on other pager pages, are skipped through isShown.
     */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the view itself or its first descendant, depth-first, that has a click listener, or
     * null. Banners and ad views keep that listener on a nested view.
     */
    public static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the page's lists by this many pixels (down when positive). */
    static void scroll(View v, int by) {
        // Only RecyclerViews move. The recursion still visits every child, so lists nested inside
        // other views are scrolled too.
        if (v instanceof android.support.v7.widget.RecyclerView) {
            v.scrollBy(0, by);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            scroll(((ViewGroup) v).getChildAt(i), by);
        }
    }

    /**
     * Joins every TextView's text in tree order, each followed by "|", and marks any that are not
     * shown with "(hidden)". For example, a shown "A" and a hidden "B" give "A|B(hidden)|".
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + (v.isShown() ? "" : "(hidden)") + "|";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Taps the row or cell that shows this text; returns the screen it starts. */
    static Intent tap(MainActivity main, View page, String text) throws InterruptedException {
        View v = withText(page, text);
        // At most 16 tries: the first eight scroll down 300 px each and the rest scroll back up. A
        // text above the starting point is therefore found on the way back.
        for (int i = 0; v == null && i < 16; i++) {
            scroll(page, i < 8 ? 300 : -300);
            settle();
            v = withText(page, text);
        }
        assertNotNull(text + " in " + texts(page), v);
        // Climbs to the nearest ancestor with a click listener. It stops early at a direct child
        // of an AdapterView, whose rows take clicks through the list's item listener instead.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        // With no listener found, the click goes through performItemClick with the row's position
        // and id, as a real tap on a list row would.
        if (!v.hasOnClickListeners()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        settle();
        // getNextStartedActivity takes one Intent off Robolectric's queue, so each tap consumes
        // the screen it started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(text, next);
        return next;
    }

    @Test
    public void picksPageShowsBannerShortcutsAndSectionsAndOpensThem() throws Exception {
        View picks = page(0);
        assertNotNull(withText(picks, "排行榜"));
        assertNotNull(withText(picks, "热门推荐"));
        assertNotNull("the text notice shows", withText(picks, "五一活动开启，签到领饼干"));
        // The tapped entry is expected to open the video player.
        Intent play = tap(main, picks, "决赛第一局");
        assertEquals(ActivityVideoPlay.class.getName(), play.getComponent().getClassName());

        View banner = picks.findViewById(R.id.banner_view);
        // Only the fact that some screen started is checked, not which one.
        clickable(banner).performClick();
        settle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
    }

    @Test
    public void personalisedFeedShowsShortcutsAndUsersVideos() throws Exception {
        View feed = page(1);
        assertNotNull(withText(feed, "热门话题"));
        Intent play = tap(main, feed, "英雄远征：新英雄上手");
        assertEquals(ActivityVideoPlay.class.getName(), play.getComponent().getClassName());
        // The tapped video's id travels as a string extra.
        assertEquals("4", play.getStringExtra("video_id"));
    }

    /** Two rows of the feed open the video album (its videos in order) and the cups, each filled. */
    @Test
    public void feedRowsOpenTheVideoAlbumAndTheCups() throws Exception {
        Intent album = tap(main, page(1), "视频专题：天梯实战合集");
        assertEquals(ActivityExplorerVideoAblum.class.getName(), album.getComponent().getClassName());
        android.app.Activity albumScreen = Robolectric.buildActivity(ActivityExplorerVideoAblum.class, album).setup().get();
        android.widget.ListView videos = albumScreen.findViewById(R.id.listView);
        // The album fills after the activity is built, so the test waits until both videos are in
        // the adapter.
        MineTesting.settleUntil(() -> videos.getAdapter().getCount() == 2);
        assertEquals("星海争霸：天梯第一视角|", texts(videos.getChildAt(0).findViewById(R.id.title)));

        Intent cups = tap(main, page(1), "飞熊杯赛程");
        assertEquals(ActivityFeiXiongCup.class.getName(), cups.getComponent().getClassName());
        android.app.Activity cupScreen = Robolectric.buildActivity(ActivityFeiXiongCup.class, cups).setup().get();
        android.widget.ListView list = cupScreen.findViewById(R.id.listView);
        // The cup list fills the same way and is waited on until it holds three rows.
        MineTesting.settleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        View cover = list.getChildAt(0).findViewById(R.id.img); // a banner across the row, not a strip
        // The message reports both sizes if the cover is not wider than it is tall.
        assertTrue(cover.getWidth() + "x" + cover.getHeight(), cover.getWidth() > cover.getHeight());
    }

    @Test
    public void shortVideoShortcutListsRowsThatOpenThePlayer() throws Exception {
        Intent list = tap(main, page(1), "短视频");
        ActivityAllShortVideos shorts = Robolectric.buildActivity(ActivityAllShortVideos.class, list).setup().get();
        settle();
        View row = withText(shorts.getWindow().getDecorView(), "神级微操");
        assertNotNull(texts(shorts.getWindow().getDecorView()), row);
        // Climbs from the text to the row view with id parent, which carries the click listener in
        // this list.
        while (row.getId() != R.id.parent) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
        assertEquals(ActivityVideoPlay.class.getName(), shadowOf(shorts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gamePageShowsItsCategoriesAndOpensThemAndItsVideos() throws Exception {
        View game = page(2);
        Intent cate = tap(main, game, "主播");
        assertEquals(ActivityGame.class.getName(), cate.getComponent().getClassName());
        // The category Intent carries the Game and its GameTab as Serializable extras.
        assertEquals("101", ((Game) cate.getSerializableExtra("game")).id);
        assertEquals("1013", ((GameTab) cate.getSerializableExtra("mGameTab")).id);

        Intent play = tap(main, game, "星海争霸：三兵营速攻教学");
        assertEquals(ActivityVideoPlay.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("video_id"));
    }

    /** J45: the notice image, the feed's ad row and a section's ad open their targets; a click is counted. */
    @Test
    public void adsOpenTheirTargetsAndCountTheClick() throws Exception {
        // show_image is the notice image on the main activity and is expected to open video 3.
        main.findViewById(R.id.show_image).performClick();
        settle();
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("video_id"));

        Intent row = tap(main, page(1), "方块大陆周边");
        assertEquals(ActivityWebView.class.getName(), row.getComponent().getClassName());
        // The ad row's URL is built from this backend's base URL.
        assertEquals(server.baseUrl() + "/h5/fx_mall", row.getStringExtra("url"));

        clickable(page(2).findViewById(R.id.ad_view)).performClick();
        settle();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVideoPlay.class.getName(), ad.getComponent().getClassName());
        assertEquals("3", ad.getStringExtra("video_id"));
        // The tap on ad 3 must have raised its stored click_num to 1.
        assertEquals(1, backend.Store.num(server.store.find("ads", "3"), "click_num"));
    }
}
