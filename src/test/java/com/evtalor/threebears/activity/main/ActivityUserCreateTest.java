/*
 * Opens ActivityUserCreate for game 101 under Robolectric, against a local BackendServer reached
 * through the threebears.server property. It checks the header layout, then the play-list tab: its
 * texts, a banner that is laid out and opens the album page, and a list card that opens the same
 * page. It then switches to the short-video tab and checks its texts, and finally finishes the
 * screen through the toolbar. MineTesting.lastStarted is read before each click, so each check
 * after it concerns only that click.
 */
package com.evtalor.threebears.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.fragment.module.main.HomePagesTest;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J15: a game's player-made content: its players' play lists (to a list's page) and short videos. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserCreateTest {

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
    public void playListsAndShortVideosOfTheGame() throws Exception {
        // as the user_create jump opens it
        ActivityUserCreate create = Robolectric.buildActivity(ActivityUserCreate.class,
                new Intent().putExtra("game_id", "101")).setup().get();
        View page = create.findViewById(R.id.circle_page);
        // the bar and the tabs sit above the pages
        assertTrue(create.findViewById(R.id.pagerSlidingTab).getBottom() <= page.getTop());
        String lists = MineTesting.waitFor(() -> MineTesting.texts(page), "星海教学合集|");
        assertTrue(lists, lists.contains("全部||星海争霸|") && lists.contains("星海教学合集|星际玩家|视频数：2|"));

        // the jumpCenter banner shows above the lists and opens its target
        View banner = page.findViewById(R.id.banner_view);
        // A height above zero shows the banner was given content and laid out, not left collapsed.
        assertTrue(banner.getHeight() > 0);
        MineTesting.lastStarted();
        // Clicks the clickable view HomePagesTest.clickable finds for the banner, rather than the
        // banner view itself.
        HomePagesTest.clickable(banner).performClick();
        assertEquals(ActivityPlayAlbumInfo.class.getName(), MineTesting.lastStarted());

        RecyclerView grid = page.findViewById(R.id.recycler_view);
        // Opening a play list from the grid must lead to the same album page that the banner
        // opened.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ActivityPlayAlbumInfo.class.getName(), MineTesting.lastStarted());

        ((TabLayout) create.findViewById(R.id.pagerSlidingTab)).getTabAt(1).select();
        String videos = MineTesting.waitFor(() -> MineTesting.texts(page), "神级微操|");
        assertTrue(videos, videos.contains("熊猫观众|") && videos.contains("神级微操|"));
        // 一波五杀 must not appear among this game's short videos.
        assertFalse(videos, videos.contains("一波五杀"));
        // The toolbar's navigation button must finish the screen.
        MineTesting.tapNavigation(create.findViewById(R.id.toolbar));
        assertTrue(create.isFinishing());
    }
}
