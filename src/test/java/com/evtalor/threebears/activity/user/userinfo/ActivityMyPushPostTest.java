/*
 * Checks that "my posts", opened from the Mine tab, lists only the logged-in account's posts.
 * After login through MineTesting it selects tab 4, waits for the tv_push entry and clicks it, and
 * asserts which activity was requested. Robolectric doesn't launch started activities, so the test
 * builds ActivityMyPushPost itself. Its RecyclerView, found by a tree search, is awaited until it
 * holds two items. Their bound texts must include this account's two titles and exclude another
 * user's.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static com.evtalor.threebears.MineTesting.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J40: my posts, opened from the Mine tab, list what the logged-in user wrote. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyPushPostTest {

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

    @Test
    public void listsOnlyMyPosts() throws Exception {
        MainActivity main = MineTesting.login("13800000002");
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        // The tab's content is added after selection, so the test polls until tv_push exists
        // before clicking it.
        settleUntil(() -> main.findViewById(R.id.tv_push) != null);
        main.findViewById(R.id.tv_push).performClick();
        assertEquals(ActivityMyPushPost.class.getName(), MineTesting.lastStarted());

        ActivityMyPushPost posts = Robolectric.buildActivity(ActivityMyPushPost.class).setup().get();
        // The list's id isn't needed, because the search walks the whole decor view.
        RecyclerView list = findRecycler(posts.getWindow().getDecorView());
        // The adapter is null until the page sets it, so both conditions are checked in order.
        settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        StringBuilder texts = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds every position into a fresh holder instead of reading child views, because rows
        // off screen have no views.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.append(MineTesting.texts(holder.itemView));
        }
        // Both expected titles must appear, and on failure the collected texts are the message.
        assertTrue(texts.toString(), texts.toString().contains("城堡设计") && texts.toString().contains("天梯心得"));
        // This title belongs to another user's post, so finding it would mean the list isn't
        // filtered.
        assertFalse(texts.toString(), texts.toString().contains("求三兵营打法"));
    }

    /**
     * Pre-order depth-first search that returns the first RecyclerView found, or null when the
     * tree has none.
     */
    private static RecyclerView findRecycler(android.view.View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
