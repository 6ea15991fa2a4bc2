/*
 * Checks the settings screen against PlayerConfig and UserManager. The save-path screen must show
 * internal storage as chosen and equal to the download path, and a denied storage permission must
 * bring the explanation dialog. A picked number of parallel downloads is written to maxDownloadNum
 * and shown again on the settings row. Logging out must clear the user in memory and in the
 * database and close the screen. open follows a tap to the activity it starts and sets that
 * activity up from the captured intent.
 */
package com.evtalor.threebears.activity.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySetupTest {

    /**
     * Started fresh for each test and published through the threebears.server property, which
     * tearDown clears.
     */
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
     * At least 600 ms of looper idling, then MineTesting.awaitCalls, before the logout test reads
     * the user state.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        MineTesting.awaitCalls();
    }

    private static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class check makes a tap that opens the wrong screen fail here rather than at a later
        // lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void savePathAndDownloadNumberReachTheDownloadCode() {
        PlayerConfig config = ServiceLocator.getInstance().getSystem(PlayerConfig.class);
        ActivityController<ActivitySetup> controller = Robolectric.buildActivity(ActivitySetup.class).setup();
        ActivitySetup setup = controller.get();

        // the folder: internal storage is labelled as such; it is where DownloadTask writes
        ActivitySavePath path = open(setup, R.id.tv_save_path, ActivitySavePath.class).get();
        RadioButton rom = path.findViewById(R.id.mobile_rom);
        assertTrue(rom.isChecked());
        assertTrue(rom.getText().toString().startsWith("手机存储"));
        assertTrue(((RadioButton) path.findViewById(R.id.mobile_SD)).getText().toString().startsWith("SD卡"));
        assertTrue(rom.getText().toString().contains(config.romPath));
        // Internal storage is the checked choice, so the config's download path must be the rom
        // path shown on its label.
        assertEquals(config.romPath, config.downloadPath);
        // storage refused at the first ask: the explanation with its way to the settings shows
        ShadowActivity.PermissionsRequest asked = shadowOf(path).getLastRequestedPermission();
        path.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(path.permissionDialog.isShowing());

        // parallel downloads: pick 5
        ActivityController<ActivityDownloadNumSetting> num = open(setup, R.id.tv_download_num, ActivityDownloadNumSetting.class);
        RecyclerView list = num.get().findViewById(R.id.recycler_view);
        // Index 4 is the fifth row, the one the later check on maxDownloadNum expects to mean 5.
        list.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(4).isSelected());
        // The config is checked only after the number screen is torn down, so the value may be
        // stored at any of those lifecycle steps.
        num.pause().stop().destroy();
        assertEquals(5, config.maxDownloadNum);
        // Pausing and resuming the settings screen must refresh the row, whose text then ends with
        // the new number.
        controller.pause().resume();
        assertTrue(((TextView) setup.findViewById(R.id.tv_download_num)).getText().toString().endsWith(" 5"));
    }

    @Test
    public void logoutClearsTheLocalUser() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        // Logs in through UserManager with a null callback, skipping the login screens.
        users.login("13800000001", "123456", null);
        settle();
        assertTrue(users.isLoggedIn());

        ActivitySetup setup = Robolectric.buildActivity(ActivitySetup.class).setup().get();
        View logout = setup.findViewById(R.id.tv_logout);
        // With a user logged in, the logout row must be visible.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(users.isLoggedIn());
        // The stored default user record in the local database must be gone as well as the
        // in-memory login.
        assertNull(DatabaseHelper.getInstance(setup).getDefaultUserRecord());
        assertTrue(setup.isFinishing());
    }
}
