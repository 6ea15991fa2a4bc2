/*
 * Exercises the long-video player's comment list, its reply panel and the comment dialog under
 * Robolectric, against a BackendServer whose Store the tests read to see what the app sent. Each
 * test builds ActivityVideoPlay for video 1, waits for the comment button, logs in through the
 * process-wide UserManager when needed, and opens FlashCommentFragment. Replies open
 * CommentReplyFragment, and posting goes through a CommentDialog taken from a fragment manager.
 * await polls a condition while draining the main looper for up to 30 seconds, since the server's
 * answers reach the screen only as posted callbacks. tearDown lets the screen's last requests
 * finish before logging out.
 */
package com.evtalor.threebears.fragment.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.model.Comment;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.CommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * J20: the comments of a long video; only a logged-in user posts, and not an empty comment; a
 * logged-in user likes and reports a comment and deletes their own.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCommentFragmentTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started and its address set before any activity is built, so each test
        // talks to its own server.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // the login lives in the app's process-wide UserManager: log out for the next test
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        // Only a test that logged in needs the logout; the first test may stay logged out after
        // its login click.
        if (users.isLoggedIn()) {
            // Fifty rounds of idling plus a 15 ms sleep, about 0.75 s, give replies still in
            // flight time to reach the main looper before the user is logged out.
            for (int i = 0; i < 50; i++) { // the screen's last requests finish first
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(15);
            }
            users.logout(null);
            // The logout finishes asynchronously, so the test waits for it before stopping the
            // server.
            await(() -> !users.isLoggedIn());
        }
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * Checks done after each round of idling the main looper and sleeping 15 ms, until it holds or
     * 30 seconds pass. The final assertTrue fails the test on a timeout, and it re-reads done, so
     * a condition met in the last round still passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lists the content of each Comment item in adapter order and skips items of other types. A
     * list with no adapter yet gives an empty list, so size checks can be polled before loading
     * ends.
     */
    private static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Comment) {
                texts.add(((Comment) adapter.getItem(i)).content);
            }
        }
        return texts;
    }

    /**
     * Searches only the activity's own fragment manager and returns the first fragment of the
     * type, or null. A CommentDialog inside the reply panel is a child fragment and is not found
     * here.
     */
    private static <F extends Fragment> F shown(ActivityVideoPlay activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void commentsListAndOnlyALoggedInUserPostsNonEmptyText() throws Exception {
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("1", null, false, "home"));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        // The comment button exists only once the player's layout is ready, so the test waits for
        // it before clicking.
        await(() -> activity.findViewById(R.id.iv_comment) != null);
        activity.findViewById(R.id.iv_comment).performClick();
        await(() -> shown(activity, FlashCommentFragment.class) != null);
        FlashCommentFragment fragment = shown(activity, FlashCommentFragment.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // Two comments are seeded on the server for video 1.
        await(() -> comments(list).size() == 2);
        assertTrue(comments(list).contains("讲得很清楚"));

        // logged out: the comment bar opens the login screen
        fragment.getView().findViewById(R.id.comment_layout).performClick();
        // With no login, the bar only starts ActivityLogin; Robolectric records the Intent instead
        // of starting it.
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read.
        boolean[] loggedIn = {false};
        ServiceLocator.getInstance().getSystem(UserManager.class).login("13800000001", "123456",
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String result) {
                        loggedIn[0] = success;
                    }
                });
        // Only a successful login sets the flag; a failed one leaves it false, and await fails
        // after 30 seconds.
        await(() -> loggedIn[0]);

        fragment.getView().findViewById(R.id.comment_layout).performClick();
        await(() -> shown(activity, CommentDialog.class) != null);
        CommentDialog dialog = shown(activity, CommentDialog.class);
        EditText input = dialog.getView().findViewById(R.id.fragment_play_page_comment_et_msg);
        // Text of spaces only counts as empty: a toast is shown and nothing is sent, so the list
        // stays at two.
        input.setText("   ");
        dialog.getView().findViewById(R.id.comment_btn_send).performClick();
        assertEquals(activity.getString(R.string.notice_comment_can_not_be_empty), ShadowToast.getTextOfLatestToast());

        input.setText("三兵营学会了");
        dialog.getView().findViewById(R.id.comment_btn_send).performClick();
        // The post succeeds once the list grows from 2 to 3, and the new comment is listed first.
        await(() -> comments(list).size() == 3);
        assertEquals("三兵营学会了", comments(list).get(0));
    }

    /** The shown row of the comment with this text, after the list has laid out. */
    private static View row(ListView list, String content) {
        // Advancing the looper clock by 100 ms lets the list lay out its rows before its children
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.comment);
            // Rows without a comment view give null and are skipped; the match is on the full
            // text.
            if (text != null && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    /** Opens video 1's player, logs the account in, and opens the comments once both rows are shown. */
    private ActivityVideoPlay openComments(String username) throws Exception {
        Intent intent = new Intent().putExtras(ActivityVideoPlay.getSkipBundle("1", null, false, "home"));
        ActivityVideoPlay activity = Robolectric.buildActivity(ActivityVideoPlay.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.iv_comment) != null);
        // Logs in before opening the comments, so the list is shown to a logged-in user from the
        // start.
        boolean[] loggedIn = {false};
        ServiceLocator.getInstance().getSystem(UserManager.class).login(username, "123456",
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String result) {
                        loggedIn[0] = success;
                    }
                });
        await(() -> loggedIn[0]);
        activity.findViewById(R.id.iv_comment).performClick();
        await(() -> shown(activity, FlashCommentFragment.class) != null);
        ListView list = shown(activity, FlashCommentFragment.class).getView().findViewById(R.id.listView);
        // Waiting for both seeded comments means the rows the tests look up are already there.
        await(() -> comments(list).size() == 2);
        return activity;
    }

    private static PopupWindow popup() {
        // Returns the popup window most recently shown in the application, which is the comment's
        // options popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    @Config(qualifiers = "h4000dp") // the placeholder-sized rows need a tall screen to be shown together
    public void aLoggedInUserLikesAndReportsACommentAndDeletesTheirOwn() throws Exception {
        // 13800000002 (user 1002) wrote "讲得很清楚" (1201); "收藏了" (1202) is user 1003's
        ActivityVideoPlay activity = openComments("13800000002");
        ListView list = shown(activity, FlashCommentFragment.class).getView().findViewById(R.id.listView);
        // The server's Store shows what the app sent, independent of what the screen shows.
        Store store = server.store;

        // like: the server counts it and the row shows the new count
        row(list, "收藏了").findViewById(R.id.dian_zan).performClick();
        // The like is counted on the server when comment 1202's top_num reaches 1.
        await(() -> "1".equals(Store.str(store.find("comments", "1202"), "top_num")));
        // The row is looked up again on each poll, because the list may rebuild its row views
        // after the count changes.
        await(() -> "1".equals(((TextView) row(list, "收藏了").findViewById(R.id.dian_zan)).getText().toString()));

        // another's comment: its popup has no delete; report is recorded once for this user
        row(list, "收藏了").performClick();
        PopupWindow options = popup();
        assertTrue(options.isShowing());
        // option_copy is the delete entry, and it is hidden for another user's comment.
        assertEquals(View.GONE, options.getContentView().findViewById(R.id.option_copy).getVisibility());
        // option_zan acts as the report entry: clicking it closes the popup and sends the report.
        options.getContentView().findViewById(R.id.option_zan).performClick();
        assertFalse(options.isShowing());
        // Exactly one report row for user 1002 on target 1202 must exist, so a duplicate record
        // fails the test.
        await(() -> store.where("comment_reports", o -> "1002".equals(Store.str(o, "uid"))
                && "1202".equals(Store.str(o, "target"))).size() == 1);
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // own comment: the popup offers delete; it leaves the server and the list
        row(list, "讲得很清楚").performClick();
        // The same popup object is shown again for the second row, so the view is read from the
        // earlier options reference.
        TextView delete = options.getContentView().findViewById(R.id.option_copy);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(activity.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        // The comment counts as deleted once its record is gone from the server, and then from the
        // list.
        await(() -> store.find("comments", "1201") == null);
        await(() -> comments(list).equals(Arrays.asList("收藏了")));
    }

    /** A comment's replies: the list shows them (read by pid) and a logged-in user's reply joins it. */
    @Test
    @Config(qualifiers = "h4000dp")
    public void aCommentsRepliesShowAndTakeANewOne() throws Exception {
        ActivityVideoPlay activity = openComments("13800000001");
        ListView list = shown(activity, FlashCommentFragment.class).getView().findViewById(R.id.listView);
        // The reply count on a row opens that comment's reply panel.
        row(list, "讲得很清楚").findViewById(R.id.reply_num).performClick();
        await(() -> shown(activity, CommentReplyFragment.class) != null);
        CommentReplyFragment replies = shown(activity, CommentReplyFragment.class);
        ListView replyList = replies.getView().findViewById(R.id.listView);
        // The reply list is read by the parent's id, so only the seeded reply to 1201 appears.
        await(() -> comments(replyList).equals(Arrays.asList("同意，节奏讲得很细")));
        // The panel's title must end at or above the top of the list's container, so it does not
        // cover the list.
        assertTrue(replies.getView().findViewById(R.id.title).getBottom() <= ((View) replyList.getParent()).getTop());

        replies.getView().findViewById(R.id.edit_bg).performClick();
        // The reply panel opens its dialog in its own child fragment manager, which shown() does
        // not search.
        await(() -> replies.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentDialog));
        CommentDialog dialog = (CommentDialog) replies.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommentDialog).findFirst().get();
        ((EditText) dialog.getView().findViewById(R.id.fragment_play_page_comment_et_msg)).setText("我也这么觉得");
        dialog.getView().findViewById(R.id.comment_btn_send).performClick();
        await(() -> comments(replyList).size() == 2);
        // The new reply is stored with pid 1201, the id of the comment it answers.
        assertEquals("1201", Store.str(server.store.where("comments",
                o -> "我也这么觉得".equals(Store.str(o, "content"))).get(0), "pid"));

        // closed, then opened again on the other comment in the same player: its header and a reply of its own
        replies.getView().findViewById(R.id.cancel).performClick();
        await(() -> shown(activity, CommentReplyFragment.class) == null);
        row(list, "收藏了").findViewById(R.id.reply_num).performClick();
        // The panel can be attached before its view exists, so the test waits for both.
        await(() -> shown(activity, CommentReplyFragment.class) != null && shown(activity, CommentReplyFragment.class).getView() != null);
        View second = shown(activity, CommentReplyFragment.class).getView();
        ListView secondList = second.findViewById(R.id.listView);
        // One header row and no replies: the panel reopened on 1202 must not keep the replies
        // loaded for 1201.
        await(() -> secondList.getHeaderViewsCount() == 1 && comments(secondList).isEmpty());
        // Child 0 is the header, and it shows the comment now being answered rather than the
        // earlier one.
        assertEquals("收藏了", ((TextView) secondList.getChildAt(0).findViewById(R.id.comment)).getText().toString());
        second.findViewById(R.id.edit_bg).performClick();
        await(() -> shown(activity, CommentReplyFragment.class).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentDialog));
        CommentDialog again = (CommentDialog) shown(activity, CommentReplyFragment.class).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommentDialog).findFirst().get();
        ((EditText) again.getView().findViewById(R.id.fragment_play_page_comment_et_msg)).setText("也收藏了");
        again.getView().findViewById(R.id.comment_btn_send).performClick();
        // Only the new reply is listed, so replies from the first panel did not leak into this
        // one.
        await(() -> comments(secondList).equals(Arrays.asList("也收藏了")));

        // Back closes the panel and the list's 关闭 then closes the list; reopened, Back closes it before the player
        activity.onBackPressed();
        await(() -> shown(activity, CommentReplyFragment.class) == null);
        shown(activity, FlashCommentFragment.class).getView().findViewById(R.id.tv_more).performClick();
        await(() -> shown(activity, FlashCommentFragment.class) == null);
        activity.findViewById(R.id.iv_comment).performClick();
        await(() -> shown(activity, FlashCommentFragment.class) != null);
        // With only the comment list open, Back closes it and leaves the player running.
        activity.onBackPressed();
        await(() -> shown(activity, FlashCommentFragment.class) == null);
        assertFalse(activity.isFinishing());
        // With nothing else open, Back finishes the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
