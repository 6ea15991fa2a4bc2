package com.evtalor.threebears.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.model.Comment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J34: the community tab lists categories, pinned and paged posts; a post opens with its comments. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabSocialTest {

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

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    @Test
    public void tabListsPostsAndAPostOpensWithItsComments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        settle();
        ViewGroup tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabSocial) {
                tab = (ViewGroup) f.getView();
            }
        }

        // hot categories (星海争霸, 英雄远征), the pinned post, then the other posts newest reply first
        ViewGroup types = tab.findViewById(R.id.type_layout);
        assertEquals(2, types.getChildCount());
        assertEquals("星海争霸", ((TextView) types.getChildAt(0).findViewById(R.id.rvalue)).getText().toString());
        ViewGroup pinned = tab.findViewById(R.id.parent_layout);
        assertEquals(1, pinned.getChildCount());
        assertEquals("求三兵营打法", ((TextView) pinned.getChildAt(0).findViewById(R.id.top_title)).getText().toString());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_time);
        assertEquals("城堡设计", first.getText().toString());

        // two comments on post 604, made for this test
        for (String text : new String[]{"第一条", "第二条"}) {
            JsonObject c = new JsonObject();
            c.addProperty("publish_id", "604");
            c.addProperty("type", "bbs");
            c.addProperty("uid", "1003");
            c.addProperty("nickname", "方块迷");
            c.addProperty("content", text);
            c.addProperty("create_time", "1713913700");
            server.store.add("publish_comments", c);
        }

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTheme.class.getName(), intent.getComponent().getClassName());
        assertEquals("604", intent.getStringExtra("id"));

        ActivityTheme theme = Robolectric.buildActivity(ActivityTheme.class, intent).setup().get();
        settle();
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) theme.findViewById(R.id.web_view)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("id=604"));
        // the page finished loading: the screen asks for the post and its comments
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        ListView comments = theme.findViewById(R.id.listView);
        assertEquals(1 + 2, comments.getAdapter().getCount());
        assertEquals("第二条", ((Comment) comments.getAdapter().getItem(1)).content);
        assertEquals("1", server.store.find("posts", "604").get("view_num").getAsString());
    }
}
