/*
 * Checks MainActivity's tab bar and back handling against a BackendServer started for each test,
 * whose URL goes into the threebears.server property. shown returns the first fragment in the main
 * container that is not hidden, so when several tab fragments are added there it picks the visible
 * one.
 */
package com.evtalor.threebears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evtalor.threebears.fragment.FragmentTabGame;
import com.evtalor.threebears.fragment.FragmentTabMain;
import com.evtalor.threebears.fragment.FragmentTabMine;
import com.evtalor.threebears.fragment.FragmentTabSelf;
import com.evtalor.threebears.fragment.FragmentTabSocial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
     * Fifty 20 ms rounds of the main looper, then the wait for HTTP calls still running or queued.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    private static Fragment shown(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.activity_main_fragment && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void fiveTabsEachOpenTheirFragment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        String[] texts = {"首页", "社区", "游戏", "订阅", "我的"};
        Class<?>[] fragments = {FragmentTabMain.class, FragmentTabSocial.class, FragmentTabGame.class,
                FragmentTabSelf.class, FragmentTabMine.class};
        assertEquals(5, tabs.getTabCount());
        assertTrue(shown(activity) instanceof FragmentTabMain);
        // Going from 4 down to 0 makes every select a change of tab: the first leaves the initial
        // tab 0 and the last comes back to it, while selecting the current tab first would prove
        // nothing.
        for (int i = 4; i >= 0; i--) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Each tab's title is read from tv_title in its custom view and must match the array
            // in order.
            assertEquals(texts[i], ((TextView) tab.getCustomView().findViewById(R.id.tv_title)).getText().toString());
            tab.select();
            settle();
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The first back only arms the exit; the second, with no looper time advanced in between,
        // must finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        settle();
        assertTrue(activity.isFinishing());
    }
}
