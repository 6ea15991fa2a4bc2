/*
 * Opens the profile editor from the Mine tab and starts the interesting-games screen from the
 * intent the profile launched for a result. It types a list ending in an emoji and saves it
 * through the first options-menu item. It then checks that the store kept the text in escaped
 * form, and that handing the games screen's result back to the profile shows the text as typed.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

/** J08: the games of interest edited from the profile are saved (User/setUserInfo type 5). */
@RunWith(RobolectricTestRunner.class)
public class InterestingGamesTest extends AccountScreens {

    @Test
    public void theGamesAreSavedAndShownOnTheProfile() throws Exception {
        openMineTab();
        assertTrue(logsIn("13800000002", "123456"));
        settle();
        click(main, R.id.tv_edit_info);
        ActivityPersonalInformation info = next(main, ActivityPersonalInformation.class);
        click(info, R.id.rl_interesting_game);
        ShadowActivity.IntentForResult start = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ActivityIntrestingGame.class.getName(), start.intent.getComponent().getClassName());
        // The started activity is only recorded, not run, so the test builds it from the captured
        // intent; that way it receives the same extras.
        ActivityIntrestingGame games = Robolectric.buildActivity(ActivityIntrestingGame.class, start.intent).setup().get();
        settle();

        // An emoji goes to the server as \\uXXXX escapes; the profile shows the text as typed.
        String typed = "星海争霸,方块大陆\uD83C\uDFAE";
        // The typed text is padded with spaces, yet the store value and the profile label match it
        // without them, so the padding is trimmed before saving.
        type(games, R.id.activity_suggestion_actv_content, "  " + typed + " ");
        RoboMenu menu = new RoboMenu(games);
        // The options menu is built into a RoboMenu so that its first item, the save action, can
        // be clicked directly.
        games.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertTrue(settle(games::isFinishing));
        synchronized (server.store) {
            // The emoji's surrogate pair is stored as two lowercase backslash-u escapes, while the
            // Chinese characters are stored as they are.
            assertEquals("星海争霸,方块大陆\\ud83c\\udfae", Store.str(server.store.user("1002"), "interest_games"));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(games).getResultCode());
        Intent result = shadowOf(games).getResultIntent();
        // Passing the games screen's result intent to the profile, with the original request
        // intent, reproduces the return path; the label must then show the unescaped text.
        shadowOf(info).receiveResult(start.intent, Activity.RESULT_OK, result);
        assertEquals(typed, ((TextView) info.findViewById(R.id.tv_interesting_game)).getText().toString());
    }
}
