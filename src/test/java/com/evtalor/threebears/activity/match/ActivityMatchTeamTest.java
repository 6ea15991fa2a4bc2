/*
 * Opens team 901's page against the per-test backend and waits until the team name has loaded. It
 * then checks the video count, the single player row and the two videos in the grid. "More" starts
 * the match video list for the same id, and that list loads both videos.
 */
package com.evtalor.threebears.activity.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33: a team's page shows its players and latest videos; "more" lists all its videos. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMatchTeamTest extends AccountScreens {

    @Test
    public void teamPageShowsPlayersAndOpensMoreVideos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchTeam.class).putExtra("id", "901");
        ActivityMatchTeam team = Robolectric.buildActivity(ActivityMatchTeam.class, intent).setup().get();
        TextView name = team.findViewById(R.id.team_name);
        // Team data arrives asynchronously, so the test waits on the name; the checks that follow
        // assume the rest of the response arrived together with it.
        assertTrue(settle(() -> "BJX".contentEquals(name.getText())));
        assertEquals("2", ((TextView) team.findViewById(R.id.video_nums)).getText().toString());
        LinearLayout players = team.findViewById(R.id.linear_model);
        assertEquals(1, players.getChildCount());
        assertEquals("bjx_1", ((TextView) players.getChildAt(0).findViewById(R.id.item_tv)).getText().toString());
        assertEquals(2, ((GridView) team.findViewById(R.id.team_space_gv)).getAdapter().getCount());

        // click asserts that a listener ran; next checks that the started activity is
        // ActivityVideoListMatch and builds it from the same intent.
        click(team, R.id.check_more);
        ActivityVideoListMatch more = next(team, ActivityVideoListMatch.class);
        assertEquals("901", more.getIntent().getStringExtra("id"));
        ListView videos = more.findViewById(R.id.video_list_match);
        assertTrue(settle(() -> videos.getAdapter().getCount() == 2));
    }
}
