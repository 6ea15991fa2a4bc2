/*
 * Runs two account flows against the backend test server. User 1003 renames itself on the profile
 * screen: a name already in use is refused in a dialog, and a free name is saved. User 1001 has
 * zero cookies and tries to buy a 30-cookie frame, which only shows a toast and leaves the store
 * untouched.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.activity.user.login.ChangeNickNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J08 edit the nickname from the profile; J09 buying an avatar frame without the balance is refused. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountScreens {

    /**
     * Returns null when there is no dialog yet or it has no standard message view, so settle can
     * poll it before the dialog appears without failing.
     */
    private static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void changeTheNicknameOnce() throws Exception {
        openMineTab();
        assertTrue(logsIn("13800000003", "123456"));
        settle();
        click(main, R.id.tv_edit_info);
        ActivityPersonalInformation info = next(main, ActivityPersonalInformation.class);
        click(info, R.id.rl_nickname);
        ChangeNickNameActivity nick = next(info, ChangeNickNameActivity.class);
        // A name that the commit is expected to refuse.
        type(nick, R.id.et_nickname, "熊猫观众");
        // typing shows the hint in the screen's own topic line
        assertEquals(nick.getString(R.string.notice_nickname_will_make_papapa_is_easy),
                ((TextView) nick.findViewById(R.id.tv_Harry_say_topic)).getText().toString());
        click(nick, R.id.bt_commit_nickname);
        // The refusal shows as a dialog, and the screen stays open for a second try.
        assertTrue(settle(() -> "该昵称已被使用".equals(dialogMessage())));

        type(nick, R.id.et_nickname, "方块达人");
        click(nick, R.id.bt_commit_nickname);
        // A free name closes the nickname screen, and the store then holds it for user 1003.
        assertTrue(settle(nick::isFinishing));
        synchronized (server.store) {
            assertEquals("方块达人", Store.str(server.store.user("1003"), "nickname"));
        }
    }

    @Test
    public void buyingAFrameWithoutBalanceIsRefused() throws Exception {
        openMineTab();
        assertTrue(logsIn("13800000001", "123456"));
        settle();
        click(main, R.id.ci_user);
        ActivityUserPendant pendant = next(main, ActivityUserPendant.class);
        RecyclerView list = pendant.findViewById(R.id.recycler_view);
        assertTrue(settle(() -> list.getAdapter().getItemCount() >= 4));
        // The frames for sale follow the header of owned frames; the second is 星空框, 30 cookies.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        // Row 2 comes after the header at 0 and the first frame at 1.
        assertTrue(row.itemView.performClick());
        click(pendant, R.id.bt_buy_pendant);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog names the chosen frame, which shows that row 2 is the one being
        // bought.
        assertEquals("星空框", ((TextView) dialog.findViewById(R.id.tv_perdant_name)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a toast after the server answers, so it is polled.
        assertTrue(settle(() -> "饼干不足，购买失败".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (server.store) {
            // The balance stays at "0", and no avatar_frames property is added, so nothing was
            // bought.
            assertEquals("0", Store.str(server.store.user("1001"), "currency"));
            assertTrue(!server.store.user("1001").has("avatar_frames"));
        }
    }
}
