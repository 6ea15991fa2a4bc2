/*
 * Tests two parts of SearchHistoryManager. The first is the numbered record slots that hold the
 * device code, the user id and the user's code across logout and login. The second is the search
 * history that ActivitySearch writes and shows. The slot test walks one sequence in order (logout
 * with no device code, login, logout again) and checks each state against the backend's session
 * store and a Base/noticeStatus answer. The history test searches through the toolbar, reads the
 * stored list and then the tags the activity draws, and finally clears them through the confirm
 * dialog.
 */
package com.evtalor.threebears.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.search.ActivitySearch;
import com.evtalor.threebears.activity.search.ActivitySearchResult;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.PlainRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    private BackendServer server;
    private SearchHistoryManager store;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        // The store is the instance held by ServiceLocator, so values written by the app's own
        // screens are visible here.
        store = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Polls the flag for up to 30 s, idling the main looper every 10 ms, and fails if it never
     * turns true.
     */
    private static void await(boolean[] done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done[0]; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    /** Whether the server answers Base/noticeStatus for a logged-in user (it adds "focus" then). */
    private boolean serverSeesAUser() throws InterruptedException {
        final boolean[] done = {false};
        final boolean[] user = {false};
        ServiceLocator.getInstance().getSystem(HttpService.class).request(this, new PlainRequest("Base", "noticeStatus"),
                new BaseRequestCallback<Map<String, Long>>() {
                    @Override
                    public void onSuccess(Map<String, Long> data, ResponseError error) {
                        // Only the presence of the focus key is read; the counts themselves are
                        // not checked.
                        user[0] = data.containsKey("focus");
                        done[0] = true;
                    }
                });
        await(done);
        return user[0];
    }

    @Test
    public void userSlotsFollowLoginAndLogout() throws Exception {
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        for (int slot = 0; slot < 4; slot++) {
            // Every slot starts out null, so the first logout has to fetch a device code rather
            // than reuse an old one.
            store.setRecord(slot, null);
        }
        users.user = null;
        final boolean[] done = {false};
        final boolean[] ok = {false};

        // a logout without a device uc fetches one (Base/sync) into slots 0 and 3
        users.logout(new LoginNavigator.NetworkCheckCallback() {
            @Override
            public void onComplete(boolean status, String message) {
                ok[0] = status;
                done[0] = true;
            }
        });
        // Completion comes through the callback, and its status must be true.
        await(done);
        assertTrue(ok[0]);
        String deviceUc = store.getRecord(0);
        assertFalse(deviceUc.isEmpty());
        // The device code's session on the server has no user attached.
        assertNull(server.store.session(deviceUc).userId);
        // Slot 3, read through getUc, holds the same device code as slot 0.
        assertEquals(deviceUc, store.getUc(3));
        assertEquals("", store.getRecord(2));
        assertFalse(serverSeesAUser());

        // a login (ActivityLogin) keeps the user id in slot 1 and the user's uc in slots 2 and 3
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("123456");
        // Login goes through the real screen, which finishes once it succeeds; the loop waits up
        // to 30 s for that.
        login.findViewById(R.id.bt_login).performClick();
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !login.isFinishing(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(login.isFinishing());
        String userUc = store.getRecord(2);
        assertEquals("1001", store.getRecord(1));
        assertEquals("1001", server.store.session(userUc).userId);
        // After login, slot 3 read through getUserCode is the user's code, while slot 0 still
        // holds the device code.
        assertEquals(userUc, store.getUserCode(3));
        assertEquals(deviceUc, store.getRecord(0));
        assertTrue(serverSeesAUser());

        // logging out ("action_logout") empties the user's slots: requests carry the device uc again
        done[0] = false;
        // The status of the second logout is not checked, only the slots afterwards.
        users.logout(new LoginNavigator.NetworkCheckCallback() {
            @Override
            public void onComplete(boolean status, String message) {
                done[0] = true;
            }
        });
        await(done);
        assertFalse(users.isLoggedIn());
        assertEquals("", store.getRecord(1));
        assertEquals("", store.getRecord(2));
        // Slot 3 falls back to the device code, so requests go out without a user again, as the
        // noticeStatus check confirms.
        assertEquals(deviceUc, store.getRecord(3));
        assertFalse(serverSeesAUser());
    }

    private static void search(ActivitySearch activity, String word) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((EditText) activity.findViewById(R.id.search_txt)).setText(word);
        // Triggers the toolbar's first menu item and asserts that it opened the results screen,
        // which also removes that intent from the queue.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(ActivitySearchResult.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchHistoryIsNewestFirstWithoutRepeatsAndClears() throws Exception {
        // Starts from an empty history, so the history block is hidden at launch.
        store.clearHistory();
        ActivityController<ActivitySearch> controller = Robolectric.buildActivity(ActivitySearch.class).setup();
        ActivitySearch activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.history_layout).getVisibility());

        search(activity, "alpha");
        search(activity, " beta ");
        search(activity, "alpha");
        // Worked: alpha gives [alpha]; " beta " is trimmed and put first, giving [beta, alpha];
        // alpha again moves to the front without a second copy, giving [alpha, beta].
        assertEquals(Arrays.asList("alpha", "beta"), store.getHistory());

        // back from the results screen the history shows as tags, newest first
        controller.pause().resume();
        ViewGroup tags = activity.findViewById(R.id.tag_layout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_layout).getVisibility());
        assertEquals(2, tags.getChildCount());
        assertEquals("alpha", ((TextView) tags.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("beta", ((TextView) tags.getChildAt(1).findViewById(R.id.value)).getText().toString());

        // clearing asks first, then empties the stored list
        activity.findViewById(R.id.clear_history).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The history is empty right after the confirm click, and the history block is hidden
        // again.
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(store.getHistory().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.history_layout).getVisibility());
    }
}
