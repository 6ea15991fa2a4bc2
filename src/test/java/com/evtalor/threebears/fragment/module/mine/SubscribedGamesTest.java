/*
 * Drives the main screen's subscriptions tab under Robolectric against a local BackendServer. It
 * checks that a logged-out user gets login prompts, and that following a game's category puts its
 * videos on the updates page until the category is unfollowed. Each test starts a fresh server and
 * points the app at it through the threebears.server system property before any activity is built.
 * The page helper selects the tab and the pager position and returns the matching child page's
 * view. The row helper picks a list child by its collected texts. Both rely on MineTesting.settle
 * to run pending main-thread work between steps.
 */
package com.evtalor.threebears.fragment.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.fragment.FragmentTabSelf;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import backend.BackendServer;

/** J27: the subscriptions tab's updates and game pages: login gate, following and unfollowing a game's category. */
@RunWith(RobolectricTestRunner.class)
public class SubscribedGamesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started and the property set before each test builds its activity, so the
        // app's requests go to this test's own server.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Settling before logout lets the screen's last requests finish; settling after lets the
        // logout itself complete, so the next test starts logged out.
        MineTesting.settle();
        ServiceLocator.getInstance().getSystem(UserManager.class).logout(null);
        MineTesting.settle();
        // The server is stopped and the property cleared so the next setUp starts from nothing.
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** Opens the subscriptions tab and shows its page at position (0 updates, 2 games); returns the page's view. */
    private static View page(MainActivity main, int position, Class<?> type) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
        // Settling after the tab switch lets FragmentTabSelf attach and create its view; without
        // it, getView below could still be null.
        MineTesting.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabSelf) {
                ((ViewPager) f.getView().findViewById(R.id.pager_self)).setCurrentItem(position);
                MineTesting.settle();
                // The pager's pages are children of FragmentTabSelf, so the page of the wanted
                // type is looked up in its child fragment manager rather than the activity's.
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(p)) {
                        // The first child of the type is returned; a page whose view is not
                        // created yet gives null here.
                        return p.getView();
                    }
                }
            }
        }
        // Reached when no FragmentTabSelf is attached or its pager holds no page of that type.
        throw new AssertionError("no page " + type);
    }

    /** The list row whose texts contain text. */
    private static View row(ListView list, String text) {
        // Only children that are currently laid out are searched, so a row scrolled off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MineTesting.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message carries every text of the list, to show what was on screen instead.
        throw new AssertionError("no row " + text + " in " + MineTesting.texts(list));
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        // Built with no login, so both pages must show their login images.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View updates = page(main, 0, MineVideoFragment.class);
        assertEquals(View.VISIBLE, updates.findViewById(R.id.refresh_self_login_img).getVisibility());
        View games = page(main, 2, GameSelfFragment.class);
        View login = games.findViewById(R.id.game_self_login_img);
        assertEquals(View.VISIBLE, login.getVisibility());
        // The result of this first call is dropped, so the value compared after the click comes
        // only from the click.
        MineTesting.lastStarted();
        login.performClick();
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
    }

    @Test
    public void followedGameShowsItsUpdatesUntilUnfollowed() throws Exception {
        // Logs in the first seeded account and returns its MainActivity.
        MainActivity main = MineTesting.login("13800000001");
        View games = page(main, 2, GameSelfFragment.class);
        // The recommend header is shown while nothing is followed; the test checks that it comes
        // back after unfollowing.
        MineTesting.settleUntil(() -> games.findViewById(R.id.head_game_self_recommend).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, games.findViewById(R.id.head_game_self_recommend).getVisibility());
        ListView list = games.findViewById(R.id.list_game_self);
        // The state text on the category's row follows it; the wait ends once any row shows the
        // followed label, and the next line checks it is this row.
        row(list, "星海争霸-最新|").findViewById(R.id.state_self_txt).performClick();
        MineTesting.settleUntil(() -> MineTesting.texts(list).contains("已订阅|"));
        assertTrue(MineTesting.texts(row(list, "星海争霸-最新|")).contains("已订阅|"));

        View updates = page(main, 0, MineVideoFragment.class);
        MineTesting.settleUntil(() -> MineTesting.texts(updates).contains("星海争霸：三兵营速攻教学|"));
        String shown = MineTesting.texts(updates);
        // The category header and two of its videos must appear on the updates page.
        assertTrue(shown, shown.contains("星海争霸|") && shown.contains("星海争霸：三兵营速攻教学|")
                && shown.contains("星海争霸：天梯第一视角|"));
        // One other video of the same category and another game's content must stay off the page.
        assertFalse(shown, shown.contains("星海争霸：后期运营思路|") || shown.contains("英雄远征"));

        // Pulling the game page down lists the followed category with its newest video.
        page(main, 2, GameSelfFragment.class);
        // The games view found earlier is reused; reselecting the page only brings it back to the
        // front.
        SwipeRefreshLayout refresh = games.findViewById(R.id.refresh_game_self);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no public
        // getter, so it is read by reflection and called as a pull-down would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The my header replaces the recommend header once the refreshed list holds followed
        // categories.
        MineTesting.settleUntil(() -> games.findViewById(R.id.head_game_self_my).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, games.findViewById(R.id.head_game_self_my).getVisibility());
        View followed = row(list, "星海争霸：三兵营速攻教学|");
        // Only the one followed category is listed.
        assertEquals(1, list.getCount());
        // The subscribe control on a followed row unfollows it, and the page falls back to the
        // recommend list.
        followed.findViewById(R.id.game_self_subscribe).performClick();
        MineTesting.settleUntil(() -> games.findViewById(R.id.head_game_self_recommend).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, games.findViewById(R.id.head_game_self_recommend).getVisibility());
        assertNotNull(row(list, "星海争霸-最新|"));

        View reloaded = page(main, 0, MineVideoFragment.class);
        // The updates page is fetched again and must drop the unfollowed category's video.
        MineTesting.settleUntil(() -> !MineTesting.texts(reloaded).contains("星海争霸：三兵营速攻教学|"));
        shown = MineTesting.texts(reloaded);
        assertFalse(shown, shown.contains("星海争霸：三兵营速攻教学|"));
    }
}
