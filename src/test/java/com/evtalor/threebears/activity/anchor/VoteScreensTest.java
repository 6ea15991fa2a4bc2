/*
 * Robolectric tests for anchor polls and general votes. Each is opened by passing a LinkItem of
 * type TYPE_SCREEN to LoginNavigator from the main screen, then building the intent it starts.
 * rows reads every adapter row as text, including rows that are off screen. tapRow picks an
 * option, and the tests submit and then compare the percentages shown with the "ballots" records
 * in the backend store. Logins come from MineTesting.login. tearDown settles the looper and clears
 * the shared user before the server stops, so each test starts logged out against a new backend.
 */
package com.evtalor.threebears.activity.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evtalor.threebears.MineTesting.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityVoteDetail;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import backend.BackendServer;

/** J30: anchor polls and general votes, opened by a server jump; one vote per user; login first. */
@RunWith(RobolectricTestRunner.class)
public class VoteScreensTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        MineTesting.settle();
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        server.stop();
        System.clearProperty("threebears.server");
    }

    /** The texts of every row the list's adapter draws, in order. */
    static String rows(AbsListView list) {
        // Each position is drawn with adapter.getView and a null convertView, so rows that are not
        // laid out are included too. The result is "" while there is no adapter.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(MineTesting.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    static void tapRow(AbsListView list, int position) {
        // The adapter position is mapped to a child index by subtracting the first visible
        // position. If that row is not laid out, a fresh view from the adapter is passed instead,
        // and the id is always 0.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Follows a server jump item (type 3, an app screen) and opens the screen it starts. */
    static <T extends Activity> T jump(Activity from, String link, Class<T> type) {
        // The link is a screen path with a query, such as "anchor_vote?anchor_id=201". The
        // navigator turns it into the intent that the shadow then records.
        LinkItem item = new LinkItem();
        item.type = LoginNavigator.TYPE_SCREEN;
        item.link = link;
        ServiceLocator.getInstance().getSystem(LoginNavigator.class).navigate(from, item);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Filters the store's "ballots" by vote_id. A null uid counts every voter; for example,
     * ballots("1", null) is 2 after the vote below.
     */
    List<JsonObject> ballots(String vote, String uid) {
        return server.store.where("ballots", b -> vote.equals(b.get("vote_id").getAsString())
                && (uid == null || uid.equals(b.get("uid").getAsString())));
    }

    @Test
    public void anchorPollTakesOneVoteOfALoggedInUserAndShowsItsHistory() throws Exception {
        MainActivity main = MineTesting.login("13800000001");
        ActivityAnchorVote vote = jump(main, "anchor_vote?anchor_id=201", ActivityAnchorVote.class);
        // The vote count field reads "共…" only once the poll has loaded, so the test waits for it
        // before reading the other fields.
        waitFor(() -> text(vote, R.id.vote_toupiaoshu), "共");
        assertEquals("下期解说哪张地图？", text(vote, R.id.vote_info));
        assertEquals("共1票", text(vote, R.id.vote_toupiaoshu));
        AbsListView options = vote.findViewById(R.id.vote_result);
        assertEquals("荒漠之城||冰原要塞||天空之岛||", rows(options));

        // The test taps the second option and then submits. The store shows that option as id
        // "12".
        tapRow(options, 1);
        assertTrue(vote.findViewById(R.id.vote_submit).performClick());
        String results = waitFor(() -> rows(options), "50.0%");
        // Two ballots, one on each of the first two options: 1 of 2 gives 50.0% each, and 0 of 2
        // gives 0.0% for the third.
        assertTrue(results, results.contains("荒漠之城|50.0%|冰原要塞|50.0%|天空之岛|0.0%|"));
        assertEquals(View.GONE, vote.findViewById(R.id.vote_submit).getVisibility());
        assertEquals(2, ballots("1", null).size());
        assertEquals("12", ballots("1", "1001").get(0).get("option_id").getAsString());

        // a second vote is refused by the server, and the counts stay
        final String[] again = new String[2];
        // The vote is sent straight through the UserManager because the submit button is gone
        // after voting. The callback records the success flag and the server's message.
        ServiceLocator.getInstance().getSystem(UserManager.class).vote("1", "13", new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                again[0] = String.valueOf(success);
                again[1] = result;
            }
        });
        // Waits until the callback has run before its values are read.
        MineTesting.settleUntil(() -> again[0] != null);
        assertEquals("false", again[0]);
        assertEquals("您已经投过票了", again[1]);
        assertEquals(2, ballots("1", null).size());

        // The menu item has only its title set, taken from the string resource that the screen's
        // history entry uses.
        RoboMenuItem history = new RoboMenuItem();
        history.setTitle(vote.getString(R.string.See_the_history));
        vote.onOptionsItemSelected(history);
        Intent intent = shadowOf(vote).getNextStartedActivity();
        // The history screen gets the anchor id under the extra "aid".
        assertEquals("201", intent.getStringExtra("aid"));
        ActivityAnchorVoteHistory past = Robolectric.buildActivity(ActivityAnchorVoteHistory.class, intent).setup().get();
        AbsListView list = past.findViewById(R.id.vote_history_list);
        String shown = waitFor(() -> rows(list), "上周最佳操作");
        assertTrue(shown, shown.startsWith("上周最佳操作|") && shown.contains("共1票|"));
    }

    @Test
    public void generalVoteSendsALoggedOutUserToLoginAndCountsALoggedInVoteOnce() throws Exception {
        // The main screen is built without a login, so the first vote attempt is made logged out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineTesting.settle();
        ActivityVoteDetail out = jump(main, "vote?vote_id=3", ActivityVoteDetail.class);
        waitFor(() -> text(out, R.id.activity_vote_detail_title), "比赛模式");
        assertEquals("已有1人参与", text(out, R.id.activity_vote_detail_num));
        AbsListView grid = out.findViewById(R.id.choose_grid_view);
        tapRow(grid, 0);
        assertTrue(out.findViewById(R.id.submit).performClick());
        // Submitting while logged out starts the login screen, and the store still holds only its
        // one existing ballot.
        assertEquals(ActivityLogin.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ballots("3", null).size());

        main = MineTesting.login("13800000001");
        ActivityVoteDetail in = jump(main, "vote?vote_id=3", ActivityVoteDetail.class);
        waitFor(() -> text(in, R.id.activity_vote_detail_title), "比赛模式");
        AbsListView options = in.findViewById(R.id.choose_grid_view);
        tapRow(options, 0);
        assertTrue(in.findViewById(R.id.submit).performClick());
        String shown = waitFor(() -> rows(options), "50.0%");
        // This grid shows only percentages. With 2 participants split over 2 options, each option
        // reads 50.0%.
        assertTrue(shown, shown.equals("50.0%|50.0%|"));
        assertEquals("已有2人参与", text(in, R.id.activity_vote_detail_num));
        assertEquals(View.GONE, in.findViewById(R.id.submit).getVisibility());
        // Position 0 of the grid is stored as option id "31" for user "1001".
        assertEquals("31", ballots("3", "1001").get(0).get("option_id").getAsString());

        // opened again, the vote shows the results and takes no second vote
        ActivityVoteDetail again = jump(main, "vote?vote_id=3", ActivityVoteDetail.class);
        AbsListView grid2 = again.findViewById(R.id.choose_grid_view);
        waitFor(() -> rows(grid2), "50.0%");
        assertEquals("已有2人参与", text(again, R.id.activity_vote_detail_num));
        // On the reopened vote, tapping another option and submitting adds no ballot and starts no
        // screen, not even the login screen.
        tapRow(grid2, 1);
        again.findViewById(R.id.submit).performClick();
        MineTesting.settle();
        assertEquals(2, ballots("3", null).size());
        assertFalse(shadowOf(again).getNextStartedActivity() != null);
    }
}
