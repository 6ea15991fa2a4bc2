/*
 * Tests ActivityMatchContent for match 1101 against the server inherited from AccountScreens. One
 * test checks that the pager's tabs follow the match's menu and the header layout. It also checks
 * that sending a discussion comment while logged out opens login, while a logged-in user's comment
 * is posted, and a second user answers it and reports it through the row popup. The other test
 * fills the store with videos and checks that scrolling the video tab appends a second page with
 * no repeated ids. logOut settles and clears the user after each test.
 */
package com.evtalor.threebears.activity.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.fragment.module.comment.MatchCommentFragment;
import com.evtalor.threebears.fragment.module.match.MatchVideoFragment;
import com.evtalor.threebears.model.ReplyItem;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** J32: a match shows the tabs its menu names; commenting in its discussion needs a login; another user answers and reports a comment. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMatchContentTest extends AccountScreens {

    @After
    public void logOut() throws Exception {
        // Pending requests land before the user is cleared, so they don't run for the next test.
        settle();
        users().user = null;
    }

    @Test
    public void tabsFollowTheMenuAndOnlyALoggedInUserComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContent.class).putExtra("id", "1101");
        ActivityMatchContent a = Robolectric.buildActivity(ActivityMatchContent.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        // Match 1101 has a video and a moment: video, discuss, moment.
        assertTrue(settle(() -> pager.getAdapter().getCount() == 3));
        assertEquals(a.getString(R.string.video_game), pager.getAdapter().getPageTitle(0));
        assertEquals(a.getString(R.string.discuss_the_zone), pager.getAdapter().getPageTitle(1));
        assertEquals(a.getString(R.string.moment), pager.getAdapter().getPageTitle(2));
        // title and time, then both teams in one row, then the tabs over the pages
        View left = a.findViewById(R.id.left_logo), right = a.findViewById(R.id.right_logo);
        // The time lies above the row holding both logos; the logos share one top and the left one
        // ends before the right begins.
        assertTrue(a.findViewById(R.id.time).getBottom() <= ((View) left.getParent()).getTop()
                && left.getTop() == right.getTop() && left.getRight() <= right.getLeft());
        assertTrue(a.findViewById(R.id.tab).getBottom() <= pager.getTop());

        pager.setCurrentItem(1);
        settle();
        Fragment discuss = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchCommentFragment).findFirst().get();
        EditText input = discuss.getView().findViewById(R.id.published);
        ListView comments = discuss.getView().findViewById(R.id.listView);
        assertEquals("发表赛事评论", String.valueOf(input.getHint()));

        // Called once with its result dropped, so the later call reads the start that the send
        // click causes.
        MineTesting.lastStarted();
        input.setText("好比赛");
        assertTrue(discuss.getView().findViewById(R.id.send).performClick());
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
        // Nothing was posted while logged out.
        assertEquals(0, comments.getAdapter().getCount());

        assertTrue(logsIn("13800000001", "123456"));
        input.setText("好比赛");
        assertTrue(discuss.getView().findViewById(R.id.send).performClick());
        // The comment posted by the logged-in user is the list's only row.
        assertTrue(settle(() -> comments.getAdapter().getCount() == 1));
        ReplyItem posted = (ReplyItem) comments.getAdapter().getItem(0);
        assertEquals("好比赛", posted.getContent());
        // The comment belongs to the user who just logged in.
        assertEquals("1001", posted.getUid());

        // Another user answers that comment through the row's popup (回复), then reports it.
        users().user = null;
        assertTrue(logsIn("13800000002", "123456"));
        comments.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's option_report view carries the reply label here; option_zan, used below, is
        // the one that reports.
        TextView reply = popup.getContentView().findViewById(R.id.option_report);
        assertEquals(a.getString(R.string.reply), reply.getText().toString());
        reply.performClick();
        input.setText("同意");
        assertTrue(discuss.getView().findViewById(R.id.send).performClick());
        assertTrue(settle(() -> comments.getAdapter().getCount() == 2));
        // The newest comment heads the list, so the answer is at index 0 and the original has
        // moved to index 1.
        ReplyItem answer = (ReplyItem) comments.getAdapter().getItem(0);
        assertEquals(posted.getNickname(), answer.getToUser());
        // The stored answer's pid is the id of the comment it answers.
        assertEquals(posted.getId(), server.store.find("match_comments", answer.getId()).get("pid").getAsString());
        assertTrue(settle(() -> MineTesting.texts(comments.getChildAt(0)).contains("回复@" + posted.getNickname() + ":同意")));

        // Scrolling to position 1 makes the original comment the list's first child, so
        // getChildAt(0) below is that row.
        comments.setSelection(1);
        assertTrue(settle(() -> MineTesting.texts(comments.getChildAt(0)).contains("好比赛")));
        comments.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_zan).performClick();
        assertTrue(settle(() -> "举报成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Exactly one report from user 1002 targets the original comment, so the report was stored
        // once.
        assertEquals(1, server.store.where("match_comment_reports",
                o -> "1002".equals(o.get("uid").getAsString()) && posted.getId().equals(o.get("target").getAsString())).size());
    }

    /** The video tab pages: scrolling to its end appends the next page, not the first again. */
    @Test
    public void videoTabAppendsTheNextPage() throws Exception {
        // The store is filled under its own lock, as the server may read it from its own threads.
        synchronized (server.store) {
            // 21 videos of match 1101 with rising create_time; with the match's own video that
            // makes 22, more than one page holds.
            for (int i = 0; i < 21; i++) {
                JsonObject v = new JsonObject();
                v.addProperty("title", "第" + i + "局回放");
                v.addProperty("match_id", "1101");
                v.addProperty("create_time", String.valueOf(1713000000 + i));
                server.store.add("videos", v);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchContent.class).putExtra("id", "1101");
        ActivityMatchContent a = Robolectric.buildActivity(ActivityMatchContent.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertTrue(settle(() -> pager.getAdapter().getCount() == 3));
        settle();
        Fragment videos = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchVideoFragment).findFirst().get();
        ListView list = videos.getView().findViewById(R.id.listView);
        // The list wraps its adapter with header and footer views, so rows are counted on the
        // wrapped VideoListAdapter2.
        VideoListAdapter2 rows = (VideoListAdapter2) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the list asks for the next page once its end shows
        ((AutoLoadRefreshLayout) list.getParent()).onScroll(list, 15, 5, list.getAdapter().getCount());
        // 22 rows means the second page was appended after the first.
        assertTrue(settle(() -> rows.getCount() == 22));
        settle();
        // 22 distinct ids rule out the first page being appended again, which would repeat ids.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((Video) rows.getItem(i)).id);
        }
        assertEquals(22, ids.size());
    }
}
