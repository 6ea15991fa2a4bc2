/*
 * Base class for the screen tests. Each test gets a BackendServer on a free port, whose URL goes
 * into the threebears.server property and is removed afterwards. The helpers pump the main looper:
 * settle(done) polls a condition, while settle() runs a fixed number of rounds. logsIn logs in
 * through UserManager, next builds the activity that was started last, and type and click act on
 * views by id. main is set only by openMineTab.
 */
package com.evtalor.threebears.activity.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.R;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The backend stand-in and the steps the account tests share: the Mine tab, typing, waiting. */
public abstract class AccountScreens {

    /**
     * A fresh server is started per test; subclasses read its store to check what reached the
     * backend.
     */
    protected BackendServer server;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** Runs the main looper until done holds (or 30 s pass, for slow machines); returns done's last value. */
    protected static boolean settle(BooleanSupplier done) throws InterruptedException {
        // The condition is checked after each idle, so work that is already queued runs before the
        // test looks. The method returns true the moment the condition holds, or false after 30 s,
        // and the caller must assert that result.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for 500 rounds, letting requests in flight finish. */
    protected static void settle() throws InterruptedException {
        // 500 rounds of 20 ms sleep take at least 10 s of wall time; this is for waits that have
        // no condition to watch.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static UserManager users() {
        return ServiceLocator.getInstance().getSystem(UserManager.class);
    }

    /** Logs in through UserManager as the login screen does; true when the server accepted. */
    protected static boolean logsIn(String name, String password) throws InterruptedException {
        // The one-element array lets the anonymous callback store its answer, and it stays null
        // until the callback runs.
        final Boolean[] result = new Boolean[1];
        users().login(name, password, new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                result[0] = success;
            }
        });
        // If the callback never comes, result[0] stays null and the method returns false.
        settle(() -> result[0] != null);
        return Boolean.TRUE.equals(result[0]);
    }

    /** Starts the app and opens the Mine tab (我的). */
    protected void openMineTab() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        tabs.getTabAt(4).select();
        settle();
    }

    /** The activity the given one started last, created and resumed from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The method waits until something has been started, then takes that intent, which removes
        // it from the shadow's queue.
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The failure message is the started class name, so a mismatch shows what was actually
        // started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        // setup() creates, starts and resumes the activity from the intent; the settle after it
        // lets its first requests finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so an id with no listener
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }
}
