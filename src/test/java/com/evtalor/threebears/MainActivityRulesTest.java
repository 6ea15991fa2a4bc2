/*
 * Drives MainActivity under Robolectric against a local BackendServer whose store each test edits
 * directly. setUp starts the server and points the threebears.server property at it, and tearDown
 * undoes both so that no backend carries over between tests. launch builds and resumes a fresh
 * activity, then settle runs the main looper and waits, so assertions see network work that has
 * finished. The tests check the notice overlay, the tab red dots, and a request that cannot get a
 * sign salt.
 */
package com.evtalor.threebears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.system.HttpSignSystem;
import com.evtalor.threebears.system.RedDotSystem;
import com.evtalor.threebears.view.PointImageView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The rules J01 rests on: the notice overlay once per create_time, the red dots of the tabs, and
 * requests that wait for a sign salt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed; the address actually used is read back through baseUrl.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Fifty rounds of idling the main looper with 20 ms sleeps, about one second, give background
     * replies time to post to the main thread before MineTesting.awaitCalls.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    private static MainActivity launch() throws InterruptedException {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return c.get();
    }

    /**
     * tab is the position in main_tab_layout; each tab's custom view holds its point_image dot.
     */
    private static PointImageView dot(MainActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        return tabs.getTabAt(tab).getCustomView().findViewById(R.id.point_image);
    }

    @Test
    public void noticeOverlayShowsOncePerCreateTime() throws Exception {
        MainActivity first = launch();
        assertNotNull(first.findViewById(R.id.show_image));
        first.findViewById(R.id.cancel_image).performClick();
        assertNull(first.findViewById(R.id.show_image));

        // A second launch with the same notices keeps the overlay hidden, because the dismissed
        // create_time has not changed.
        assertNull(launch().findViewById(R.id.show_image));

        // Copies notice 3 with a new id and the current create_time, and the overlay then comes
        // back for the newer notice.
        JsonObject newer = server.store.find("notices", "3").deepCopy();
        newer.addProperty("id", "9");
        newer.addProperty("create_time", String.valueOf(backend.Store.now()));
        server.store.list("notices").add(newer);
        assertNotNull(launch().findViewById(R.id.show_image));
    }

    @Test
    public void redDotFollowsNoticeStatusAndClearsOnItsTab() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertFalse(dot(activity, 4).isShowPoint());

        JsonObject task = server.store.find("tasks", "1").deepCopy();
        task.addProperty("id", "99");
        task.addProperty("create_time", String.valueOf(backend.Store.now()));
        server.store.list("tasks").add(task);
        Thread.sleep(1100);
        // After the new task is added, switching to tab 1 and settling must light tab 4's dot and
        // the node_mine red dot, while tab 2's dot stays off.
        tabs.getTabAt(1).select();
        settle();
        assertTrue(dot(activity, 4).isShowPoint());
        assertFalse(dot(activity, 2).isShowPoint());
        RedDotSystem redDots = ServiceLocator.getInstance().getSystem(RedDotSystem.class);
        assertTrue(redDots.hasRedDot("node_mine"));

        // Opening tab 4 clears both its dot and node_mine.
        tabs.getTabAt(4).select();
        settle();
        assertFalse(dot(activity, 4).isShowPoint());
        assertFalse(redDots.hasRedDot("node_mine"));
    }

    @Test
    public void requestsWaitingForASaltFailWhenNoSaltCanBeFetched() throws Exception {
        launch();
        // With the server stopped and the salt marked overdue, the request below waits for a salt
        // that cannot be fetched.
        server.stop();
        ServiceLocator.getInstance().getSystem(HttpSignSystem.class).notifySignOverdue();
        final List<String> events = new ArrayList<>();
        ServiceLocator.getInstance().getService(HttpService.class).request(this,
                new BaseRequest("Index", "menu"),
                new BaseRequestCallback<Object>() {
                    @Override
                    public void onFailure(ResponseError error) {
                        events.add("failure");
                    }

                    @Override
                    public void onFinish() {
                        events.add("finish");
                    }
                });
        // Up to 20 settle rounds, stopping once finish arrives; the expected list checks that
        // failure is reported exactly once and before finish.
        for (int i = 0; i < 20 && !events.contains("finish"); i++) {
            settle();
        }
        assertEquals("[failure, finish]", events.toString());
    }
}
