/*
 * Tests the message centre and the customer-service chat against a local BackendServer set through
 * the "threebears.server" property. One test reaches ActivityMyMsg from the Mine tab and checks
 * its row order. Another checks that a reused activity-centre row drops the ended look. A third
 * checks that subscribing to an anchor adds a 订阅更新 row listing that anchor's videos. The chat
 * tests check that a logged-out user is sent to login, and that sent text is stored escaped and
 * shown decoded, in the sent row and in the history of a new chat screen.
 */
package com.evtalor.threebears.activity.message;

import static com.evtalor.threebears.MineTesting.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerMyCookie;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.model.Action;
import com.evtalor.threebears.system.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import backend.Store;

/** J41: the message centre rows and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

    /**
     * Started before each test and stopped in tearDown, so the added action and chat messages stay
     * within one test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Set before any screen is built, so every request goes to this server.
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    @Test
    public void messageCentreShowsRowsInOrderFromTheMineTab() throws Exception {
        MainActivity main = MineTesting.login("13800000001");
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        MineTesting.settle();
        main.findViewById(R.id.iv_msg).performClick();
        assertEquals(ActivityMyMsg.class.getName(), MineTesting.lastStarted());
        ActivityMyMsg msg = Robolectric.buildActivity(ActivityMyMsg.class).setup().get();
        LinearLayout rows = msg.findViewById(R.id.linear_msg);
        // The four fixed rows must all be added before their texts are read.
        settleUntil(() -> rows.getChildCount() == 4);
        String all = MineTesting.texts(rows);
        // Every name is present, so each indexOf is at least 0 and the chain checks the order
        // 活动中心, 互动消息, 系统公告, 在线客服.
        assertTrue(all, all.indexOf("活动中心") < all.indexOf("互动消息")
                && all.indexOf("互动消息") < all.indexOf("系统公告") && all.indexOf("系统公告") < all.indexOf("在线客服"));
        assertTrue(all, all.contains("五一活动说明"));
    }

    /** An activity-centre row that showed an ended activity, reused for an upcoming one, loses the ended look. */
    @Test
    public void activityCentreRowReusedForAnUpcomingActivityLosesTheEndedLook() throws Exception {
        // An activity with status "3", the status the checks below treat as ended.
        JsonObject ended = new JsonObject();
        ended.addProperty("title", "冬季赛竞猜");
        ended.addProperty("status", "3");
        ended.addProperty("detail", "已结束");
        ended.addProperty("create_time", "1700000000");
        server.store.add("actions", ended);
        ActivityExplorerMyCookie centre = Robolectric.buildActivity(ActivityExplorerMyCookie.class).setup().get();
        ListView list = centre.findViewById(R.id.listView);
        // Headers and footers are subtracted, so this waits for exactly three Action rows.
        settleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        int endedAt = -1, upcomingAt = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Action) {
                String status = ((Action) item).status;
                // endedAt keeps the last row with status "3"; upcomingAt keeps only the first row
                // with status "1", since later ones fail the upcomingAt < 0 test.
                endedAt = "3".equals(status) ? i : endedAt;
                upcomingAt = "1".equals(status) && upcomingAt < 0 ? i : upcomingAt;
            }
        }
        // A fresh row for the ended activity shows bg_face.
        View row = list.getAdapter().getView(endedAt, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bg_face).getVisibility());
        // Passing the ended row as the convertView makes the adapter reuse it, so it must reset
        // bg_face and the title colour itself.
        View reused = list.getAdapter().getView(upcomingAt, row, list);
        assertEquals(View.GONE, reused.findViewById(R.id.bg_face).getVisibility());
        TextView title = reused.findViewById(R.id.title_name);
        // The reused title must go back to the default text colour.
        assertEquals(centre.getResources().getColor(R.color.text_color_default), title.getCurrentTextColor());
    }

    /** The 订阅更新 row appears once the user subscribes to an anchor and lists the anchor's videos, newest first. */
    @Test
    public void subscriptionUpdatesListTheSubscribedAnchorsVideos() throws Exception {
        MineTesting.login("13800000001");
        android.content.Intent toZone = new android.content.Intent().putExtra("anchor_id", "201");
        com.evtalor.threebears.activity.anchor.ActivityAnchorZone zone = Robolectric.buildActivity(
                com.evtalor.threebears.activity.anchor.ActivityAnchorZone.class, toZone).setup().get();
        MineTesting.settle();
        android.widget.TextView count = zone.findViewById(R.id.anchor_play_num);
        zone.findViewById(R.id.focus).performClick();
        // Subscribing raises the anchor's count from 1200 to 1201; the wait ends once the text
        // shows it.
        settleUntil(() -> "订阅数：1201".contentEquals(count.getText()));

        ActivityMyMsg msg = Robolectric.buildActivity(ActivityMyMsg.class).setup().get();
        LinearLayout rows = msg.findViewById(R.id.linear_msg);
        // The subscription adds a fifth row after the four fixed ones.
        settleUntil(() -> rows.getChildCount() == 5);
        View update = rows.getChildAt(4);
        String row = MineTesting.texts(update);
        assertTrue(row, row.startsWith("订阅更新|") && row.contains("|星海争霸：三兵营速攻教学|+3|")
                && row.contains("2024-04-24 07:06")); // the list's time, in the data's zone
        // Called once with its result dropped, so the next call reads the start that the row click
        // causes.
        MineTesting.lastStarted();
        update.performClick();
        assertEquals(ActivityOrderUpdate.class.getName(), MineTesting.lastStarted());
        ActivityOrderUpdate updates = Robolectric.buildActivity(ActivityOrderUpdate.class).setup().get();
        ListView list = updates.findViewById(R.id.listView);
        // Three videos of the subscribed anchor, with the newest first.
        settleUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(MineTesting.texts(list), MineTesting.texts(list).startsWith("星海争霸：三兵营速攻教学|"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void chatNeedsLogin() throws Exception {
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null; // logged out
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class).setup().get();
        // Without a user the chat finishes at once and starts the login screen.
        assertTrue(chat.isFinishing());
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
    }

    /** Rule: the text goes to the server encoded as ToastUtils.encodeText does and shows decoded. */
    @Test
    public void sentMessageIsEncodedOnTheServerAndShownDecoded() throws Exception {
        MineTesting.login("13800000001");
        // Chinese text plus one emoji written as a UTF-16 surrogate pair.
        String text = "你好客服\uD83D\uDE00";
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class).setup().get();
        MineTesting.settle();
        ((EditText) chat.findViewById(R.id.message_content_edittext)).setText(text);
        chat.findViewById(R.id.message_content_button).performClick();
        ListView list = chat.findViewById(R.id.listView);
        settleUntil(() -> list.getAdapter().getCount() == 1);
        // The store is read under its lock while the server may still be writing to it.
        synchronized (server.store) {
            List<com.google.gson.JsonObject> sent = server.store.all("service_messages");
            assertEquals(1, sent.size());
            assertEquals("你好客服\\ud83d\\ude00", Store.str(sent.get(0), "content"));
        }
        View row = list.getAdapter().getView(0, null, list);
        // The row built from the sent message shows the original emoji, not the escaped form.
        assertEquals(text, ((android.widget.TextView) row.findViewById(R.id.content_right)).getText().toString());

        // A second chat screen loads the history from the server and must decode it the same way.
        ActivityChat again = Robolectric.buildActivity(ActivityChat.class).setup().get();
        ListView history = again.findViewById(R.id.listView);
        settleUntil(() -> history.getAdapter().getCount() == 1);
        View old = history.getAdapter().getView(0, null, history);
        assertEquals(text, ((android.widget.TextView) old.findViewById(R.id.content_right)).getText().toString());
    }
}
