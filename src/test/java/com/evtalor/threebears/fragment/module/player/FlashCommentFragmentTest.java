package com.evtalor.threebears.fragment.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** J20: the comments of a long video; only a logged-in user posts, and not an empty comment. */
@RunWith(RobolectricTestRunner.class)
public class FlashCommentFragmentTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // the login lives in the app's process-wide UserManager: log out for the next test
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        if (users.isLoggedIn()) {
            for (int i = 0; i < 50; i++) { // the screen's last requests finish first
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(15);
            }
            users.logout(null);
            await(() -> !users.isLoggedIn());
        }
        server.stop();
        System.clearProperty("threebears.server");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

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
        await(() -> activity.findViewById(R.id.iv_comment) != null);
        activity.findViewById(R.id.iv_comment).performClick();
        await(() -> shown(activity, FlashCommentFragment.class) != null);
        FlashCommentFragment fragment = shown(activity, FlashCommentFragment.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        await(() -> comments(list).size() == 2);
        assertTrue(comments(list).contains("讲得很清楚"));

        // logged out: the comment bar opens the login screen
        fragment.getView().findViewById(R.id.comment_layout).performClick();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        boolean[] loggedIn = {false};
        ServiceLocator.getInstance().getSystem(UserManager.class).login("13800000001", "123456",
                new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String result) {
                        loggedIn[0] = success;
                    }
                });
        await(() -> loggedIn[0]);

        fragment.getView().findViewById(R.id.comment_layout).performClick();
        await(() -> shown(activity, CommentDialog.class) != null);
        CommentDialog dialog = shown(activity, CommentDialog.class);
        EditText input = dialog.getView().findViewById(R.id.fragment_play_page_comment_et_msg);
        input.setText("   ");
        dialog.getView().findViewById(R.id.comment_btn_send).performClick();
        assertEquals(activity.getString(R.string.notice_comment_can_not_be_empty), ShadowToast.getTextOfLatestToast());

        input.setText("三兵营学会了");
        dialog.getView().findViewById(R.id.comment_btn_send).performClick();
        await(() -> comments(list).size() == 3);
        assertEquals("三兵营学会了", comments(list).get(0));
    }
}
