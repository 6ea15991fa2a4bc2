/*
 * Follows the skin flow from the Mine tab through settings to ActivitySkinManager, building each
 * activity from the intent the previous one started. It downloads the "海洋" skin and compares the
 * bytes with the server's file. It checks that ColorProvider applies it and that the PrefsStore
 * record lists it. It then deletes it from the FragmentSkinDelete edit page and checks that the
 * file, the record and the current skin are gone and the default colour is back. The helpers poll
 * by advancing the looper clock and scrolling rows into view, because lists lay out through posted
 * work.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.AppConfig;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.settings.ActivitySetup;
import com.evtalor.threebears.fragment.module.user.FragmentSkinDelete;
import com.evtalor.threebears.model.resp.RespSkin;
import com.evtalor.threebears.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** J10: Mine tab → 设置 → 皮肤管理: the server's skins are listed; one is downloaded, applied and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySkinManagerTest {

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

    /** Advances the looper's clock (RecyclerView posts its layout) until done holds, or 30 s pass. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Intent started(Activity from, Class<?> type) {
        // Takes the next started intent off the queue and asserts its target. The returned intent
        // is then used to build that activity with the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row of the list whose texts contain title, scrolled into view (rows are taller than the screen), or null. */
    private static View row(RecyclerView list, String title) {
        // Each position is scrolled to and laid out in turn because tall rows leave few holders
        // attached. A fresh search on every call keeps the conditions in until up to date.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && MineTesting.texts(holder.itemView).contains(title)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static String button(View row) {
        // A null row gives null instead of throwing, so a condition using it just stays false.
        return row == null ? null : ((android.widget.TextView) row.findViewById(R.id.bt_select)).getText().toString();
    }

    @Test
    public void downloadApplyAndDeleteASkin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The skin entry is expected to be visible below, so the test waits until start-up has set
        // this flag.
        MineTesting.settleUntil(() -> AppConfig.openSkin);
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        MineTesting.settle();
        main.findViewById(R.id.tv_setting).performClick();
        ActivitySetup setup = Robolectric.buildActivity(ActivitySetup.class, started(main, ActivitySetup.class)).setup().get();
        View skinEntry = setup.findViewById(R.id.tv_skin);
        assertEquals(View.VISIBLE, skinEntry.getVisibility());
        skinEntry.performClick();
        ActivitySkinManager manager = Robolectric.buildActivity(ActivitySkinManager.class,
                started(setup, ActivitySkinManager.class)).setup().visible().get();

        // the built-in skin and the server's two
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // Three items are expected: the built-in skin and the server's two. A child count above
        // zero shows that layout has happened.
        until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertTrue(row(list, "官方白") != null && row(list, "夜间") != null);
        View ocean = row(list, "海洋");
        assertEquals("下载", button(ocean));

        // download: the file lands in files/skin, as the server has it, and is applied at 100%
        ColorProvider colors = ServiceLocator.getInstance().getSystem(ColorProvider.class);
        // The default colour is captured before the download so the deletion can be checked
        // against it.
        int defaultPage = colors.getColor(R.color.page_bg);
        File file = new File(manager.getFilesDir(), "skin/ocean.skin");
        ocean.findViewById(R.id.bt_select).performClick();
        // The download counts as applied once ColorProvider reports this file as the current skin.
        until(() -> file.getPath().equals(colors.getCurrentSkinPath()));
        byte[] served;
        // The same file is fetched over HTTP, so the comparison uses the bytes the server actually
        // serves.
        try (InputStream in = new URL(server.baseUrl() + "/files/skin/ocean.skin").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The test expects this colour for page_bg from the downloaded skin.
        assertEquals(0xFF0D3B66, colors.getColor(R.color.page_bg));
        // The record keeps the built-in entry at index 0 (id "-1", as checked later) and the
        // downloaded skin at index 1.
        PrefsStore<List<RespSkin>> store = new PrefsStore<>("app_skin", "skin_downed");
        assertEquals(2, store.load().size());
        assertEquals(file.getPath(), store.load().get(1).filePath);
        until(() -> "使用中".equals(button(row(list, "海洋"))));

        // delete from the edit page: record, file and skin gone, default colours back
        Toolbar toolbar = manager.findViewById(R.id.toolbar);
        // The edit item is added to the toolbar menu later, so the test waits for it and then
        // opens the edit page, which goes onto the back stack.
        until(() -> toolbar.getMenu().size() == 1);
        assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0));
        until(() -> manager.getSupportFragmentManager().getBackStackEntryCount() == 1);
        RecyclerView local = null;
        for (android.support.v4.app.Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSkinDelete) {
                local = f.getView().findViewById(R.id.recycler_view);
            }
        }
        // The loop variable is copied into a final local so the lambdas below can use it.
        RecyclerView deleteList = local;
        // Only the downloaded skin is listed as deletable, and its row must be laid out before it
        // is clicked.
        until(() -> deleteList.getAdapter().getItemCount() == 1 && deleteList.getChildCount() == 1);
        assertEquals("删除", button(deleteList.getChildAt(0)));
        deleteList.getChildAt(0).findViewById(R.id.bt_select).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty back stack means the edit page has closed after the deletion.
        until(() -> manager.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(file.exists());
        assertEquals(1, store.load().size());
        assertEquals("-1", store.load().get(0).id);
        assertNull(colors.getCurrentSkinPath());
        assertEquals(defaultPage, colors.getColor(R.color.page_bg));
        // The row goes back to offering a download once the record is gone.
        until(() -> "下载".equals(button(row(list, "海洋"))));
    }
}
