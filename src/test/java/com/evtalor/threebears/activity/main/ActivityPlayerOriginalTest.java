/*
 * Builds ActivityPlayerOriginal with a game_id extra against a local BackendServer reached through
 * the threebears.server property. It checks that the screen stays open and that its recycler view
 * shows the More label once loading has settled.
 */
package com.evtalor.threebears.activity.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The "original" screen (LoginNavigator's original link, extra game_id) opens with its header. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlayerOriginalTest {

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

    @Test
    public void opensWithItsAlbumAndLabelBars() throws Exception {
        // The intent has no component; buildActivity targets ActivityPlayerOriginal regardless.
        Intent intent = new Intent().putExtra("game_id", "101");
        ActivityPlayerOriginal activity = Robolectric.buildActivity(ActivityPlayerOriginal.class, intent).setup().get();
        MineTesting.settle();
        assertFalse(activity.isFinishing());
        String shown = MineTesting.texts(activity.findViewById(R.id.recycler_view));
        // The label is compared with the string resource, so the check follows the resource text
        // rather than a literal.
        assertTrue(shown, shown.contains(activity.getString(R.string.More)));
    }
}
