/*
 * Robolectric tests for the anchor list screen when it is started with no extras. The screen's
 * game tabs and each game's anchors come from a local backend. settle runs the main looper until a
 * condition holds. row finds a laid-out list row by anchor name, and openFirstGame waits for the
 * tabs and the first game's list. All three are static so that ActivityAnchorZoneTest can reuse
 * them. The logged-in user lives in the shared UserManager, so tearDown clears it to keep the next
 * test logged out.
 */
package com.evtalor.threebears.activity.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** J29: the anchors of each game, as the search screen's anchor entry opens them; subscribing to one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAnchorSetTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // A condition that is never true makes settle simply run the looper for 300 ms, so replies
        // still in flight land before the server stops.
        settle(() -> false, 300);
        // The UserManager is shared across tests, so the user is cleared here to keep a login from
        // leaking into the next test.
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** Advances the main looper's clock until done holds or the time (ms) is up. */
    static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        // Unlike idleUntil, settle checks the condition after every step and returns false on
        // timeout without a final idle. Callers assert its result.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(15);
        }
        return false;
    }

    /** The row of the shown list whose anchor name is the given one. */
    static View row(ListView list, String name) {
        // Only rows currently laid out as list children are searched, not adapter items that are
        // off screen. The method returns null when no shown row matches, and every row must have
        // an answer_content TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.answer_content)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** ActivitySearch starts the anchor list without extras; the first game's page lists its anchors. */
    static ListView openFirstGame(ActivityAnchorSet set) throws InterruptedException {
        TabLayout tabs = set.findViewById(R.id.pagerSlidingTab);
        // The tabs come from the backend, so the test waits up to 30 seconds for at least one tab.
        assertTrue("game tabs", settle(() -> tabs.getTabCount() > 0, 30_000));
        // The tab strip must end at or above the pager's top, which means the tabs do not cover
        // the pages.
        assertTrue(tabs.getBottom() <= set.findViewById(R.id.activity_new_all_anchor_vp).getTop());
        ListView list = set.findViewById(R.id.activity_new_all_anchor_vp).findViewById(R.id.country_lvcountry);
        // The first game's page is filled only after its anchors arrive, which is shown by a row
        // named 小熊解说 appearing.
        assertTrue("anchors of the first game", settle(() -> row(list, "小熊解说") != null, 30_000));
        return list;
    }

    @Test
    public void gamesListTheirAnchorsAndALoggedInUserSubscribes() throws Exception {
        MineTesting.login("13800000001");
        ActivityAnchorSet set = Robolectric.buildActivity(ActivityAnchorSet.class).setup().get();
        ListView list = openFirstGame(set);
        TabLayout tabs = set.findViewById(R.id.pagerSlidingTab);
        // the games that have anchors, in the menu's order
        assertEquals(3, tabs.getTabCount());
        assertEquals("星海争霸", tabs.getTabAt(0).getText().toString());
        assertEquals("英雄远征", tabs.getTabAt(1).getText().toString());
        String shown = MineTesting.texts(list);
        assertTrue(shown, shown.contains("阿星|") && !shown.contains("远征老王"));
        // sorted by the pinyin of the names: 阿星 (A) before 小熊解说 (X)
        assertTrue(shown, shown.indexOf("阿星|") < shown.indexOf("小熊解说|"));

        TextView subscribe = row(list, "阿星").findViewById(R.id.subscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        // Before the tap, the button shows the string resource named subscribed. After the tap,
        // the test waits for have_subscribed.
        assertEquals(set.getString(R.string.subscribed), subscribe.getText().toString());
        // performClick returns true only when a click listener is attached, so this assertion also
        // checks that the button is wired.
        assertTrue(subscribe.performClick());
        assertTrue("subscribed", settle(() -> set.getString(R.string.have_subscribed)
                .contentEquals(subscribe.getText()), 30_000));
        // the server records it: one more subscriber, and this user subscribes to the anchor
        assertEquals("861", backend.Store.str(server.store.find("anchors", "202"), "order_num"));
        // Exactly one subscription record must link uid "1001" to anchor "202", so one tap stores
        // one record, not a duplicate.
        assertEquals(1, server.store.where("anchor_orders",
                o -> "1001".equals(backend.Store.str(o, "uid")) && "202".equals(backend.Store.str(o, "target"))).size());

        // the second game's page lists only its anchors
        tabs.getTabAt(1).select();
        // The second game has its own page inside the pager, so the whole pager's text is searched
        // instead of the first page's list.
        ViewGroup pager = set.findViewById(R.id.activity_new_all_anchor_vp);
        assertTrue("anchors of the second game", settle(() -> MineTesting.texts(pager).contains("远征老王|"), 30_000));
    }

    @Test
    public void loggedOutTheRowsOfferNoSubscribing() throws Exception {
        // The user is cleared before the screen is built, because the rows decide whether to show
        // subscribing when they are drawn.
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        ActivityAnchorSet set = Robolectric.buildActivity(ActivityAnchorSet.class).setup().get();
        ListView list = openFirstGame(set);
        // INVISIBLE rather than GONE, so the button still takes up its space in the row.
        assertEquals(View.INVISIBLE, row(list, "阿星").findViewById(R.id.subscribe).getVisibility());
    }
}
