/*
 * Robolectric tests that open each screen against a local backend server and check that it shows
 * its layout and the server's data. setUp starts the server and publishes its base URL in the
 * "threebears.server" system property. Screens are built through open, start and openNext, which
 * record every controller so tearDown can wind them down before the server stops. Text checks
 * search the whole view tree for a TextView containing the string, and awaitText repeats that
 * search while the main looper runs for up to 30 seconds. Tests that need a user log in through
 * the real login screen, and that user stays in the UserManager for the rest of the test.
 */
package com.evtalor.threebears.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorAblumVieoList;
import com.evtalor.threebears.activity.anchor.ActivityAnchorSet;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.explorer.ActivityAnchorRank;
import com.evtalor.threebears.activity.explorer.ActivityExplorerH5Gams;
import com.evtalor.threebears.activity.explorer.ActivityExplorerHotAnser;
import com.evtalor.threebears.activity.explorer.ActivityExplorerImagePager;
import com.evtalor.threebears.activity.explorer.ActivityPostTopic;
import com.evtalor.threebears.activity.explorer.ActivityQRCode;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.match.ActivityMathZone;
import com.evtalor.threebears.activity.other.ActivityGuideStepFirst;
import com.evtalor.threebears.activity.other.ActivityLabelListVideo;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.self.ActivityVideoList;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.settings.ActivitySetup;
import com.evtalor.threebears.activity.user.settings.backstage.ActivityDeviceInfo;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyCookie;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyLevel;
import com.evtalor.threebears.activity.user.userinfo.ActivityPersonalInformation;
import com.evtalor.threebears.activity.user.userinfo.ActivitySign;
import com.evtalor.threebears.fragment.module.player.PlayerExtraFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.resp.Special;
import com.evtalor.threebears.model.resp.VideoTag;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Each screen written new opens as its starter opens it, shows its layout and the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    /**
     * A new server is started in every setUp and stopped in tearDown, so no test sees another
     * test's server. Its baseUrl also builds the URLs that tests pass to or expect from web
     * screens.
     */
    private BackendServer server;
    /**
     * Every controller that start builds, in opening order. tearDown needs this list to pause,
     * stop and destroy the activities, because Robolectric does not finish them on its own.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The property is set before any screen is built, so requests a screen sends while it
        // starts go to this server.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // the app keeps its loading dialog and event subscribers in statics, which outlive the test
        AppUtils.dismissLoading();
        // Each controller goes through pause, stop and destroy in the order the screens were
        // opened, which matches the normal lifecycle order for resumed activities.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The server is stopped only after the screens are destroyed. Its property is then cleared
        // so the next test's setUp sets a new address.
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Polls for at most 30 seconds of wall-clock time. Each turn moves the main looper's clock 15
     * ms and also sleeps 15 ms of real time, so replies from background network threads can reach
     * the looper. It returns quietly on timeout, so callers assert the condition afterwards. The
     * final idle() runs anything that became due after the last check.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            Thread.sleep(15);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an explicit intent for the screen class. A null extras bundle means the screen starts
     * with no extras.
     */
    private <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(screen, intent);
    }

    /**
     * The controller is recorded before setup(), which runs create, start, resume and makes the
     * window visible, and then returns the activity.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Opens what the screen just started, with the starter's intent. */
    private Activity openNext(Activity starter) {
        // getNextStartedActivity takes the intent out of the shadow's queue. A second call
        // therefore returns the next started intent, or null once none is left.
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertNotNull("nothing started from " + starter, next);
        // The intent is replayed exactly as the starter built it, so the new screen gets the same
        // extras a user's tap would give it.
        return start(activityClass(next), next);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the explicit component the starter set. A missing class becomes
            // a test failure rather than a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first search that uses substring matching, so "LV.3" would also match a view that
     * shows "LV.30". Only TextView and its subclasses, such as EditText and Button, are checked.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void awaitText(Activity a, String text) throws InterruptedException {
        idleUntil(() -> shows(a, text));
        // The assertion repeats the search because idleUntil does not fail on timeout. The failure
        // message names the screen class and the text it was waiting for.
        assertTrue(a.getClass().getSimpleName() + " shows " + text, shows(a, text));
    }

    /** The page view inside the screen's X5 web view. */
    private static WebView webkit(Activity a) {
        // The view with id web_view is cast to a ViewGroup, and its first child is taken as the
        // android WebView, whose shadow records loaded URLs.
        return (WebView) ((ViewGroup) a.findViewById(R.id.web_view)).getChildAt(0);
    }

    /**
     * Reads the arguments as key, value pairs. For example, extras("id", "501", "title", "x")
     * holds two string entries. An odd count throws ArrayIndexOutOfBoundsException when it reaches
     * the last key.
     */
    private static Bundle extras(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            b.putString(keyValues[i], keyValues[i + 1]);
        }
        return b;
    }

    private static UserManager users() {
        // The UserManager that the app's screens share. logIn reads the signed-in user from its
        // public user field.
        return ServiceLocator.getInstance().getSystem(UserManager.class);
    }

    /** Logs in on the login screen, as a user does. */
    private void logIn(String username) throws InterruptedException {
        // The password is always "123456". The login screen finishing is the sign of a successful
        // login, and the username check confirms that the UserManager now holds the account typed
        // in.
        ActivityLogin login = open(ActivityLogin.class, null);
        ((EditText) login.findViewById(R.id.et_login_name)).setText(username);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        idleUntil(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(username, users().user.username);
    }

    @Test
    public void loggedInUsersOwnScreensShowTheirAccount() throws Exception {
        // The login persists in the UserManager, so every screen opened later in this test sees
        // the same account.
        logIn("13800000001");

        awaitText(open(ActivityPersonalInformation.class, null), "熊猫观众");
        // a daily sign-in gives cookies and experience, which the record pages list
        ActivitySign sign = open(ActivitySign.class, null);
        // Waiting for the sign dialog makes sure the sign-in reply has arrived before the level
        // and cookie pages load their records. Without this wait, "+10" and "饼干：5" could be
        // missing.
        idleUntil(() -> sign.getSupportFragmentManager().findFragmentByTag("signDialogFragment") != null);
        ActivityMyLevel level = open(ActivityMyLevel.class, null);
        awaitText(level, "LV.3");
        awaitText(level, "+10");
        ActivityMyCookie cookie = open(ActivityMyCookie.class, null);
        awaitText(cookie, "饼干：5");
        awaitText(cookie, "每日签到");
        // The list's parent is the container it is placed in. The header views must end at or
        // above that container's top, which checks that they do not overlap the list.
        View cookieList = (View) cookie.findViewById(R.id.listView).getParent();
        assertTrue(cookie.findViewById(R.id.tv_cookie_num).getBottom() <= cookieList.getTop()
                && cookie.findViewById(R.id.my_record).getBottom() <= cookieList.getTop());
        // A non-zero height shows that the cookie icon was actually laid out, not only inflated.
        assertTrue(cookie.findViewById(R.id.iv_cookie).getHeight() > 0);
        assertEquals("最近获得记录", ((TextView) cookie.findViewById(R.id.my_record)).getText().toString());
        ActivitySetup setup = open(ActivitySetup.class, null);
        // The logout entry is visible because the user logged in above.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.tv_logout).getVisibility());
        awaitText(open(ActivityGuideStepFirst.class, null), "星海争霸");

        // the posting screens a logged-in user opens from a topic and from a feed item
        assertNotNull(open(ActivityPostTopic.class, extras("cateId", "302", "TopicId", "401")).findViewById(R.id.wirte_value));
        // Both posting screens must inflate their input field with the extras a topic or feed item
        // passes them.
        assertNotNull(open(ActivityExplorerHotAnser.class, extras("id", "501", "title", "星海争霸圈")).findViewById(R.id.wirte_value));

        // the web page gets the user's uc
        ActivityWebView web = open(ActivityWebView.class, extras("url", server.baseUrl() + "/h5/mall/", "title", "商城"));
        // The shadow of the inner WebView reports the last URL loaded into it. The check expects
        // the page URL with a "uc" query parameter appended.
        String loaded = shadowOf(webkit(web)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/h5/mall/?uc="));
    }

    @Test
    public void anchorZoneLeadsToItsHotRankAndAlbum() throws Exception {
        // Anchor id "201" is the one that the backend serves as 小熊解说.
        ActivityAnchorZone zone = open(ActivityAnchorZone.class, extras("anchor_id", "201"));
        awaitText(zone, "小熊解说");
        // The hot-rank link is looked up only after the anchor's data has arrived, because
        // findViewById returns null for it until then.
        idleUntil(() -> zone.findViewById(R.id.anchor_hot_rank) != null);
        zone.findViewById(R.id.anchor_hot_rank).performClick();
        // openNext replays whatever intent the hot-rank click started, so this test never names
        // the rank screen's class.
        Activity hotRank = openNext(zone);
        awaitText(hotRank, "星海争霸：三兵营速攻教学");

        // The album travels in the intent as a Serializable Special under "special", with its
        // single video. The key "ablum_name" is used exactly as the screen reads it.
        Special album = new Special();
        album.title = "速攻合集";
        Video video = new Video();
        video.id = "1";
        video.title = "星海争霸：三兵营速攻教学";
        album.anchor_album_videos = new ArrayList<>(Arrays.asList(video));
        Bundle b = extras("anchor_id", "201", "ablum_name", album.title);
        b.putSerializable("special", album);
        awaitText(open(ActivityAnchorAblumVieoList.class, b), video.title);
    }

    @Test
    public void anchorListAndRankShowTheGamesAnchors() throws Exception {
        // Both screens must list the anchor that the backend serves.
        awaitText(open(ActivityAnchorSet.class, null), "小熊解说");
        awaitText(open(ActivityAnchorRank.class, null), "小熊解说");
    }

    @Test
    public void mainTabsShowTheMenus() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        awaitText(main, "星海争霸");
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // Index 2 selects the third tab, whose menu shows "方块大陆".
        tabs.getTabAt(2).select();
        awaitText(main, "方块大陆");
    }

    @Test
    public void videoListsShowTheirVideos() throws Exception {
        // The tag is passed as a serialized object under the screen's own KEY_TAG constant, with
        // cate_id "102".
        VideoTag tag = new VideoTag();
        tag.id = "1";
        tag.cate_id = "102";
        tag.title = "英雄远征";
        Bundle b = new Bundle();
        b.putSerializable(ActivityLabelListVideo.KEY_TAG, tag);
        awaitText(open(ActivityLabelListVideo.class, b), "英雄远征：新英雄上手");

        awaitText(open(ActivityVideoList.class, extras("oid", "1022", "type", "2", "name", "英雄远征-野区")), "英雄远征：野区路线");

        // getSkipBundle builds the player's extras for video id "1". The test then checks that the
        // title shows and that a PlayerExtraFragment has been added.
        ActivityVideoPlay play = open(ActivityVideoPlay.class, ActivityVideoPlay.getSkipBundle("1", null, false, "33"));
        awaitText(play, "星海争霸：三兵营速攻教学");
        assertTrue(play.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PlayerExtraFragment));
    }

    @Test
    public void matchZoneShowsTheCompetitionAndItsIntro() throws Exception {
        ActivityMathZone zone = open(ActivityMathZone.class, extras("id", "801"));
        awaitText(zone, "年度第一项大赛");
        awaitText(zone, "北极熊");
        // The intro view appears only after the tap, so the test waits until findViewById no
        // longer returns null before reading it.
        zone.findViewById(R.id.match_content).performClick();
        idleUntil(() -> zone.findViewById(R.id.content) != null);
        assertEquals("年度第一项大赛", ((TextView) zone.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void plainScreensShowTheirViews() throws Exception {
        ActivityExplorerH5Gams games = open(ActivityExplorerH5Gams.class, null);
        // The games screen loads its game-center page straight into the web view when it is
        // created.
        assertTrue(shadowOf(webkit(games)).getLastLoadedUrl().contains("/h5/fx_currency/gameCenter.html"));
        // The QR screen must inflate its camera preview view.
        assertNotNull(open(ActivityQRCode.class, null).findViewById(R.id.preview_view));

        Bundle images = new Bundle();
        images.putStringArrayList("URLs", new ArrayList<>(Arrays.asList(server.baseUrl() + "/files/img/cover.png", server.baseUrl() + "/files/img/avatar.png")));
        // "postion" is the key as the screen spells it. Index 1 of two URLs should make the
        // 1-based counter read "2/2".
        images.putInt("postion", 1);
        awaitText(open(ActivityExplorerImagePager.class, images), "2/2");

        // Every device field is passed as a string extra, and the device id is expected after the
        // label "设备标识: ".
        awaitText(open(ActivityDeviceInfo.class, extras("deviceId", "d-1", "deviceName", "maker", "androidVersion", "15",
                "appVersion", "1.0", "channel", "c", "deviceType", "model")), "设备标识: d-1");
    }
}
