/*
 * Checks the favourites screen against the favourites seeded in a per-test BackendServer. It logs
 * in through the UserManager from ServiceLocator and opens ActivityFavorites, whose ViewPager
 * holds the video, post and play-list fragments, and checks how many entries each lists. It then
 * removes one video with a long press and all videos from the menu. After each step it compares
 * the adapter with the server's "collects" records. settle pumps the main looper and then waits on
 * MineTesting.awaitCalls, so every assertion sees the app's network replies already applied.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.fragment.module.user.FavoritesFragment;
import com.evtalor.threebears.fragment.module.user.FragmentFavoritePost;
import com.evtalor.threebears.fragment.module.user.UserPlayListFragment;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ActivityFavoritesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl reports it. The property must be
        // set before the app reads the server address.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps a later test from reaching this now stopped server.
        System.clearProperty("threebears.server");
    }

    /**
     * Idles the main looper 40 times with a 15 ms sleep in between, about 600 ms in all, so
     * replies from background threads can post back before awaitCalls runs.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        MineTesting.awaitCalls();
    }

    /**
     * Returns the view of the first fragment in the manager that is an instance of type. A missing
     * page fails the test with the fragment's simple name.
     */
    private static View page(ActivityFavorites activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static ListView list(ActivityFavorites activity, Class<? extends Fragment> type) {
        return page(activity, type).findViewById(R.id.listView);
    }

    /**
     * Counts the server's live "collects" records for user_id "1001" of the given type, such as
     * "video" or "bbs". Deletions made by the app therefore show up here.
     */
    private int collects(String type) {
        return server.store.where("collects", o -> "1001".equals(Store.str(o, "user_id"))
                && type.equals(Store.str(o, "type"))).size();
    }

    @Test
    public void favouritesListRemoveOneAndAll() throws Exception {
        // MainActivity is set up before the login, so the app's start-up has already run when
        // UserManager is taken from ServiceLocator.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        users.login("13800000001", "123456", null);
        settle();
        assertTrue(users.isLoggedIn());

        ActivityFavorites activity = Robolectric.buildActivity(ActivityFavorites.class).setup().get();
        settle();
        ListView videos = list(activity, FavoritesFragment.class);
        // The seeded data gives two videos, one post and one play list.
        assertEquals(2, videos.getAdapter().getCount());
        RecyclerView posts = page(activity, FragmentFavoritePost.class).findViewById(R.id.recycler_view);
        assertEquals(1, ((HeadFootRecyclerAdapter<?, ?>) posts.getAdapter()).getDataCount());
        ((ViewPager) activity.findViewById(R.id.activity_my_cache_vp)).setCurrentItem(2);
        settle();
        assertEquals(1, list(activity, UserPlayListFragment.class).getAdapter().getCount());

        // remove one video: long press, confirm
        ((ViewPager) activity.findViewById(R.id.activity_my_cache_vp)).setCurrentItem(0);
        settle();
        // The listener is called directly with a null view and position 0, which targets the first
        // video.
        videos.getOnItemLongClickListener().onItemLongClick(videos, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        settle();
        // Both the list and the server drop from 2 to 1.
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(1, collects("video"));

        // delete all videos from the menu
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        settle();
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals(0, collects("video"));
        // The single "bbs" favourite survives, so delete-all only touched videos.
        assertEquals(1, collects("bbs"));
    }
}
