/*
 * Drives RedDotSystem against a local backend. Items published to the server's store with a create
 * time are fetched by refresh, and each node in RedDotManager's tree records the newest time it
 * has seen. A node whose server time is newer than that record lights itself and every ancestor up
 * to node_root, and clearRedDot dims it. A parent stays lit while any of its children is lit.
 */
package com.evtalor.threebears.system.reddot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.system.RedDotSystem;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class RedDotTreeTest {

    private BackendServer server;
    private RedDotSystem dots;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        dots = ServiceLocator.getInstance().getSystem(RedDotSystem.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** Refreshes and waits until the node's stored time is the given one. */
    private void refreshUntil(String node, long time) throws InterruptedException {
        dots.refresh();
        // refresh is asynchronous, so the node's last update time is polled for up to 30 s; the
        // loop does not assert, and a timeout shows up in the checks that follow.
        TreeNode n = RedDotManager.getInstance().findNode(node);
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && n.getLastUpdate() != time; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void publish(String kind, long time) {
        JsonObject item = new JsonObject();
        item.addProperty("title", "new " + kind);
        // create_time is stored as a decimal string of the time.
        item.addProperty("create_time", String.valueOf(time));
        server.store.add(kind, item);
    }

    @Test
    public void newServerItemsLightTheirParentsAndClearingDimsThem() throws Exception {
        long now = Store.now();
        // the first sync only records the server's times
        publish("announces", now);
        refreshUntil("node_message_announce", now);
        // Clears the announce node, the task node and their parents, so the next part starts with
        // nothing lit.
        for (String key : new String[]{"node_message_announce", "node_mine_task", "node_mine_message", "node_mine"}) {
            dots.clearRedDot(key);
        }
        assertFalse(dots.hasRedDot("node_mine"));

        // a newer announce and a newer task: both light their nodes and every ancestor
        publish("announces", now + 10);
        publish("tasks", now + 10);
        // Waits on the task node only and expects the announce node to have come from the same
        // refresh.
        refreshUntil("node_mine_task", now + 10);
        assertTrue(dots.hasRedDot("node_message_announce"));
        assertTrue(dots.isShowPoint("node_mine_message"));
        assertTrue(dots.hasRedDot("node_mine"));
        assertTrue(dots.hasRedDot("node_root"));
        // node_community has no new item under it, so it stays dark.
        assertFalse(dots.hasRedDot("node_community"));

        // clearing the announce (ActivityMyMsg) dims the message node; the task keeps node_mine lit
        dots.clearRedDot("node_message_announce");
        assertFalse(dots.isShowPoint("node_message_announce"));
        assertFalse(dots.hasRedDot("node_mine_message"));
        assertTrue(dots.hasRedDot("node_mine"));

        // clearing the last lit child dims node_mine and the root
        dots.clearRedDot("node_mine_task");
        assertFalse(dots.hasRedDot("node_mine"));
        assertFalse(dots.hasRedDot("node_root"));
    }
}
