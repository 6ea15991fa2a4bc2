/*
 * Exercises the community tab and the post screen end to end against a local backend. The tab's
 * category, pinned and paged lists are read from the seeded store, and tapping a post starts
 * ActivityTheme with the post id. That screen asks for its comments only once its WebView reports
 * the page finished. Comments, replies and reports are written to or read from server.store
 * directly, either to give a screen something to list or to confirm the app's requests landed. A
 * login made through UserManager carries across tests, so tearDown undoes it, and settle() follows
 * every click so views show the server's answer.
 */
package com.evtalor.threebears.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.fragment.module.player.CommentReplyFragment;
import com.evtalor.threebears.model.Comment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** J34: the community tab lists categories, pinned and paged posts; a post opens with its comments. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabSocialTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The property must hold this backend's URL before MainActivity or ActivityTheme is built,
        // because that is where the app sends its requests.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // the login lives in the app's process-wide UserManager: log out for the next test
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        if (users.isLoggedIn()) {
            users.logout(null);
            // The logout may finish after the call returns, so the test waits for the flag to drop
            // before stopping the server.
            MineTesting.settleUntil(() -> !users.isLoggedIn());
        }
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Idles the main looper fifty times with a 20 ms real sleep between rounds, which gives other
     * threads about a second to post results back. It then waits for outstanding calls through
     * MineTesting.awaitCalls.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    @Test
    public void tabListsPostsAndAPostOpensWithItsComments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        settle();
        // If several FragmentTabSocial instances are attached, the last one found wins; its root
        // view is searched for every list below.
        ViewGroup tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabSocial) {
                tab = (ViewGroup) f.getView();
            }
        }

        // hot categories (星海争霸, 英雄远征), the pinned post, then the other posts newest reply first
        ViewGroup types = tab.findViewById(R.id.type_layout);
        // Two hot categories are expected, and the first row's title is read from its rvalue
        // child.
        assertEquals(2, types.getChildCount());
        assertEquals("星海争霸", ((TextView) types.getChildAt(0).findViewById(R.id.rvalue)).getText().toString());
        ViewGroup pinned = tab.findViewById(R.id.parent_layout);
        assertEquals(1, pinned.getChildCount());
        assertEquals("求三兵营打法", ((TextView) pinned.getChildAt(0).findViewById(R.id.top_title)).getText().toString());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // Position 0 of the adapter is not a post, so the three seeded posts fill positions 1 to
        // 3. Position 1 is the one with the newest reply.
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        // In these rows the tv_time view is expected to show the post title.
        TextView first = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_time);
        assertEquals("城堡设计", first.getText().toString());

        // two comments on post 604, made for this test
        for (String text : new String[]{"第一条", "第二条"}) {
            // These comments are added after the tab has loaded but before the post opens, so they
            // appear only because the post screen fetches comments when it opens. Both share one
            // create_time, and the assertion below expects the later-added comment to be listed
            // first.
            JsonObject c = new JsonObject();
            c.addProperty("publish_id", "604");
            c.addProperty("type", "bbs");
            c.addProperty("uid", "1003");
            c.addProperty("nickname", "方块迷");
            c.addProperty("content", text);
            c.addProperty("create_time", "1713913700");
            server.store.add("publish_comments", c);
        }

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Under Robolectric the click only records the Intent, so the test takes it and builds
        // ActivityTheme from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTheme.class.getName(), intent.getComponent().getClassName());
        assertEquals("604", intent.getStringExtra("id"));

        ActivityTheme theme = Robolectric.buildActivity(ActivityTheme.class, intent).setup().get();
        settle();
        // The WebView is the first child of the web_view container, so it is fetched by position.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) theme.findViewById(R.id.web_view)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("id=604"));
        // the page finished loading: the screen asks for the post and its comments
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        ListView comments = theme.findViewById(R.id.listView);
        // The count is one leading non-comment item plus the two comments seeded above.
        assertEquals(1 + 2, comments.getAdapter().getCount());
        assertEquals("第二条", ((Comment) comments.getAdapter().getItem(1)).content);
        // Opening the post is expected to raise its stored view_num from none to 1.
        assertEquals("1", server.store.find("posts", "604").get("view_num").getAsString());
    }

    /** Post 602 opened with its comments (the web page finished loading). */
    private static ActivityTheme openPost() throws InterruptedException {
        // Post 602 is opened directly, without going through the tab; the id extra is all the
        // screen is given.
        ActivityTheme theme = Robolectric.buildActivity(ActivityTheme.class, new Intent().putExtra("id", "602")).setup().get();
        settle();
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) theme.findViewById(R.id.web_view)).getChildAt(0);
        // Robolectric's WebView does not load pages, so onPageFinished is fired by hand. Without
        // it the post and its comments are never requested.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        return theme;
    }

    /** The reply panel a comment row's 回复 opened on the post's screen. */
    private static CommentReplyFragment replyPanel(ActivityTheme theme, int row) throws InterruptedException {
        ListView comments = theme.findViewById(R.id.listView);
        // row indexes the ListView's laid-out children, so row 1 is the first comment when child 0
        // is the leading item.
        comments.getChildAt(row).findViewById(R.id.reply_num).performClick();
        settle();
        // The reply panel is looked up among the activity's fragments after the click has settled.
        for (android.support.v4.app.Fragment f : theme.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentReplyFragment) {
                return (CommentReplyFragment) f;
            }
        }
        // Reached when the click did not attach a CommentReplyFragment.
        throw new AssertionError("no reply panel");
    }

    /** A reply to a post's comment is listed in that comment's reply panel and counted on the comment. */
    @Test
    public void aCommentOnAPostTakesAReply() throws Exception {
        // The test logs in first so the reply is sent under a known account.
        MineTesting.login("13800000002");
        ActivityTheme theme = openPost();
        // 熊猫观众's seeded comment on 602, no replies yet
        CommentReplyFragment panel = replyPanel(theme, 1);
        // The title shows the chosen comment's reply count, which is zero before this test.
        assertEquals("0条回复", ((TextView) panel.getView().findViewById(R.id.title)).getText().toString());

        // Tapping the edit area opens a CommentDialog as a child fragment of the panel. The loop
        // below finds it, types the reply and presses send.
        panel.getView().findViewById(R.id.edit_bg).performClick();
        settle();
        for (android.support.v4.app.Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (f instanceof CommentDialog) {
                ((EditText) f.getView().findViewById(R.id.fragment_play_page_comment_et_msg)).setText("互相学习");
                f.getView().findViewById(R.id.comment_btn_send).performClick();
            }
        }
        settle();
        ListView replies = panel.getView().findViewById(R.id.listView);
        // The count is one leading item plus the single new reply.
        assertEquals(1 + 1, replies.getAdapter().getCount());
        Comment reply = (Comment) replies.getAdapter().getItem(1);
        assertEquals("互相学习", reply.content);
        // The reply is addressed to the author of the comment it answers.
        assertEquals("熊猫观众", reply.to_user);
        // Store id 1 is the comment the reply went under, and its server-side reply_num must now
        // be 1.
        assertEquals("1", server.store.find("publish_comments", "1").get("reply_num").getAsString());

        // the post opened again: its list holds the comment alone, which shows its reply count
        ListView comments = openPost().findViewById(R.id.listView);
        assertEquals(1 + 1, comments.getAdapter().getCount());
        // The reopened list shows the count it read back from the server.
        assertEquals("1回复", ((TextView) comments.getChildAt(1).findViewById(R.id.reply_num)).getText().toString());
    }

    /** A logged-in user likes a post's comment, reports the post and reports a reply in a comment's panel. */
    @Test
    public void aPostsCommentIsLikedAndThePostAndAReplyReported() throws Exception {
        // A reply under comment 1 is seeded in the store so the panel has a row to report. Its
        // generated id is kept because the report must target it.
        JsonObject r = new JsonObject();
        r.addProperty("publish_id", "602");
        r.addProperty("type", "bbs");
        r.addProperty("pid", "1");
        r.addProperty("uid", "1003");
        r.addProperty("nickname", "方块迷");
        r.addProperty("to_user", "熊猫观众");
        r.addProperty("content", "我也学到了");
        r.addProperty("create_time", "1713800000");
        String replyId = server.store.add("publish_comments", r).get("id").getAsString();
        MineTesting.login("13800000002");
        ActivityTheme theme = openPost();
        ListView comments = theme.findViewById(R.id.listView);

        // Child 1 is the first comment row; its dian_zan view sends the like and then shows the
        // new count.
        comments.getChildAt(1).findViewById(R.id.dian_zan).performClick();
        settle();
        assertEquals("1", server.store.find("publish_comments", "1").get("top_num").getAsString());
        assertEquals("1", ((TextView) comments.getChildAt(1).findViewById(R.id.dian_zan)).getText().toString());
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        // Tapping the comment row opens a PopupWindow. Clicking option_zan there is expected to
        // file a report, not a like.
        comments.getChildAt(1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_zan).performClick();
        settle();
        // The report is matched by the uid the test expects for the logged-in account and by
        // target 1, the comment's id.
        assertEquals(1, server.store.where("publish_comment_reports", o -> "1002".equals(Store.str(o, "uid"))
                && "1".equals(Store.str(o, "target"))).size());

        // The share button opens a dialog, and its jubao view files a report on the whole post.
        theme.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jubao).performClick();
        settle();
        assertEquals(1, server.store.where("publish_reports", o -> "1002".equals(Store.str(o, "uid"))
                && "602".equals(Store.str(o, "target"))).size());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        // Row 1 of the comment's reply panel is the seeded reply. Its report lands in the same
        // table as comment reports, keyed by the reply's id.
        ListView replies = replyPanel(theme, 1).getView().findViewById(R.id.listView);
        replies.getChildAt(1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_zan).performClick();
        settle();
        assertEquals(1, server.store.where("publish_comment_reports", o -> "1002".equals(Store.str(o, "uid"))
                && replyId.equals(Store.str(o, "target"))).size());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }
}
