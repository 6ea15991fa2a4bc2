package com.evtalor.threebears.activity.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.fragment.module.match.MatchGameDialog;
import com.evtalor.threebears.fragment.module.match.MatchListFragment;
import com.evtalor.threebears.fragment.module.match.MatchScheduleFragment;
import com.evtalor.threebears.model.Match;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** J31: the match home asks for a game once, lists its competitions and schedule, and follows a new choice. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMatchTest extends AccountScreens {

    private static <T extends Fragment> T page(ActivityMatch a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static RecyclerView competitions(ActivityMatch a) {
        return page(a, MatchListFragment.class).getView().findViewById(R.id.custom_recycle);
    }

    private static ListView schedule(ActivityMatch a) {
        return page(a, MatchScheduleFragment.class).getView().findViewById(R.id.listView);
    }

    private static String firstMatch(ActivityMatch a) {
        ListView list = schedule(a);
        return list.getAdapter().getCount() == 0 ? null : ((Match) list.getAdapter().getItem(0)).getId();
    }

    /** The schedule's first row is one of the given game's matches. */
    private static boolean gameShown(ActivityMatch a, String... ids) {
        return Arrays.asList(ids).contains(firstMatch(a));
    }

    @Test
    public void asksForAGameOnceThenLoadsAndFollowsTheChoice() throws Exception {
        ActivityMatch first = Robolectric.buildActivity(ActivityMatch.class).setup().get();
        MatchGameDialog dialog = (MatchGameDialog) first.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchGameDialog).findFirst().orElse(null);
        assertNotNull("no game chosen yet: the dialog asks", dialog);
        GridView games = dialog.getDialog().findViewById(R.id.gridView);
        assertTrue(settle(() -> games.getAdapter().getCount() == 2));
        games.performItemClick(null, 0, 0);
        settle();
        assertEquals("101", new PrefsStore<MatchGame>("app_main", "MatchGame").load().id);

        // A second start finds the stored game and does not ask.
        ActivityMatch a = Robolectric.buildActivity(ActivityMatch.class).setup().get();
        assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MatchGameDialog));
        assertEquals("星海争霸", ((TextView) a.findViewById(R.id.menu_name)).getText().toString());
        // Its days are 2024-04-16 and 2024-04-23; with no match today the last day is selected.
        TabLayout days = page(a, MatchScheduleFragment.class).getView().findViewById(R.id.tab);
        assertTrue(settle(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return competitions(a).getChildCount() == 1 && days.getTabCount() == 2 && days.getSelectedTabPosition() == 1
                    && gameShown(a, "1101", "1102"); }));
        settle(); // the first game's day answers still under way land before the switch
        assertTrue(days.getBottom() <= ((View) schedule(a).getParent()).getTop());

        // Another game: ActivitySelectGame stores it and hands it back; both lists reload.
        click(a, R.id.menu_name);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivitySelectGame select = Robolectric.buildActivity(ActivitySelectGame.class, pick).setup().get();
        GridView grid = select.findViewById(R.id.gridView);
        assertTrue(settle(() -> grid.getAdapter().getCount() == 2));
        grid.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("102", new PrefsStore<MatchGame>("app_main", "MatchGame").load().id);
        // Its days are 2024-04-24 and 2034-04-23 in place of the first game's; the last is selected
        // again. Both days' matches are asked for and may answer in either order (the list keeps the
        // last answer), so the rows are checked to be this game's.
        assertTrue(settle(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return days.getTabCount() == 2 && days.getSelectedTabPosition() == 1 && gameShown(a, "1103", "1104"); }));
        assertEquals("04/24", ((TextView) days.getTabAt(0).getCustomView().findViewById(R.id.text_tab)).getText().toString());

        // A competition opens its zone.
        settle(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return competitions(a).getChildCount() == 1; });
        ((ViewPager) a.findViewById(R.id.pager_match)).setCurrentItem(0);
        settle();
        assertTrue(competitions(a).getChildAt(0).performClick());
        ActivityMatchZoneOther zone = next(a, ActivityMatchZoneOther.class);
        assertEquals("802", zone.getIntent().getStringExtra("id"));
        // Its four tabs: schedule, trivia, intro, teams.
        ViewPager pages = zone.findViewById(R.id.pager);
        assertTrue(settle(() -> pages.getAdapter().getCount() == 4));
        assertTrue(zone.findViewById(R.id.tab).getBottom() <= pages.getTop());
    }

    @Test
    public void aRecreatedScreenAsksWithOneDialogThatTakesTheChoice() throws Exception {
        new PrefsStore<MatchGame>("app_main", "MatchGame").save(null); // no game chosen yet
        ActivityController<ActivityMatch> c = Robolectric.buildActivity(ActivityMatch.class).setup();
        settle();
        c.recreate();
        settle();
        List<Fragment> dialogs = c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchGameDialog).collect(Collectors.toList());
        assertEquals(1, dialogs.size());
        GridView games = ((MatchGameDialog) dialogs.get(0)).getDialog().findViewById(R.id.gridView);
        assertTrue(settle(() -> games.getAdapter().getCount() == 2));
        games.performItemClick(null, 1, 1);
        settle();
        assertEquals("102", new PrefsStore<MatchGame>("app_main", "MatchGame").load().id);
    }
}
