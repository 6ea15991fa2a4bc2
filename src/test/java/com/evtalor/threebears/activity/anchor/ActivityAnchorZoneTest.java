/*
 * Robolectric tests for an anchor's zone, reached the way a user reaches it. They open the anchor
 * list, tap 小熊解说's zone link, and build the intent that the tap started. Each tab of the zone is a
 * fragment. page collects the texts of the fragment of a given class, and shows polls that until a
 * text appears, using settle from ActivityAnchorSetTest. The tests cover the recommend, video and
 * album tabs, the message board's login check with posting, replying and deleting, and toggling a
 * subscription. After each action they check the backend store directly.
 */
package com.evtalor.threebears.activity.anchor;

import static com.evtalor.threebears.activity.anchor.ActivityAnchorSetTest.openFirstGame;
import static com.evtalor.threebears.activity.anchor.ActivityAnchorSetTest.row;
import static com.evtalor.threebears.activity.anchor.ActivityAnchorSetTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.fragment.module.anchor.AnchorAlbumFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorMessageFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorRecommendFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorVideoFragment;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

/** J28: an anchor's zone, opened from a game's anchor list: videos, categories, albums, message board. */
@RunWith(RobolectricTestRunner.class)
// A tall screen: the zone's header (avatar, tabs, counts) leaves the pages no rows on the default one.
@Config(qualifiers = "h2000dp")
public class ActivityAnchorZoneTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // A short run of the looper lets pending replies land before the user is cleared and the
        // server stops.
        settle(() -> false, 300);
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** Taps 小熊解说's zone link in the anchor list and opens the zone it starts. */
    private static ActivityAnchorZone openZone() throws InterruptedException {
        ActivityAnchorSet set = Robolectric.buildActivity(ActivityAnchorSet.class).setup().get();
        ListView list = openFirstGame(set);
        // The zone link must have a click listener, because performClick returns false without
        // one.
        assertTrue(row(list, "小熊解说").findViewById(R.id.zone).performClick());
        Intent intent = shadowOf(set).getNextStartedActivity();
        // The zone is built from the exact intent the list started, so its extras are the ones the
        // list row supplies.
        assertEquals(ActivityAnchorZone.class.getName(), intent.getComponent().getClassName());
        ActivityAnchorZone zone = Robolectric.buildActivity(ActivityAnchorZone.class, intent).setup().get();
        // The anchor's header has loaded once the anchor_name view shows 小熊解说.
        assertTrue("anchor info", settle(() -> MineTesting.texts(zone.findViewById(R.id.anchor_name))
                .contains("小熊解说|"), 30_000));
        return zone;
    }

    /** The texts of the zone's tab of the given fragment class. */
    private static String page(ActivityAnchorZone zone, Class<?> tab) {
        // The first fragment of the class that already has a view is used. The method returns ""
        // when none exists, so contains checks keep failing until the tab has been created.
        for (android.support.v4.app.Fragment f : zone.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return MineTesting.texts(f.getView());
            }
        }
        return "";
    }

    /** Waits until the tab shows the text, and returns what it shows. */
    private static String shows(ActivityAnchorZone zone, Class<?> tab, String text) throws InterruptedException {
        // On timeout, the failure message is whatever the tab shows at that moment.
        assertTrue(page(zone, tab), settle(() -> page(zone, tab).contains(text), 30_000));
        return page(zone, tab);
    }

    @Test
    public void zoneShowsTheAnchorsVideosCategoriesAndAlbums() throws Exception {
        ActivityAnchorZone zone = openZone();
        // recommend tab: the anchor's newest videos first, no one else's
        String shown = shows(zone, AnchorRecommendFragment.class, "星海争霸：后期运营思路|");
        // The recommend tab must list 三兵营速攻教学 before 后期运营思路, and nothing from 春季赛.
        assertTrue(shown, shown.indexOf("三兵营速攻教学") < shown.indexOf("后期运营思路") && !shown.contains("春季赛"));

        // video tab: "all" and the categories of the anchor's videos, then one category's videos
        ((RadioButton) zone.findViewById(R.id.anchor_video)).setChecked(true);
        shows(zone, AnchorVideoFragment.class, "全部|最新|精选|");
        shows(zone, AnchorVideoFragment.class, "星海争霸：三兵营速攻教学|");
        ViewGroup tabs = zone.findViewById(R.id.anchor_paly_type);
        // This taps the third entry of the category bar. Its listener must be set for the
        // assertion to pass.
        assertTrue(tabs.getChildAt(2).performClick());
        // the grid laid out again before the reply fires a load-more; the category's first page still replaces the grid
        AbsListView grid = zone.findViewById(R.id.player_about_gv);
        ((AbsListView.OnScrollListener) grid.getParent()).onScroll(grid, 0, grid.getChildCount(), grid.getCount());
        // The old video vanishing shows that the category's first page replaced the grid rather
        // than being appended to it.
        assertTrue(settle(() -> !page(zone, AnchorVideoFragment.class).contains("三兵营速攻教学"), 30_000));
        shown = shows(zone, AnchorVideoFragment.class, "星海争霸：后期运营思路|");
        assertTrue(shown, !shown.contains("天梯第一视角"));

        // album tab: the anchor's album with its video count
        ((RadioButton) zone.findViewById(R.id.play_list)).setChecked(true);
        // The album row shows its title and its video count, 2.
        shows(zone, AnchorAlbumFragment.class, "天梯实战合集|共2个视频|");
    }

    @Test
    public void messageBoardNeedsALoginThenPostsRepliesAndDeletes() throws Exception {
        ActivityAnchorZone zone = openZone();
        ((RadioButton) zone.findViewById(R.id.anchor_msg)).setChecked(true);
        shows(zone, AnchorMessageFragment.class, "解说太棒了|");
        EditText input = zone.findViewById(R.id.fragment_play_page_comment_et_msg);
        View send = zone.findViewById(R.id.fragment_play_page_comment_btn_send);

        // logged out: sending opens the login screen and posts nothing
        input.setText("主播好");
        MineTesting.lastStarted();
        assertTrue(send.performClick());
        // Runs the looper for 300 ms so that a post, if one had been sent, would have reached the
        // server before the count below.
        settle(() -> false, 300);
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
        // Only the one message the backend starts with is stored, so the logged-out send posted
        // nothing.
        assertEquals(1, server.store.all("anchor_messages").size());

        // logged in: the message is posted and shows on the board
        MineTesting.login("13800000001");
        input.setText("主播好");
        assertTrue(send.performClick());
        // The new message is shown under the logged-in user's name 熊猫观众.
        assertTrue(shows(zone, AnchorMessageFragment.class, "主播好|").contains("熊猫观众|"));
        // The new message is stored with id "2" under anchor "201", which is the anchor behind the
        // tapped zone link.
        assertEquals("201", Store.str(server.store.find("anchor_messages", "2"), "anchor_id"));

        // a long press on another user's message offers reply; the reply shows addressed to them
        ListView board = null;
        // Searches the fragments for the board's list. If no message fragment exists, board stays
        // null and longPress fails.
        for (android.support.v4.app.Fragment f : zone.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnchorMessageFragment) {
                board = f.getView().findViewById(R.id.listView);
            }
        }
        TextView option = longPress(board, "解说太棒了");
        assertEquals(zone.getString(R.string.reply), option.getText().toString());
        assertTrue(option.performClick());
        // The reply dialog is the latest dialog shown. Its input and send button are found inside
        // it, not in the zone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_play_page_comment_et_msg)).setText("谢谢支持");
        assertTrue(dialog.findViewById(R.id.comment_btn_send).performClick());
        shows(zone, AnchorMessageFragment.class, "@星际玩家:谢谢支持|");
        // The reply is stored as message "3" and addressed to the author of the long-pressed
        // message.
        assertEquals("星际玩家", Store.str(server.store.find("anchor_messages", "3"), "to_user"));

        // on one's own message it offers delete, which removes it from the board and the server
        option = longPress(board, "主播好");
        assertEquals(zone.getString(R.string.delete), option.getText().toString());
        assertTrue(option.performClick());
        assertTrue(settle(() -> !page(zone, AnchorMessageFragment.class).contains("主播好|"), 30_000));
        // Deleting removes the record from the store as well as the row, so find returns null.
        assertEquals(null, server.store.find("anchor_messages", "2"));
        assertTrue(page(zone, AnchorMessageFragment.class).contains("谢谢支持"));
    }

    @Test
    public void aLoggedInUserSubscribesInTheZoneAndUnsubscribes() throws Exception {
        MineTesting.login("13800000001");
        ActivityAnchorZone zone = openZone();
        TextView count = zone.findViewById(R.id.anchor_play_num);
        // The subscriber count is read from the anchor record before any tap.
        assertEquals("订阅数：1200", count.getText().toString());
        // the answer's empty data is read as the callback's String, so the toggle lands
        assertTrue(zone.findViewById(R.id.focus).performClick());
        // Each tap on focus toggles the subscription. The count moves 1200 → 1201 → 1200, and the
        // store's order_num follows it.
        assertTrue(count.getText().toString(), settle(() -> "订阅数：1201".contentEquals(count.getText()), 30_000));
        assertEquals("1201", Store.str(server.store.find("anchors", "201"), "order_num"));
        assertTrue(zone.findViewById(R.id.focus).performClick());
        assertTrue(count.getText().toString(), settle(() -> "订阅数：1200".contentEquals(count.getText()), 30_000));
        assertEquals("1200", Store.str(server.store.find("anchors", "201"), "order_num"));
        // After the second tap, no subscription record is left for uid "1001".
        assertEquals(0, server.store.where("anchor_orders", o -> "1001".equals(Store.str(o, "uid"))).size());
    }

    /** Long-presses the shown row with the text and returns the option the popup offers. */
    private static TextView longPress(ListView board, String text) {
        // If several shown rows contain the text, the last one is used. at stays -1 when none
        // does.
        int at = -1;
        for (int i = 0; i < board.getChildCount(); i++) {
            if (MineTesting.texts(board.getChildAt(i)).contains(text)) {
                at = i;
            }
        }
        assertTrue(MineTesting.texts(board), at >= 0);
        // The listener is called directly, with the child index as both position and id. This
        // matches the adapter position only while the board is scrolled to its top.
        board.getOnItemLongClickListener().onItemLongClick(board, board.getChildAt(at), at, at);
        // The popup is the latest one the application has shown. Its option_report view carries
        // either reply or delete depending on the message.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.option_report);
    }
}
