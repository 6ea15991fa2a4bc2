/*
 * Checks the daily sign-in reward against a per-test BackendServer. The first ActivitySign after
 * login shows the sign dialog fragment, whose text names the 5 cookies and 10 experience given.
 * The server's currency becomes "5", and the app's user gets sign_status "1". A second
 * ActivitySign opened afterwards shows no dialog, and the balance stays the same.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static com.evtalor.threebears.MineTesting.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

/** J43 rule: signing in rewards once a day; a second sign-in the same day is refused. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySignTest {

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

    /**
     * Reads user "1002"'s currency under the store's monitor. The test treats that record as the
     * account logged in below.
     */
    private String currency() {
        synchronized (server.store) {
            return Store.str(server.store.user("1002"), "currency");
        }
    }

    @Test
    public void signInRewardsOnceADay() throws Exception {
        MineTesting.login("13800000002");
        ActivitySign sign = Robolectric.buildActivity(ActivitySign.class).setup().get();
        // The dialog fragment is added once the server replies, so the test polls for its tag.
        settleUntil(() -> sign.getSupportFragmentManager().findFragmentByTag("signDialogFragment") != null);
        Fragment dialog = sign.getSupportFragmentManager().findFragmentByTag("signDialogFragment");
        assertNotNull(dialog);
        String info = dialog.getArguments().getString("str");
        // Expects the number followed by each unit from the string resources, for example "5" with
        // the cookies string. On failure the whole text is the message.
        assertTrue(info, info.contains("5" + sign.getString(R.string.cookies)) && info.contains("10" + sign.getString(R.string.experience)));
        assertEquals("5", currency());
        assertEquals("1", ServiceLocator.getInstance().getSystem(UserManager.class).user.sign_status);

        ActivitySign again = Robolectric.buildActivity(ActivitySign.class).setup().get();
        TextView date = again.findViewById(R.id.tv_nowdate);
        // A filled date shows that the second page has loaded. The extra settle gives any late
        // dialog time to appear before the test asserts that none did.
        settleUntil(() -> date.getText().length() > 0);
        MineTesting.settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("signDialogFragment"));
        assertEquals("5", currency());
    }
}
