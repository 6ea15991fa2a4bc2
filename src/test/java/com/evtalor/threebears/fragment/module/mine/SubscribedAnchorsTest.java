/*
 * Covers the anchor page inside the subscriptions tab against a local backend. A logged-out user
 * is sent to login, a subscribed anchor's latest video is listed, unsubscribing drops it, and
 * search leaves it out afterwards. Subscriptions are made through UserManager.orderAnchors in
 * order() rather than through the UI, before the page is opened so that it loads them. UserManager
 * is shared across tests, so tearDown logs out.
 */
package com.evtalor.threebears.fragment.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.fragment.FragmentTabSelf;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.SubscribeItem;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J27: the subscriptions tab's anchor page: login gate, subscribed anchors' updates, (un)subscribing. */
@RunWith(RobolectricTestRunner.class)
public class SubscribedAnchorsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Settling before the logout lets requests still in flight finish against the running
        // server. Settling after it lets the logout complete before the server stops.
        MineTesting.settle();
        users().logout(null);
        MineTesting.settle();
        server.stop();
        System.clearProperty("threebears.server");
    }

    private static UserManager users() {
        return ServiceLocator.getInstance().getSystem(UserManager.class);
    }

    /** The anchor page of the subscriptions tab, shown. */
    private static View anchorPage(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
        MineTesting.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabSelf) {
                ((ViewPager) f.getView().findViewById(R.id.pager_self)).setCurrentItem(1);
                MineTesting.settle();
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (p instanceof AnchorFragment) {
                        return p.getView();
                    }
                }
            }
        }
        throw new AssertionError("no anchor page");
    }

    /** Sends User/order for one anchor as the subscribe buttons do; returns the error message or null. */
    private static String order(String id, String status) throws InterruptedException {
        // Builds the same Anchor the subscribe buttons send, with type "1" and the given
        // order_status. The tests pass "0" to subscribe.
        Anchor anchor = new Anchor();
        anchor.id = id;
        anchor.type = "1";
        anchor.order_status = status;
        // The one-slot array lets the anonymous callback write back: null means no answer yet and
        // an empty string means success. settleUntil waits for either callback to fire.
        final String[] result = new String[1];
        // A MainActivity that is built but never set up serves only as the context for the call.
        users().orderAnchors(Robolectric.buildActivity(MainActivity.class).get(), new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String data, ResponseError error) {
                result[0] = "";
            }

            @Override
            public void onError(ResponseError error) {
                result[0] = error.message;
            }
        }, anchor);
        MineTesting.settleUntil(() -> result[0] != null);
        return result[0].isEmpty() ? null : result[0];
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = anchorPage(main);
        View login = page.findViewById(R.id.anchor_self_login_img);
        assertEquals(View.VISIBLE, login.getVisibility());
        // The first call is made before the click and its result is discarded.
        MineTesting.lastStarted();
        login.performClick();
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
    }

    @Test
    public void subscribedAnchorShowsItsLatestVideoAndUnsubscribingDropsIt() throws Exception {
        MainActivity main = MineTesting.login("13800000001");
        assertEquals(null, order("201", "0"));
        View page = anchorPage(main);
        String shown = MineTesting.texts(page);
        // Each expected text ends in the "|" separator, so a whole text is matched rather than the
        // start of a longer one. An anchor that was not subscribed must not appear.
        assertTrue(shown, shown.contains("小熊解说|") && shown.contains("星海争霸：三兵营速攻教学|"));
        assertFalse(shown, shown.contains("阿星|"));

        ListView list = page.findViewById(R.id.list_anchor_self);
        // The first row after the headers is the subscribed anchor, and its state_self_txt view
        // toggles the subscription off.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.state_self_txt).performClick();
        MineTesting.settle();
        shown = MineTesting.texts(page);
        assertFalse(shown, shown.contains("星海争霸：三兵营速攻教学|"));
    }

    @Test
    public void searchAfterUnsubscribingLeavesTheAnchorOut() throws Exception {
        MainActivity main = MineTesting.login("13800000001");
        assertEquals(null, order("201", "0"));
        assertEquals(null, order("203", "0"));
        View page = anchorPage(main);
        ListView list = page.findViewById(R.id.list_anchor_self);
        // The name is read before unsubscribing so the search can look for that anchor afterwards.
        String name = ((SubscribeItem) list.getItemAtPosition(list.getHeaderViewsCount())).getName();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.state_self_txt).performClick();
        MineTesting.settle();
        ((EditText) page.findViewById(R.id.search_txt)).setText(name);
        MineTesting.settle();
        // Only data rows are counted, leaving out header and footer views.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void anchorCannotSubscribeToThemselves() throws Exception {
        MineTesting.login("13800000003");
        // This account is checked locally against anchor 204, and the server is expected to refuse
        // the same order with its own message.
        assertFalse(users().canSubscribe("204"));
        assertTrue(users().canSubscribe("201"));
        assertEquals("不能订阅自己", order("204", "0"));
    }
}
