/*
 * Tests red bags in circle 302: sending one from ActivityRedBag, and grabbing seeded bags from the
 * circle feed. It reuses login, settle and allFeed from ActivityCircleTest and runs its own
 * per-test server. The sending tests compare the user's paw balance and the number of dynamics and
 * red_packets before and after. The grab test writes its bags straight into the store with bag(),
 * then opens the feed and taps rows with tap(), which lays the list out first so the rows exist.
 */
package com.evtalor.threebears.activity.circle;

import static com.evtalor.threebears.activity.circle.ActivityCircleTest.allFeed;
import static com.evtalor.threebears.activity.circle.ActivityCircleTest.login;
import static com.evtalor.threebears.activity.circle.ActivityCircleTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** J37: sending a red bag is checked against the user's wolf skins; grabbing follows the server's rules. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRedBagTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so skins grabbed or spent in one test cannot affect
        // another.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** A red bag of user 1002 in circle 302, as a type 43 dynamic posted at time. */
    private void bag(long parts, long skins, long partsLeft, long time, long end) {
        // Every value is stored as a string. For example, bag(3, 5, 3, ...) stores num "3",
        // total_price "5", surplus "5" and surplus_num "3".
        JsonObject bag = new JsonObject();
        bag.addProperty("uid", "1002");
        bag.addProperty("nickname", "星际玩家");
        bag.addProperty("remark", "恭喜发财");
        bag.addProperty("num", String.valueOf(parts));
        bag.addProperty("total_price", String.valueOf(skins));
        // A bag is either untouched, with surplus equal to the total, or empty, with surplus 0. No
        // partly grabbed bag can be seeded.
        bag.addProperty("surplus", String.valueOf(partsLeft == 0 ? 0 : skins));
        bag.addProperty("surplus_num", String.valueOf(partsLeft));
        bag.addProperty("end_time", String.valueOf(end));
        bag.add("gets", new JsonArray());
        // The store must assign an id into this same object when it is added; the join_id line
        // below reads it back.
        server.store.add("red_packets", bag);
        JsonObject d = new JsonObject();
        d.addProperty("type", "43");
        d.addProperty("uid", "1002");
        d.addProperty("nickname", "星际玩家");
        d.addProperty("cate_id", "302");
        d.addProperty("content", "恭喜发财");
        // join_id ties the feed dynamic to its red_packets record, which is how tapping the row
        // reaches the bag.
        d.addProperty("join_id", bag.get("id").getAsString());
        d.addProperty("create_time", String.valueOf(time));
        server.store.add("dynamics", d);
    }

    @Test
    public void sendingIsRefusedWithoutEnoughWolfSkins() throws Exception {
        login();
        // Counted before the activity opens, so a refused send must leave the number of dynamics
        // unchanged.
        int before = server.store.all("dynamics").size();
        ActivityRedBag activity = Robolectric.buildActivity(ActivityRedBag.class, new Intent()
                .putExtra("circleId", "302").putExtra("type", "1")).setup().get();
        settle();
        // the labelled skins field sits with the bag count, above the rest, 发送 and the total
        assertEquals("狼皮", ((TextView) activity.findViewById(R.id.wolf_txt)).getText().toString());
        // Vertical order is compared through view bounds: the skins field sits above the rest
        // line, the rest line above the total, and the total above the send button.
        assertTrue(activity.findViewById(R.id.wolf_nums).getBottom() <= activity.findViewById(R.id.rest_wolf).getTop());
        assertTrue(activity.findViewById(R.id.rest_wolf).getBottom() <= activity.findViewById(R.id.total_wolf).getTop()
                && activity.findViewById(R.id.total_wolf).getBottom() <= activity.findViewById(R.id.send_rb).getTop());
        ((EditText) activity.findViewById(R.id.edit_nums)).setText("2");
        ((EditText) activity.findViewById(R.id.wolf_nums)).setText("5");
        activity.findViewById(R.id.send_rb).performClick();
        settle();
        // Two bags of 5 skins are refused because user 1001 holds 0, as the paw check below
        // confirms.
        assertEquals("狼皮余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.evtalor.threebears.view.RedBagSentDialog);
        assertEquals(before, server.store.all("dynamics").size());
        // The balance is still "0", so no skins were taken by the refused send.
        assertEquals("0", server.store.user("1001").get("paw").getAsString());
        // more bags than skins: the notice tells why nothing is sent
        ((EditText) activity.findViewById(R.id.edit_nums)).setText("7");
        TextView notice = activity.findViewById(R.id.notice);
        // Visibility and text are joined so that one assertion checks both. View.VISIBLE is 0, so
        // the expected string starts with "0". The notice reacts to the typed text, with no click:
        // 7 bags against 5 skins.
        assertEquals(View.VISIBLE + "红包个数不能多于狼皮数", notice.getVisibility() + notice.getText().toString());
    }

    @Test
    public void sendingConfirmsTheTotalThenPostsTheBag() throws Exception {
        // Logs in another account, whose store record is 1004 and holds 200 skins.
        com.evtalor.threebears.MineTesting.login("13800000004");
        ActivityRedBag activity = Robolectric.buildActivity(ActivityRedBag.class, new Intent()
                .putExtra("circleId", "302").putExtra("type", "1")).setup().get();
        settle();
        // both number fields take digits only: typing "3个" keeps the 3
        EditText count = activity.findViewById(R.id.edit_nums), skins = activity.findViewById(R.id.wolf_nums);
        count.getText().append("3个");
        skins.getText().append("3个");
        // Each field keeps only the digit: "3个" becomes "3" in both.
        assertEquals("3|3", count.getText() + "|" + skins.getText());
        ((EditText) activity.findViewById(R.id.edit_nums)).setText("2");
        ((EditText) activity.findViewById(R.id.wolf_nums)).setText("20");
        activity.findViewById(R.id.send_rb).performClick();
        settle();
        // The confirmation dialog shows the amount to send and the balance as it stands before the
        // send.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("总计：20个", ((TextView) dialog.findViewById(R.id.total)).getText().toString());
        // The rest shown is the balance before sending. After confirming, the store holds 200 - 20
        // = 180.
        assertEquals("剩余狼皮：200个", ((TextView) dialog.findViewById(R.id.rest)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        settle();
        assertEquals("180", server.store.user("1004").get("paw").getAsString());
        // The newest red_packets record is the last in the list, and it carries the 20 skins just
        // sent.
        assertEquals("20", server.store.all("red_packets").get(server.store.all("red_packets").size() - 1)
                .get("total_price").getAsString());
    }

    @Test
    public void grabOnceThenAlreadyGotThenGoneAndExpired() throws Exception {
        // Three bags are posted in descending create_time, so the feed shows them at positions 0,
        // 1 and 2 in the order they are seeded here.
        long now = Store.now();
        // Open bag: 3 parts sharing 5 skins, ending an hour after now.
        bag(3, 5, 3, now, now + 3600);
        // Already emptied: surplus_num 0 and surplus 0, though not yet ended.
        bag(1, 2, 0, now - 10, now + 3600);
        // Posted 90000 before now and ended 3600 before now; the tap at position 2 expects the
        // over-24-hours message for it.
        bag(2, 2, 2, now - 90000, now - 3600);
        login();
        ActivityCircle circle = Robolectric.buildActivity(ActivityCircle.class,
                new Intent().putExtra("id", "302")).setup().get();
        settle();
        RecyclerView feed = allFeed(circle);

        // 2000: the dialog offers the grab; grabbing moves skins to the user and opens the result
        tap(feed, 0);
        // getLatestDialog is read right after tap(), which has already settled, so it is the
        // dialog this tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.get_rb).getVisibility());
        dialog.findViewById(R.id.get_rb).performClick();
        settle();
        // This started intent is kept and used at the end to build the result screen.
        Intent result = shadowOf(circle).getNextStartedActivity();
        assertEquals(ActivityRedBagResult.class.getName(), result.getComponent().getClassName());
        long got = Long.parseLong(server.store.user("1001").get("paw").getAsString());
        // User 1001 starts at 0 skins, so the balance equals the grabbed part. If 5 skins are
        // split into 3 parts of at least 1 each, no part can exceed 5 - 2 = 3.
        assertEquals(true, got >= 1 && got <= 3);
        // Record "1" is the first bag seeded, and one of its 3 parts is now gone.
        assertEquals("2", server.store.find("red_packets", "1").get("surplus_num").getAsString());

        // 4218: a second grab of the same bag goes straight to the result
        tap(feed, 0);
        assertEquals(ActivityRedBagResult.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());

        // 4217: none left
        tap(feed, 1);
        // The emptied bag opens a dialog that shows lucky_gone and hides get_rb.
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lucky_gone).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.get_rb).getVisibility());

        // 4219: older than 24 hours
        tap(feed, 2);
        // Read from the dialog found after the previous tap; the variable is not reassigned for
        // this row.
        assertEquals("红包已超过24小时，无法领取", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.get_rb).getVisibility());
        // Tapping the expired bag leaves the balance at what the first grab gave.
        assertEquals(got, Long.parseLong(server.store.user("1001").get("paw").getAsString()));

        // the result screen shows what the user got
        ActivityRedBagResult shown = Robolectric.buildActivity(ActivityRedBagResult.class, result).setup().get();
        settle();
        // The result screen shows the amount grabbed as plain digits, matching the store balance.
        assertEquals(String.valueOf(got), ((TextView) shown.findViewById(R.id.wolves)).getText().toString());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the list is
     * scrolled and then measured and laid out at an exact 320 by 4000 before the row's parent view
     * is clicked.
     */
    private static void tap(RecyclerView feed, int position) throws InterruptedException {
        // the circle's header leaves the feed no height on the small test screen: give it room
        feed.scrollToPosition(position);
        feed.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 320, 4000);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.parent).performClick();
        settle();
    }
}
