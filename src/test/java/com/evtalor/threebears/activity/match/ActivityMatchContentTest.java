package com.evtalor.threebears.activity.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.fragment.module.comment.MatchCommentFragment;
import com.evtalor.threebears.model.ReplyItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J32: a match shows the tabs its menu names; commenting in its discussion needs a login. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMatchContentTest extends AccountScreens {

    @After
    public void logOut() throws Exception {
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

        pager.setCurrentItem(1);
        settle();
        Fragment discuss = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchCommentFragment).findFirst().get();
        EditText input = discuss.getView().findViewById(R.id.published);
        ListView comments = discuss.getView().findViewById(R.id.listView);

        MineTesting.lastStarted();
        input.setText("好比赛");
        assertTrue(discuss.getView().findViewById(R.id.send).performClick());
        assertEquals(ActivityLogin.class.getName(), MineTesting.lastStarted());
        assertEquals(0, comments.getAdapter().getCount());

        assertTrue(logsIn("13800000001", "123456"));
        input.setText("好比赛");
        assertTrue(discuss.getView().findViewById(R.id.send).performClick());
        assertTrue(settle(() -> comments.getAdapter().getCount() == 1));
        ReplyItem posted = (ReplyItem) comments.getAdapter().getItem(0);
        assertEquals("好比赛", posted.getContent());
        assertEquals("1001", posted.getUid());
    }
}
