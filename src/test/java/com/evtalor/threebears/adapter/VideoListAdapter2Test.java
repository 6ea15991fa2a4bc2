/*
 * Seeds one video for game 102 into the backend store, opens the today's-updates list for that
 * game, and checks the first row's bound fields and where its two taps lead. The title is stored
 * with escaped non-ASCII characters and must be shown decoded. lottery_status "1" must show the
 * present icon, and is_download "0" must leave the download control disabled.
 */
package com.evtalor.threebears.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.game.ActivityTodayUpdate;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** A video row of a list screen (today's updates): its fields as shown, and where its taps lead. */
@RunWith(RobolectricTestRunner.class)
public class VideoListAdapter2Test {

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
    public void rowShowsTheVideoAndOpensPlayerAndAnchor() throws Exception {
        JsonObject v = new JsonObject();
        // A title sent in the app's submit form: non-ASCII as \\u escapes.
        v.addProperty("title", "\\u4eca\\u65e5\\u4e0a\\u5206 vlog");
        v.addProperty("game_id", "102");
        v.addProperty("game_title", "英雄远征");
        v.addProperty("anchor_id", "203");
        v.addProperty("anchor_name", "远征老王");
        v.addProperty("duration", "08:12");
        v.addProperty("publish_time", "2024-04-24 07:06");
        v.addProperty("lottery_status", "1");
        v.addProperty("is_download", "0");
        // create_time is the store's current time as a string, like the other fields, which are
        // also strings.
        v.addProperty("create_time", String.valueOf(Store.now()));
        // add returns the stored object with its assigned id, and the player intent must later
        // carry that id as video_id.
        String id = Store.str(server.store.add("videos", v), "id");

        Intent intent = new Intent().putExtra(ActivityTodayUpdate.PUTKEY_GAMEID, "102");
        ActivityTodayUpdate activity = Robolectric.buildActivity(ActivityTodayUpdate.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Polls for up to 30 seconds, idling the main looper every 15 ms, until the adapter has at
        // least one row besides footers. The list's adapter counts footer views in getCount, so
        // they are subtracted.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && list.getAdapter().getCount() - list.getFooterViewsCount() < 1; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        // Builds row 0 straight from the adapter with no view to recycle, so its bound views can
        // be read without any layout pass.
        View row = list.getAdapter().getView(0, null, list);

        // The escaped title is shown decoded, with the ASCII part unchanged.
        assertEquals("今日上分 vlog", text(row, R.id.title));
        assertEquals("英雄远征", text(row, R.id.tv_game_name));
        assertEquals("08:12", text(row, R.id.tv_game_time));
        assertEquals("远征老王", text(row, R.id.tv_anchor_name));
        assertEquals("2024-04-24 07:06", text(row, R.id.tv_last_time));
        // The present icon is visible because lottery_status is "1".
        assertEquals(View.VISIBLE, row.findViewById(R.id.present_icon).getVisibility());
        // The download control is disabled because is_download is "0".
        assertFalse(row.findViewById(R.id.down).isEnabled());

        // A tap on the row body starts the player with the stored video's id.
        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlay.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("video_id"));

        // A tap on the anchor name starts the anchor zone with anchor_id instead of opening the
        // player.
        row.findViewById(R.id.tv_anchor_name).performClick();
        Intent anchor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAnchorZone.class.getName(), anchor.getComponent().getClassName());
        assertEquals("203", anchor.getStringExtra("anchor_id"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
