/*
 * Drives the user-space screen under Robolectric against a local backend whose address reaches the
 * app through the threebears.server system property, set in setUp and cleared in tearDown. The
 * single test opens user 1001's space while logged out and checks that following only sends the
 * visitor to the login screen. It then logs in, toggles follow twice, and compares the fans label
 * with the store's fans_num after each click. It ends by opening the fans panel as a visitor and
 * as the owner to check which heading each one sees.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static com.evtalor.threebears.MineTesting.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** J39: a user's space; following and unfollowing change the counts on the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserSpaceTest {

    /**
     * Each test gets a fresh server from setUp, and tearDown stops it, so no store changes carry
     * over between tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the base URL must be read back from the
        // server rather than assumed.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property after stopping keeps a later test from reaching the address of a
        // stopped server.
        System.clearProperty("threebears.server");
    }

    /**
     * Builds the activity with the userId extra and runs it through setup, then waits until the
     * pager exists and the name label has loaded, so callers read the server's data and not the
     * layout defaults.
     */
    private ActivityUserSpace open(String userId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserSpace.class).putExtra("userId", userId);
        ActivityUserSpace space = Robolectric.buildActivity(ActivityUserSpace.class, intent).setup().get();
        settleUntil(() -> space.findViewById(R.id.anchor_view_pager) != null
                && MineTesting.texts(space.findViewById(R.id.anchor_name)).startsWith("熊猫观众"));
        return space;
    }

    private String fans(ActivityUserSpace space) {
        return ((TextView) space.findViewById(R.id.anchor_play_num)).getText().toString();
    }

    /**
     * Reads the count from the backend store under the store's own lock, because the server's
     * handler threads change the store while the test runs.
     */
    private String serverFans(String id) {
        synchronized (server.store) {
            return backend.Store.str(server.store.user(id), "fans_num");
        }
    }

    @Test
    public void followNeedsLoginThenTogglesFansOnServer() throws Exception {
        // With no user in the user manager, the screen treats the visitor as logged out.
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null; // logged out
        ActivityUserSpace guest = open("1001");
        assertTrue(MineTesting.texts(guest.findViewById(R.id.anchor_name)).startsWith("熊猫观众|"));
        String fansLabel = guest.getString(R.string.user_fans_num);
        assertEquals(fansLabel + "1", fans(guest));
        guest.findViewById(R.id.focus).performClick();
        // A logged-out follow only opens the login screen; the unchanged fans_num on the next line
        // shows that no request changed the count.
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
        assertEquals("1", serverFans("1001"));

        MineTesting.login("13800000003");
        ActivityUserSpace space = open("1001");
        space.findViewById(R.id.focus).performClick();
        // The follow request completes asynchronously, so the test waits for both the store and
        // the label to reach 2 before asserting them.
        settleUntil(() -> "2".equals(serverFans("1001")) && (fansLabel + "2").equals(fans(space)));
        assertEquals("2", serverFans("1001"));
        assertEquals(fansLabel + "2", fans(space));
        synchronized (server.store) {
            // The follower's own follow_num rises as well, which shows that the account logged in
            // above is store user 1003.
            assertEquals("1", backend.Store.str(server.store.user("1003"), "follow_num"));
        }

        space.findViewById(R.id.focus).performClick();
        settleUntil(() -> "1".equals(serverFans("1001")) && (fansLabel + "1").equals(fans(space)));
        assertEquals("1", serverFans("1001"));
        assertEquals(fansLabel + "1", fans(space));
        // the follow list opens under its heading
        space.findViewById(R.id.anchor_play_num).performClick();
        View panel = space.findViewById(R.id.user_container_description);
        settleUntil(() -> panel.findViewById(R.id.listView) != null);
        // The heading's bottom must not pass the top of the list's parent, so the title sits above
        // the list instead of overlapping it.
        assertTrue(panel.findViewById(R.id.title).getBottom() <= ((View) panel.findViewById(R.id.listView).getParent()).getTop());
        assertEquals("TA的粉丝|", MineTesting.texts(panel.findViewById(R.id.title)));

        // my own fans list keeps the layout's heading
        MineTesting.login("13800000001");
        // Logged in as the owner of space 1001, the same panel keeps the layout's own heading
        // instead of the visitor heading.
        ActivityUserSpace mine = open("1001");
        mine.findViewById(R.id.anchor_play_num).performClick();
        View own = mine.findViewById(R.id.user_container_description);
        settleUntil(() -> own.findViewById(R.id.title) != null);
        assertEquals("我的粉丝|", MineTesting.texts(own.findViewById(R.id.title)));
    }
}
