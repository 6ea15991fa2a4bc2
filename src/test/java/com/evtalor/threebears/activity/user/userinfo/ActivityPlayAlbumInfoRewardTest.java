/*
 * Checks tipping a play list's owner with a gift on ActivityPlayAlbumInfo, using the backend and
 * helpers from AccountScreens. A logged-out tap opens the login screen. A gift the balance can't
 * cover is refused with a toast, and the server's numbers stay unchanged. After the server balance
 * is raised and the app's user info refreshed, the same gift moves cookies from the giver to the
 * owner's charm. A second test empties the server's gift list and checks that paying with no gift
 * leaves the dialog open.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtalor.threebears.AppConfig;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.system.ResultCallback;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J26: tipping a play list's owner with a gift is paid from the giver's cookies. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlayAlbumInfoRewardTest extends AccountScreens {

    /**
     * AppConfig.pawBuy is a static flag that one test turns on, so it is reset here. Pending calls
     * are settled before logging out, and the logout is awaited.
     */
    @After
    public void logOut() throws Exception {
        AppConfig.pawBuy = false;
        if (users().isLoggedIn()) {
            settle();
            users().logout(null);
            settle(() -> !users().isLoggedIn());
        }
    }

    /** Opens the reward dialog from the page and picks the gift in the given row. */
    private static Dialog reward(ActivityPlayAlbumInfo page, int row) throws InterruptedException {
        // The gift list loads asynchronously, so the code waits for its three rows. The extra
        // second of looper time lets the posted layout run, since findViewHolderForAdapterPosition
        // returns null for rows that haven't been laid out.
        page.findViewById(R.id.shang_play_list).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView gifts = dialog.findViewById(R.id.recycler_view);
        settle(() -> gifts.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gifts.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_reward).performClick();
        return dialog;
    }

    @Test
    public void payWithNoGiftListedKeepsTheDialog() throws Exception {
        // Removes entries from the server's live gift array one at a time from index 0 until none
        // remain, so the dialog receives an empty list.
        JsonArray gifts = server.store.list("gifts");
        while (gifts.size() > 0) {
            gifts.remove(0);
        }
        Intent intent = new Intent().putExtra("play_id", "1");
        ActivityPlayAlbumInfo page = Robolectric.buildActivity(ActivityPlayAlbumInfo.class, intent).setup().get();
        settle();
        assertTrue(logsIn("13800000001", "123456"));
        page.findViewById(R.id.shang_play_list).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_add is pressed with nothing to pick, then pay is pressed.
        dialog.findViewById(R.id.tv_add).performClick();
        settle();
        dialog.findViewById(R.id.bt_pay_reward).performClick();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void giftIsCheckedAgainstCookiesAndMovesThem() throws Exception {
        Intent intent = new Intent().putExtra("play_id", "1");
        ActivityPlayAlbumInfo page = Robolectric.buildActivity(ActivityPlayAlbumInfo.class, intent).setup().get();
        settle();

        // logged out: the login screen instead of the dialog
        page.findViewById(R.id.shang_play_list).performClick();
        settle();
        // Being logged out sends the user to ActivityLogin instead of the dialog.
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a new user has no cookies: the gift (饼干, 10) is refused and nothing is sent
        assertTrue(logsIn("13800000001", "123456"));
        // Row 1 holds the gift worth 10 named above, and a new account's balance is 0.
        Dialog dialog = reward(page, 1);
        // The recharge link stays hidden while pawBuy is false.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_go_pay).getVisibility());
        dialog.findViewById(R.id.bt_pay_reward).performClick();
        assertEquals(page.getString(R.string.reward_msg_2), ShadowToast.getTextOfLatestToast());
        // The refused payment leaves the giver's server balance at "0".
        assertEquals("0", server.store.user("1001").get("currency").getAsString());
        dialog.dismiss();

        // with 25 cookies in the server's data (and the recharge link on): the gift is paid
        server.store.user("1001").addProperty("currency", "25");
        final boolean[] refreshed = {false};
        users().refreshUserInfo(new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                refreshed[0] = success;
            }
        });
        assertTrue(settle(() -> refreshed[0]));
        // Turning the flag on makes the recharge link visible in the next dialog.
        AppConfig.pawBuy = true;
        dialog = reward(page, 1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_go_pay).getVisibility());
        dialog.findViewById(R.id.bt_pay_reward).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                settle(() -> "打赏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // 25 - 10 leaves the giver with 15, and owner 1002 gains 10 charm.
        assertEquals(15, server.store.user("1001").get("currency").getAsLong());
        assertEquals(10, server.store.user("1002").get("charm").getAsLong()); // the owner's charm
        // The dialog refreshes the user info alongside the reward request, not after it, so the
        // balance the app then holds depends on which answer comes first: not checked here.
    }
}
