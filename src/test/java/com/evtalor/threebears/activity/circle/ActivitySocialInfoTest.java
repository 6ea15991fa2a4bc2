/*
 * Tests the news article screen: ActivitySocialInfo is opened with a SocialInfo extra for article
 * 701, after one comment by user 1002 has been added to news_comments. Robolectric's WebView only
 * records the URL it was asked to load, so each test calls the WebViewClient's onPageFinished
 * itself; the comments list is filled after that. The first test comments through
 * PlayerBottomFragment's comment panel. The second test reports the existing comment and replies
 * to it through the list's popup options and a CommentDialog. settle() is a private copy of the
 * helper in ActivityCircleTest.
 */
package com.evtalor.threebears.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.fragment.module.player.PlayerBottomFragment;
import com.evtalor.threebears.model.SocialInfo;
import com.evtalor.threebears.model.TopicReply;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.CommentDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** J38: a news article with its comments; a logged-in user comments on it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySocialInfoTest {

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

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Same 50 rounds of looper idling and 20 ms sleeps as the circle tests, ending with
        // MineTesting.awaitCalls.
        MineTesting.awaitCalls();
    }

    @Test
    public void articleShowsItsCommentsAndTakesANewOne() throws Exception {
        JsonObject old = new JsonObject();
        old.addProperty("news_id", "701");
        old.addProperty("uid", "1002");
        old.addProperty("nickname", "星际玩家");
        old.addProperty("content", "决赛太精彩");
        // A fixed create_time keeps the seeded comment older than any comment made during the
        // test.
        old.addProperty("create_time", "1713913700");
        // The first comment in an empty store; the report and reply checks below refer to it as
        // "1".
        server.store.add("news_comments", old);

        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        users.login("13800000001", "123456", null);
        settle();
        assertTrue(users.isLoggedIn());

        SocialInfo info = new SocialInfo();
        info.id = "701";
        info.title = "星海争霸春季赛落幕";
        info.comment_num = "1";
        ActivitySocialInfo activity = Robolectric.buildActivity(ActivitySocialInfo.class,
                new Intent().putExtra("info", info)).setup().get();
        settle();
        // activity.webView is treated as a ViewGroup whose first child is the real WebView.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) activity.webView).getChildAt(0);
        // The loaded URL carries news_id taken from info.id.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("news_id=701"));
        // the article page finished loading: its comments are asked for
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        ListView list = activity.findViewById(R.id.listView);
        // The comment sits at index 1, so the adapter holds one entry ahead of the comments.
        assertEquals(1 + 1, list.getAdapter().getCount());
        assertEquals("决赛太精彩", ((TopicReply) list.getAdapter().getItem(1)).content);

        // comment through the bottom bar's comment panel
        PlayerBottomFragment bottom = null;
        // Keeps the last PlayerBottomFragment found; bottom stays null if none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlayerBottomFragment) {
                bottom = (PlayerBottomFragment) f;
            }
        }
        // Tapping edit_bg opens the comment panel, whose dialog holds the text field and send
        // button used next.
        bottom.getView().findViewById(R.id.edit_bg).performClick();
        settle();
        ((EditText) bottom.commentPanel.getDialog().findViewById(R.id.fragment_play_page_comment_et_msg)).setText("冠军实至名归");
        bottom.commentPanel.getDialog().findViewById(R.id.comment_btn_send).performClick();
        settle();

        assertEquals(2, server.store.all("news_comments").size());
        // Index 1 of news_comments is the new comment, after the seeded one.
        JsonObject mine = server.store.all("news_comments").get(1);
        assertEquals("1001", mine.get("uid").getAsString());
        assertEquals("冠军实至名归", mine.get("content").getAsString());
        // The article's server record reports a comment_num of "1" after the new comment.
        assertEquals("1", server.store.find("news", "701").get("comment_num").getAsString());
        // The new comment now takes index 1 of the list, ahead of the older one.
        assertEquals("冠军实至名归", ((TopicReply) list.getAdapter().getItem(1)).content);
    }

    /**
     * Another user's comment on the article is reported, then takes a reply, kept under that
     * comment and shown first.
     */
    @Test
    public void aCommentOnTheArticleTakesAReply() throws Exception {
        JsonObject old = new JsonObject();
        old.addProperty("news_id", "701");
        old.addProperty("uid", "1002");
        old.addProperty("nickname", "星际玩家");
        old.addProperty("content", "决赛太精彩");
        old.addProperty("create_time", "1713913700");
        server.store.add("news_comments", old);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ServiceLocator.getInstance().getSystem(UserManager.class).login("13800000001", "123456", null);
        settle();

        SocialInfo info = new SocialInfo();
        info.id = "701";
        ActivitySocialInfo activity = Robolectric.buildActivity(ActivitySocialInfo.class,
                new Intent().putExtra("info", info)).setup().get();
        settle();
        // The comments are only requested once the page counts as finished, so the test fires
        // onPageFinished by hand.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) activity.webView).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        ListView list = activity.findViewById(R.id.listView);
        // 举报 in the comment's options: kept once for this user
        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_zan).performClick();
        settle();
        // Exactly one report by user 1001 against target "1", the seeded comment.
        assertEquals(1, server.store.where("news_comment_reports", o -> "1001".equals(Store.str(o, "uid"))
                && "1".equals(Store.str(o, "target"))).size());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_report).performClick();
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentDialog) {
                ((EditText) f.getView().findViewById(R.id.fragment_play_page_comment_et_msg)).setText("同感");
                f.getView().findViewById(R.id.comment_btn_send).performClick();
            }
        }
        settle();

        JsonObject reply = server.store.all("news_comments").get(1);
        // The reply is stored as a new news_comments record whose pid points to the seeded comment
        // "1".
        assertEquals("1", reply.get("pid").getAsString());
        assertEquals("同感", reply.get("content").getAsString());
        // The list's first comment entry now names the seeded comment's author as to_user, so the
        // reply is shown first.
        assertEquals("星际玩家", ((TopicReply) list.getAdapter().getItem(1)).to_user);
    }
}
