/*
 * Checks VersionManager's update offer when MainActivity starts: which server releases make it
 * show an AlertDialog, how a forced offer differs from an optional one, and what its download
 * button does. releases rewrites the backend's version list, and appVersion sets the installed
 * versionName through Robolectric's package manager. offer returns the update dialog that is
 * showing, or null. A forced offer must end in an install intent for the downloaded package, and a
 * failed download must not block a later one.
 */
package com.evtalor.threebears.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.evtalor.threebears.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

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

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Keeps only the server's releases named here (version, type). */
    private void releases(String... versionAndType) {
        // The list is emptied and refilled in place, so the server answers from the changed list;
        // the first entry is deep-copied beforehand as a template for the other fields. Arguments
        // come in pairs, so ("1.0.1", "1") gives one release, 1.0.1 of type 1.
        JsonArray versions = server.store.list("versions");
        JsonObject template = versions.get(0).getAsJsonObject().deepCopy();
        while (versions.size() > 0) {
            versions.remove(0);
        }
        for (int i = 0; i < versionAndType.length; i += 2) {
            JsonObject v = template.deepCopy();
            v.addProperty("version", versionAndType[i]);
            v.addProperty("type", versionAndType[i + 1]);
            versions.add(v);
        }
    }

    private static void appVersion(String name) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    private static AlertDialog offer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is an AlertDialog and still showing counts as an offer.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndStartsTheInstaller() throws Exception {
        // Type "2" on the entry found by "2" is what this test treats as a forced release.
        server.store.find("versions", "2").addProperty("type", "2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(50);
        AlertDialog dialog = offer();
        assertNotNull(dialog);
        // A forced offer cannot be dismissed: it is not cancelable, and its negative button is
        // hidden.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Button download = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        download.performClick();
        Intent install = null;
        // Polls started activities for up to 30 s, skipping any whose action is not ACTION_VIEW,
        // until the installer intent appears.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && install == null; ) {
            settle(1);
            install = shadowOf(activity).getNextStartedActivity();
            while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                install = shadowOf(activity).getNextStartedActivity();
            }
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is passed as a content URI under the app's fileprovider authority, with a
        // file name for version 1.2.0.
        assertEquals("com.evtalor.threebears.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("threebears-1.2.0.apk"));
    }

    @Test
    public void aPackageTheServerLacksEndsTheDownload() throws Exception {
        server.store.find("versions", "2").addProperty("type", "2");
        // The entry found by "3" points at a package the server does not have, so that download
        // gets a 404.
        server.store.find("versions", "3").addProperty("apk_url", "/files/app/missing.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(50);
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // the 404 ended the first download, so asking again starts a new one
        VersionManager.getInstance().startDownload();
        // The latest toast must not be that fixed text, which shows this call went on to start a
        // download.
        assertNotEquals("已经在下载", ShadowToast.getTextOfLatestToast());
        settle(100);
    }

    @Test
    public void optionalUpdateCanBeCancelled() throws Exception {
        // Leaves a single optional release, 1.0.1 of type 1.
        releases("1.0.1", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(50);
        AlertDialog dialog = offer();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        // Each case is the installed version, the server version and the expected offer. Versions
        // compare part by part as numbers: 1.9 to 1.10 compares 9 with 10 and is offered, while
        // 1.10 to 1.9, or an equal or lower version, is not.
        String[][] cases = {{"1.0", "1.0", "no"}, {"1.0", "0.9", "no"}, {"1.9", "1.10", "yes"}, {"1.10", "1.9", "no"}};
        for (String[] c : cases) {
            appVersion(c[0]);
            releases(c[1], "1");
            // Each case gets a fresh MainActivity, and init is called again so the check runs
            // against the new version pair.
            VersionManager.getInstance().init(Robolectric.buildActivity(MainActivity.class).setup().get(), true);
            settle(50);
            assertEquals(c[0] + " -> " + c[1], c[2].equals("yes"), offer() != null);
            // The shown dialog is dismissed so the next case's offer() cannot return it.
            if (offer() != null) {
                offer().dismiss();
            }
        }
    }
}
