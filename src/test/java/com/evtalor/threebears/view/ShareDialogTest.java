/*
 * Drives the video player screen under Robolectric against an in-process backend server, opening
 * its share dialog twice: once to check that WeChat is refused with no report sent, and once to
 * check that QQ gets the video's share data and the server's share count for video "1" rises by
 * one. setUp starts a fresh server before each test and sets the threebears.server property to its
 * URL. tearDown stops the server and clears the property. await and openShare poll the main
 * looper, because answers come back from server threads.
 */
package com.evtalor.threebears.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/** J22: the player's share dialog hands the video to QQ and reports the share to the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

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
     * Polls for up to 30 seconds. Each round idles the main looper so posted callbacks run, then
     * sleeps 15 ms so server threads can progress. The final assert checks the condition once
     * more, so a timeout fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getDeclaredField only searches the class passed as owner, so owner must declare the field;
     * that is why the shareInfo lookup passes the component's superclass.
     */
    private static Object field(Object o, Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private long shares() {
        // The server holds this same lock around every API call, so the count is never read in the
        // middle of a handler's update.
        synchronized (server.store) {
            return Store.num(server.store.find("videos", "1"), "share_num");
        }
    }

    private ShareDialog openShare(ActivityVideoPlay activity) throws InterruptedException {
        activity.findViewById(R.id.image_share).performClick();
        // Checks that the latest dialog is both a ShareDialog and showing, so an earlier dismissed
        // dialog cannot satisfy the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void qqGetsTheVideoAndTheShareIsCounted() throws Exception {
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("1", null, false, "home"));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.image_share) != null);
        // This baseline is taken once the screen is ready, so both later checks compare against
        // the count from before any share.
        long before = shares();

        // a target with no component (WeChat) is refused and nothing is reported
        ShareDialog dialog = openShare(activity);
        dialog.findViewById(R.id.weixin).performClick();
        // String.valueOf turns a missing toast into "null" instead of throwing, so the wait simply
        // keeps polling.
        await(() -> "不支持的分享平台".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isShowing());
        assertEquals(before, shares());

        // QQ: the video's title and page go to the QQ component, and the server counts the share
        dialog = openShare(activity);
        dialog.findViewById(R.id.qq).performClick();
        // Reads the share component held by the registered ActivityResultHandler service, so the
        // test can inspect what the QQ click set up.
        Object component = field(ServiceLocator.getInstance().getService(ActivityResultHandler.class),
                ActivityResultHandler.class, "shareComponent");
        assertNotNull(field(component, component.getClass(), "tencent"));
        ShareInfo info = (ShareInfo) field(component, component.getClass().getSuperclass(), "shareInfo");
        assertEquals(3, info.type);
        assertEquals("星海争霸：三兵营速攻教学", info.title);
        assertTrue(info.url, info.url.endsWith("v3.html?vid=1"));
        assertTrue(info.imageUrl, info.imageUrl.endsWith("/files/img/cover.png"));
        // The report goes out asynchronously, so the count is polled; requiring exactly before + 1
        // also catches a share reported twice.
        await(() -> shares() == before + 1);
        await(() -> "分享成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isShowing());
    }
}
