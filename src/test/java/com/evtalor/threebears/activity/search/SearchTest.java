/*
 * Checks search against a per-test backend. The hot words fill the grid, and tapping the third
 * word starts ActivitySearchResult with that word, which shows only the matching videos. Blank
 * text sent through the menu's search item starts nothing and only shows a toast. The keyboard's
 * search action leaves the screen open.
 */
package com.evtalor.threebears.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** J17: search shows the hot words; a word gives video results; an empty word only warns. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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

    /**
     * This is a fixed wait rather than a condition: 40 rounds, each advancing the looper clock by
     * 20 ms and sleeping 15 ms, then MineTesting.awaitCalls. It is used where the test must prove
     * that nothing happened.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(15);
        }
        MineTesting.awaitCalls();
    }

    @Test
    public void hotWordGivesVideoResultsAndEmptyWordOnlyWarns() throws Exception {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        GridView grid = search.findViewById(R.id.gridView);
        // waitFor returns the grid's joined text once it contains "决赛|".
        String words = MineTesting.waitFor(() -> MineTesting.texts(grid), "决赛|");
        assertTrue(words, words.startsWith("星海争霸|英雄远征|决赛|"));

        // Position 2 is the third hot word, 决赛, which becomes the search_word extra.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivitySearchResult.class.getName(), intent.getComponent().getClassName());
        assertEquals("决赛", intent.getStringExtra("search_word"));
        ActivitySearchResult result = Robolectric.buildActivity(ActivitySearchResult.class, intent).setup().get();
        String videos = MineTesting.waitFor(() -> MineTesting.texts(result.getWindow().getDecorView()), "春季赛决赛第一局");
        // The result holds the final's video and leaves out the tutorial, so the word filters the
        // results.
        assertTrue(videos, videos.contains("春季赛决赛第一局") && !videos.contains("三兵营速攻教学"));

        ((EditText) search.findViewById(R.id.search_txt)).setText("   ");
        // The activity's own onCreateOptionsMenu fills a RoboMenu, and item 0 is its search
        // action.
        RoboMenu menu = new RoboMenu(search);
        search.onCreateOptionsMenu(menu);
        ((org.robolectric.fakes.RoboMenuItem) menu.getItem(0)).click();
        settle();
        // A null next intent means the blank search started no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.notice_search_context_can_not_be_empty), ShadowToast.getTextOfLatestToast());

        // The keyboard's own search key hands the listener no key event; the screen stays open.
        ((EditText) search.findViewById(R.id.search_txt)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(search.isFinishing());
    }
}
