/*
 * Tests the forum post screen ActivitySendBbs for a logged-in user. MainActivity's social tab
 * starts the screen. A send with no category, and then one with blank text, are both refused with
 * a toast and store no post. The test then picks the first game category, picks a PNG through an
 * ACTION_GET_CONTENT result, and checks that the image is uploaded and its URL put into the text.
 * Finally it checks the stored post and that a new MainActivity lists the post.
 */
package com.evtalor.threebears.activity.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.fragment.FragmentTabSocial;
import com.evtalor.threebears.system.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

/** J35: a logged-in user writes a forum post with a category, text and an uploaded image. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySendBbsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Ends with MineTesting.awaitCalls after the looper rounds, like the helper in
        // ActivityCircleTest.
        MineTesting.awaitCalls();
    }

    private static android.view.View socialTab(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabSocial) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void loggedInUserPostsWithAnImageAndEmptyPostsAreRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        UserManager users = ServiceLocator.getInstance().getSystem(UserManager.class);
        users.login("13800000001", "123456", null);
        settle();
        assertTrue(users.isLoggedIn());
        socialTab(main).findViewById(R.id.edit_topic).performClick();
        // The edit_topic click starts ActivitySendBbs, and its intent is taken from the main
        // activity's queue.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySendBbs.class.getName(), intent.getComponent().getClassName());

        ActivitySendBbs send = Robolectric.buildActivity(ActivitySendBbs.class, intent).setup().get();
        settle();
        int postsBefore = server.store.all("posts").size();
        send.findViewById(R.id.send).performClick();
        // Read without a settle, so the refusal must show its toast during the click itself.
        assertEquals("请先选择游戏分类", ShadowToast.getTextOfLatestToast());

        // category: the first hot game of the chooser (Bbs/bbsCate)
        send.findViewById(R.id.choose_game).performClick();
        settle();
        assertEquals("星海争霸", ((TextView) send.findViewById(R.id.first_value)).getText().toString());
        // Picking the first hot game sets the category; the stored post later carries cate_id 101.
        send.findViewById(R.id.first).performClick();
        settle();
        ((EditText) send.findViewById(R.id.wirte_title)).setText("我的开局");
        ((EditText) send.findViewById(R.id.wirte_value)).setText("   ");
        send.findViewById(R.id.send).performClick();
        // Text made only of spaces is refused in the same way as empty text.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither refused send reached the store.
        assertEquals(postsBefore, server.store.all("posts").size());

        // an image picked from the gallery is uploaded and put into the text
        File png = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A small 40 by 30 PNG in a temp file stands in for the gallery image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditText content = send.findViewById(R.id.wirte_value);
        // The field is emptied so the inserted URL becomes its whole text; the startsWith check
        // and the substring below rely on that.
        content.setText("");
        content.clearFocus();
        send.findViewById(R.id.wirte_title).clearFocus();
        send.findViewById(R.id.choose_pic).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers RESULT_OK with the file's Uri back to the screen, as if the gallery had
        // returned it.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
        String uploaded = content.getText().toString();
        assertTrue(uploaded, uploaded.startsWith(server.baseUrl() + "/uploads/"));
        // The part after "/uploads/" is the name under which the store kept the uploaded bytes.
        assertNotNull(server.store.upload(uploaded.substring((server.baseUrl() + "/uploads/").length())));
        // Text is appended after the URL so the content is no longer only the image link.
        content.append(" 三兵营开局");
        send.findViewById(R.id.send).performClick();
        settle();

        List<JsonObject> posts = server.store.all("posts");
        assertEquals(postsBefore + 1, posts.size());
        JsonObject post = posts.get(posts.size() - 1);
        assertEquals("101", post.get("cate_id").getAsString());
        assertEquals("1001", post.get("uid").getAsString());
        assertEquals("我的开局", post.get("title").getAsString());
        // The uploaded URL is also stored as the first entry of the post's gallery.
        assertEquals(uploaded, post.getAsJsonArray("gallery").get(0).getAsString());

        // the new post heads the community list
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // A new MainActivity fetches the community list again, so it reflects the stored post.
        RecyclerView list2 = socialTab(again).findViewById(R.id.recycler_view);
        // The title is read from the tv_time view of the row at adapter position 1.
        assertEquals("我的开局", ((TextView) list2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_time)).getText().toString());
    }
}
