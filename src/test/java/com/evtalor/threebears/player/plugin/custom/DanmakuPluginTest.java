/*
 * Plays video 1 in ActivityVideoPlay under Robolectric, goes full screen, and checks the
 * DanmakuPlugin: danmaku load from the server, a toggle shows and hides them, sending needs a
 * login, and the allowed location depends on the user's level. The plugin has no public access, so
 * field walks the class hierarchy by reflection from the activity's mediaController through
 * pluginManager to the plugin, its DanmakuView and its sendPopup. setUp also makes
 * ConnectivityManager report a connected Wi-Fi network. await and idle drive the main looper
 * between steps, and the test reads and edits the server's Store to set a level and to check what
 * was sent.
 */
package com.evtalor.threebears.player.plugin.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.VideoView;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

/** J19: the player's danmaku load from the video's barrage file, toggle, and are sent by level. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuPluginTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager reports a connected Wi-Fi network for the whole test.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        UserManager users = users();
        if (users.isLoggedIn()) {
            // Fifty rounds, about 0.75 s, let the screen's last requests finish before the logout.
            idle(50);
            users.logout(null);
            await(() -> !users.isLoggedIn());
        }
        server.stop();
        System.clearProperty("threebears.server");
    }

    private static UserManager users() {
        return ServiceLocator.getInstance().getSystem(UserManager.class);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            // One round per check, so the condition is tested about every 15 ms for up to 30
            // seconds.
            idle(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each round runs everything posted to the main looper, then sleeps 15 ms so work from other
     * threads has time to be posted.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    /**
     * getDeclaredField sees only the class's own fields, so the search moves up each superclass.
     * It throws NoSuchFieldException only when no class in the chain declares the name.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The texts of the danmaku the view holds. */
    private static List<String> texts(DanmakuView view) throws Exception {
        List<String> texts = new ArrayList<>();
        // The view's danmakus field holds everything loaded or added, whether or not it is drawn
        // yet.
        IDanmakus danmakus = (IDanmakus) field(view, "danmakus");
        for (BaseDanmaku d : danmakus.items()) {
            // String.valueOf turns a null text into "null" instead of throwing.
            texts.add(String.valueOf(d.text));
        }
        return texts;
    }

    private static void login(String name) throws InterruptedException {
        boolean[] done = {false};
        users().login(name, "123456", new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                done[0] = success;
            }
        });
        // Only a successful login ends the wait; a failure times out after 30 seconds.
        await(() -> done[0]);
    }

    private static ActivityVideoPlay open(String videoId) throws Exception {
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle(videoId, null, false, "home"));
        ActivityController<ActivityVideoPlay> controller = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup();
        ActivityVideoPlay activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        // The full-screen button is clicked only after playback has started.
        await(videoView::isPlaying);
        // full screen: the small controls' button asks for landscape, and the device turns
        activity.findViewById(R.id.media_plugin_small_bottom_full_img).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // A copy of the current configuration with only the orientation changed is delivered, the
        // same change a turning device would report.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Two rounds let the layout change to the large controls before the caller looks up their
        // views.
        idle(2);
        return activity;
    }

    private static DanmakuPlugin plugin(ActivityVideoPlay activity) throws Exception {
        // The path is mediaController, then its pluginManager, then the manager's plugins list.
        Object manager = field(field(activity, "mediaController"), "pluginManager");
        for (Object p : (List<?>) field(manager, "plugins")) {
            if (p instanceof DanmakuPlugin) {
                return (DanmakuPlugin) p;
            }
        }
        throw new AssertionError("no DanmakuPlugin");
    }

    @Test
    public void danmakuLoadToggleAndSendByLevel() throws Exception {
        ActivityVideoPlay activity = open("1");
        DanmakuPlugin plugin = plugin(activity);
        DanmakuView danmakuView = (DanmakuView) field(plugin, "danmakuView");
        // isPrepared turns true once the barrage file has been loaded into the view.
        await(danmakuView::isPrepared);
        // The barrage file for video 1 is seeded with four danmaku on the server.
        assertEquals(4, texts(danmakuView).size());
        assertTrue(texts(danmakuView).contains("主播好强"));

        // the danmaku start off (the player's setting); the toggle shows and hides them
        View toggle = activity.findViewById(R.id.media_plugin_large_top_barrage_txt);
        // Each click flips the view between INVISIBLE and VISIBLE, and it starts INVISIBLE.
        assertEquals(View.INVISIBLE, danmakuView.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, danmakuView.getVisibility());
        toggle.performClick();
        assertEquals(View.INVISIBLE, danmakuView.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, danmakuView.getVisibility());

        // logged out: the send button opens the login screen
        View send = activity.findViewById(R.id.media_plugin_large_send_barrage);
        send.performClick();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // level 1: top and bottom are refused, the choice stays at the center
        login("13800000003");
        idle(2);
        send.performClick();
        // Five rounds let the send popup appear after the click.
        idle(5);
        PopupWindow popup = (PopupWindow) field(plugin, "sendPopup");
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        RadioGroup location = panel.findViewById(R.id.rg_location);
        // Checking top is refused: the group falls back to center and a toast explains why.
        location.check(R.id.rb_damu_top);
        assertEquals(R.id.rb_damu_center, location.getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.damu_level_msg_1), ShadowToast.getTextOfLatestToast());
        location.check(R.id.rb_damu_bottom);
        assertEquals(R.id.rb_damu_center, location.getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.damu_level_msg_2), ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.back).performClick();
        idle(2);
        // The user is logged out so the next login picks up the level changed below.
        users().logout(null);
        await(() -> !users().isLoggedIn());

        // level 4 (set in the server's data): bottom is allowed, and the sent danmaku is kept
        server.store.user("1003").addProperty("level", "4");
        login("13800000003");
        idle(2);
        send.performClick();
        idle(5);
        // The same popup instance is reused for the second send, so the earlier panel and location
        // references still apply.
        assertTrue(popup.isShowing());
        location.check(R.id.rb_damu_bottom);
        assertEquals(R.id.rb_damu_bottom, location.getCheckedRadioButtonId());
        ((EditText) panel.findViewById(R.id.fragment_play_page_comment_et_msg)).setText("三兵营冲");
        panel.findViewById(R.id.comment_btn_send).performClick();
        // The sent danmaku is added to the view at once, before the server has stored it.
        assertTrue(texts(danmakuView).contains("三兵营冲"));
        await(() -> server.store.where("barrages", b -> "三兵营冲".equals(b.get("content").getAsString())).size() == 1);
        // The stored location_type is the library's TYPE_FIX_BOTTOM constant, matching the bottom
        // choice.
        assertEquals(BaseDanmaku.TYPE_FIX_BOTTOM,
                server.store.where("barrages", b -> "三兵营冲".equals(b.get("content").getAsString())).get(0)
                        .get("location_type").getAsInt());

        // the video opened again loads it from the barrage file
        activity.finish();
        // Five rounds let the finish complete before the video is opened again.
        idle(5);
        DanmakuView again = (DanmakuView) field(plugin(open("1")), "danmakuView");
        await(again::isPrepared);
        // Five danmaku: the four seeded ones plus the one just sent, now read back from the file.
        assertEquals(5, texts(again).size());
        assertTrue(texts(again).contains("三兵营冲"));
    }
}

