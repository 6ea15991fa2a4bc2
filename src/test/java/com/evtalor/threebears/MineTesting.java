/*
 * Helpers the Mine-tab tests share to drive Robolectric's main looper until the app reaches a
 * wanted state. Each waiting helper caps itself at 30 s of real time and returns without failing,
 * which leaves the assertion to the caller. awaitCalls watches the dispatcher of the app's shared
 * OkHttp client and is the only helper that knows about network work. login combines these helpers
 * with a freshly set-up MainActivity.
 */
package com.evtalor.threebears;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.robolectric.Robolectric;

/**
 * For the Mine-tab tests: runs the main looper while the backend answers, and logs in through
 * UserManager.login with a running MainActivity, as the login screen does.
 */
public final class MineTesting {

    private MineTesting() {
    }

    /** Loops the main looper until done holds, or 30 s pass (slow machines). */
    public static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // The condition is checked before each round, so an already true condition costs no looper
        // run; the last idle delivers work the final round posted.
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper, its clock advancing, until the supplied text holds want (30 s at most). */
    public static String waitFor(java.util.function.Supplier<String> shown, String want) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        String s = shown.get();
        while (!s.contains(want) && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 50 ms each round, so delayed posts also run, which
            // plain idle does not do.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
            s = shown.get();
        }
        // Returns the last text even without a match, so the caller's assertion shows what was on
        // screen.
        return s;
    }

    /** The texts of a view and its descendants, joined with "|". */
    public static String texts(android.view.View view) {
        StringBuilder sb = new StringBuilder();
        // Buttons and edit fields count as TextView, and any other leaf adds nothing; for a group
        // holding TextViews A and B the result is A|B|.
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps the bar's navigation (back) button; fails when the bar shows none. */
    public static void tapNavigation(android.view.View bar) {
        android.view.ViewGroup group = (android.view.ViewGroup) bar;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children of the bar are searched, and the first ImageButton wins.
            if (group.getChildAt(i) instanceof android.widget.ImageButton) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("the bar shows no back button");
    }

    /** The class name of the activity started most recently, on any context. */
    public static String lastStarted() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        android.content.Intent last = null;
        // Drains the started-activity queue, so a second call without a new start returns null.
        for (android.content.Intent i; (i = app.getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last == null ? null : last.getComponent().getClassName();
    }

    public static void settle() throws InterruptedException {
        // Half the rounds of the tests' own settle, followed by the wait for HTTP calls.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        awaitCalls();
    }

    /**
     * Runs the main looper until the app's HTTP client has no call running or queued, and the
     * answers have been handed to their callbacks (30 s at most: a loaded machine answers slowly).
     */
    public static void awaitCalls() throws InterruptedException {
        okhttp3.Dispatcher calls = com.evtalor.framework.other.HttpClientManager.getInstance().httpClient.dispatcher();
        long end = System.currentTimeMillis() + 30_000;
        // Only calls already handed to the client count, so a request not yet enqueued is missed;
        // that is why settle runs the looper first.
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final idle runs whatever the last finished calls posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity and logs in with a seeded account (password 123456). */
    public static MainActivity login(String username) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // result[0] marks that the callback ran and result[1] holds its success; an array is used
        // because the anonymous class can only capture effectively final locals.
        final boolean[] result = new boolean[2];
        ServiceLocator.getInstance().getSystem(UserManager.class).login(username, "123456", new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                result[0] = true;
                result[1] = success;
            }
        });
        settleUntil(() -> result[0]);
        // A failed login stops the test with the account name in the message.
        assertTrue("login " + username, result[1]);
        return main;
    }
}
