/*
 * Builds the today's-updates screen for a game under Robolectric against a fresh in-process
 * backend and checks how its AutoLoadRefreshLayout pages the list. One test checks that a full
 * first page is followed by a short second page that ends loading. Another checks that paging
 * still works after the layout is detached from its parent and added back. A third checks that a
 * game with no videos shows the empty view. Scroll events are sent to the layout by hand, and
 * results are awaited by idling the main looper.
 */
package com.evtalor.threebears.view.refreshload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.game.ActivityTodayUpdate;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** Paging of a list screen: today's updates of a game, page by page from the server. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoadRefreshLayoutTest {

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

    private ActivityTodayUpdate start(String gameId) {
        Intent intent = new Intent().putExtra(ActivityTodayUpdate.PUTKEY_GAMEID, gameId);
        // setup() takes the activity through create, start and resume, so the first page request
        // has already started when this returns.
        return Robolectric.buildActivity(ActivityTodayUpdate.class, intent).setup().get();
    }

    /**
     * Counts only data rows, leaving out header and footer views. It gives up after 200 rounds
     * without failing, so the assertions that follow report a timeout. The last idle runs
     * callbacks posted after the count was reached.
     */
    private static void waitFor(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsPagesUntilAShortOne() throws Exception {
        // Each create_time is now minus i, so video 1 is the newest and video 25 the oldest. This
        // is the order the assertions at positions 0 and 24 expect.
        long now = Store.now();
        for (int i = 1; i <= 25; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("title", "今日视频" + i);
            v.addProperty("game_id", "101");
            v.addProperty("create_time", String.valueOf(now - i));
            server.store.add("videos", v);
        }
        ActivityTodayUpdate activity = start("101");
        ListView list = activity.findViewById(R.id.listView);
        AutoLoadRefreshLayout layout = (AutoLoadRefreshLayout) list.getParent();

        // 20 of the 25 seeded rows arrive first, leaving 5 for a second page.
        waitFor(list, 20);
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("今日视频1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        assertTrue(layout.isAutoLoad());

        // The list reports a scroll near its end: the next page is asked for and appended.
        layout.onScroll(list, 15, 5, list.getAdapter().getCount());
        // The scroll reported just before this has first visible 15 and 5 visible, so rows up to
        // index 19, the last data row, are on screen. The total passed in counts the footer as
        // well.
        waitFor(list, 25);
        assertEquals(2, layout.getPageCount());
        assertEquals(25, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("今日视频25", ((TextView) list.getAdapter().getView(24, null, list).findViewById(R.id.title)).getText().toString());

        // Five came back, fewer than a page: that was the last one, no further load.
        assertFalse(layout.isAutoLoad());
        // Once the short page arrives, the loading footer is removed.
        assertEquals(0, list.getFooterViewsCount());
        // Another scroll at the end leaves the page count at 2, which shows that no third request
        // was made.
        layout.onScroll(list, 20, 5, list.getAdapter().getCount());
        assertEquals(2, layout.getPageCount());
    }

    @Test
    public void pagingWorksAfterTheLayoutIsDetachedAndReattached() throws Exception {
        long now = Store.now();
        for (int i = 1; i <= 25; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("title", "今日视频" + i);
            v.addProperty("game_id", "102");
            v.addProperty("create_time", String.valueOf(now - i));
            server.store.add("videos", v);
        }
        ActivityTodayUpdate activity = start("102");
        ListView list = activity.findViewById(R.id.listView);
        AutoLoadRefreshLayout layout = (AutoLoadRefreshLayout) list.getParent();
        waitFor(list, 20);

        // The layout leaves the window and comes back, as a kept page view does.
        ViewGroup parent = (ViewGroup) layout.getParent();
        // The index is saved so the layout goes back into the same slot, and only detach and
        // reattach differ from the first test.
        int index = parent.indexOfChild(layout);
        parent.removeView(layout);
        parent.addView(layout, index);

        layout.onScroll(list, 15, 5, list.getAdapter().getCount());
        waitFor(list, 25);
        assertEquals(2, layout.getPageCount());
        assertEquals(25, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Leaving the window once more after the completed load must not fail.
        parent.removeView(layout);
        // This second detach and reattach comes after the load has finished, and the test passes
        // only if it throws nothing.
        parent.addView(layout, index);
    }

    @Test
    public void emptyResultShowsTheEmptyView() throws Exception {
        // The test seeds no videos for game 103.
        ActivityTodayUpdate activity = start("103");
        ListView list = activity.findViewById(R.id.listView);
        AutoLoadRefreshLayout layout = (AutoLoadRefreshLayout) list.getParent();
        TextView empty = null;
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && (empty == null || empty.getVisibility() != View.VISIBLE); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
            // tv_empty is looked up again on every round because it is found within the layout,
            // and the loop waits until it exists and is visible.
            empty = layout.findViewById(R.id.tv_empty);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.text_no_update), empty.getText().toString());
        // No data rows were added, and any remaining footer is subtracted.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
