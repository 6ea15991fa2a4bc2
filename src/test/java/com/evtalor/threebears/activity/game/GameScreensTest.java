/*
 * Walks from the main screen's games tab to a game's page and on to the video player under
 * Robolectric, against a local BackendServer whose URL goes into the threebears.server property.
 * settle advances the main looper in virtual time while real time also passes, so that both posted
 * UI work and background calls move forward. Views are found by visible text, and tap climbs from
 * that text to the nearest clickable ancestor. Started intents are read through the activity
 * shadow or MineTesting, and each next activity is built from the intent the previous screen
 * started.
 */
package com.evtalor.threebears.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.fragment.FragmentTabGame;
import com.evtalor.threebears.model.resp.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/** J14: the games tab lists the games; a game's page shows its menus and videos; a video plays. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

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
     * Runs 40 rounds of 20 ms virtual looper time plus a 15 ms real sleep: about 800 ms virtual
     * and 600 ms wall time. The calls are then awaited through MineTesting.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(15);
        }
        MineTesting.awaitCalls();
    }

    static View withText(View v, String text) {
        // The isShown check keeps text on pages that are not visible, such as other pager tabs,
        // from being found and tapped.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the clickable view around the shown text. */
    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull(text + " in " + MineTesting.texts(root), v);
        // The matched TextView usually has no listener of its own, so this climbs to the first
        // ancestor that has one. Some ancestor must have a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void gamesTabOpensGamePageWhoseMenusShowVideosThatPlay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(2).select();
        settle();
        View list = null;
        // The list stays null unless a FragmentTabGame exists; if there are several, the last one
        // wins.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabGame) {
                list = f.getView().findViewById(R.id.recycler_view);
            }
        }
        View games = list;
        String shown = MineTesting.waitFor(() -> MineTesting.texts(games), "英雄远征|");
        assertTrue(shown, shown.contains("星海争霸|") && shown.contains("英雄远征|"));
        // 精选 is a fixed game-page menu, and it must not appear as an entry in the games list.
        assertFalse("fixed menus are no games: " + shown, shown.contains("精选|"));
        tap(list, "星海争霸");
        MineTesting.settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGame.class.getName(), intent.getComponent().getClassName());
        // The started intent must carry game 101 as a serializable Game extra; the intent is then
        // reused to build the game page.
        assertEquals("101", ((Game) intent.getSerializableExtra("game")).id);

        ActivityGame game = Robolectric.buildActivity(ActivityGame.class, intent).setup().get();
        TabLayout tabs = game.findViewById(R.id.pagerSlidingTab);
        // The three menu tabs arrive from the server, so the test waits for them before checking
        // titles.
        MineTesting.settleUntil(() -> tabs.getTabCount() == 3);
        assertEquals(3, tabs.getTabCount());
        assertEquals("最新", tabs.getTabAt(0).getText().toString());
        View page = game.findViewById(R.id.pager_game);
        // 最新: the game's videos, anchors above them
        String latest = MineTesting.waitFor(() -> MineTesting.texts(page), "小熊解说|");
        assertTrue(latest, latest.contains("小熊解说|"));
        // Scrolls past the anchor rows at the top so that the video rows below get bound and show
        // their titles.
        page.findViewById(R.id.recycler_view).scrollBy(0, 2000);
        latest = MineTesting.waitFor(() -> MineTesting.texts(page), "星海争霸：天梯第一视角|");
        assertTrue(latest, latest.contains("星海争霸：天梯第一视角|") && !latest.contains("英雄远征"));
        // 精选 (type 4): the videos picked into that menu only
        tabs.getTabAt(1).select();
        String picks = MineTesting.waitFor(() -> MineTesting.texts(page), "春季赛决赛第一局|");
        assertTrue(picks, picks.contains("春季赛决赛第一局|"));
        // Read once before the tap, so the check after it concerns only what the tap started.
        MineTesting.lastStarted();
        tap(page, "春季赛决赛第一局");
        settle();
        assertEquals(ActivityVideoPlay.class.getName(), MineTesting.lastStarted());
        // The toolbar's navigation button must finish the game page.
        MineTesting.tapNavigation(game.findViewById(R.id.game_toolbar));
        assertTrue(game.isFinishing());
    }
}
