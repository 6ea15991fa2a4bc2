/*
 * Checks feedback submission against a per-test BackendServer. Submitting with an empty content
 * field only shows a toast, stores nothing and keeps the screen open. The toolbar's navigation
 * button closes it. A second screen, filled with content and a contact, sends both to the server
 * and finishes once they are accepted.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static com.evtalor.threebears.MineTesting.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** J42: feedback reaches the server; an empty one is refused on the screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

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
     * Reads the count while holding the store's monitor, as the assertions at the end also do,
     * since the backend serves requests on its own threads.
     */
    private int feedbacks() {
        synchronized (server.store) {
            return server.store.all("feedbacks").size();
        }
    }

    @Test
    public void feedbackIsSentAndEmptyIsRefused() throws Exception {
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        // Nothing has been typed yet, so this is the empty submission.
        feedback.findViewById(R.id.submit_suggetion).performClick();
        MineTesting.settle();
        // The refusal is shown as a toast, and neither a server call nor a finish follows.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, feedbacks());
        assertFalse(feedback.isFinishing());
        // The finishing activity can't be used again, so a fresh one is built for the second half.
        MineTesting.tapNavigation(feedback.findViewById(R.id.toolbar));
        assertTrue(feedback.isFinishing());
        feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();

        ((EditText) feedback.findViewById(R.id.activity_suggestion_actv_content)).setText("视频加载很慢");
        ((EditText) feedback.findViewById(R.id.activity_suggetion_connact)).setText("qq 12345");
        feedback.findViewById(R.id.submit_suggetion).performClick();
        // Finishing marks the end of a successful send. The assertion is repeated below so that a
        // wait that runs out still fails the test.
        settleUntil(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        synchronized (server.store) {
            assertEquals(1, server.store.all("feedbacks").size());
            // Content and contact are stored exactly as typed, under "content" and "contact".
            assertEquals("视频加载很慢", Store.str(server.store.all("feedbacks").get(0), "content"));
            assertEquals("qq 12345", Store.str(server.store.all("feedbacks").get(0), "contact"));
        }
    }
}
