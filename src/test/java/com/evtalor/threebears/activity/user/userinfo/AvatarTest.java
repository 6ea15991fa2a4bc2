/*
 * Drives the avatar-and-frame screen opened from the mine tab against the backend test server,
 * then checks both the app's user (users().user) and the server's store. Each test logs in a
 * seeded phone through openPendant and then does one thing: uploads a gallery photo through the
 * chooser and the cropper, takes an image from the library, or buys and wears a frame. The tests
 * show phone 13800000001 as store user 1001, 13800000002 as 1002 and 13800000003 as 1003. Reads of
 * server.store are made while holding the store's lock. settle with a condition polls until the
 * asynchronous requests have landed.
 */
package com.evtalor.threebears.activity.user.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.AccountScreens;
import com.evtalor.threebears.view.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Store;

/** J09: the avatar from a picked photo (upload) or from the image library, and a bought frame worn. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends AccountScreens {

    /**
     * Logs in with the shared password and settles so the mine tab shows the logged-in user. It
     * then taps the avatar and returns the pendant activity that the tap started; next fails the
     * test if another screen opened.
     */
    private ActivityUserPendant openPendant(String phone) throws Exception {
        openMineTab();
        assertTrue(logsIn(phone, "123456"));
        settle();
        click(main, R.id.ci_user);
        return next(main, ActivityUserPendant.class);
    }

    /** Taps the avatar and picks the chooser's item (0 camera, 1 gallery, 2 image library). */
    private static void choose(ActivityUserPendant pendant, int item) throws Exception {
        // The chooser is taken as the most recent dialog after the tap. performItemClick passes
        // item as both position and id, and it returns true only if the list has an item-click
        // listener, so the assert also proves the chooser reacts to the pick.
        click(pendant, R.id.user_head);
        settle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.getListView().performItemClick(null, item, item));
        settle();
    }

    @Test
    public void aPickedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        // As on a device, the app's external files (where the picker keeps the photo) lie in the
        // external storage, which the app's FileProvider shares with the cropper.
        java.io.File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // getExternalFilesDir follows the layout <external>/Android/data/<package>/files. Going up
        // four parents (files, package, data, Android) reaches <external>, so the picker's folder
        // lies inside the shadow external storage.
        ShadowEnvironment.setExternalStorageDirectory(files.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        ActivityUserPendant pendant = openPendant("13800000001");
        choose(pendant, 1);
        // Choosing item 1 must start a content picker for a result, tagged with the gallery
        // request code.
        ShadowActivity.IntentForResult pick = shadowOf(pendant).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(PhotoPicker.REQUEST_GALLERY, pick.requestCode);

        // The gallery hands back a content Uri of a picked photo.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800x800 PNG stands for the picked photo. The supplier builds a new stream on every
        // open, so the app can read the Uri more than once.
        Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Hands the picker's answer to the pendant's onActivityResult as if the gallery had
        // returned the Uri.
        shadowOf(pendant).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();

        // The picked photo goes to cropping; the crop's square comes back as "data".
        ShadowActivity.IntentForResult crop = shadowOf(pendant).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PhotoPicker.REQUEST_CROP, crop.requestCode);
        // The cropper's reply carries a 300x300 bitmap under "data", and that bitmap is what the
        // app uploads.
        shadowOf(pendant).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The image counts as set only when it is an absolute URL under the server's /uploads/
        // path.
        String prefix = server.baseUrl() + "/uploads/";
        assertTrue(settle(() -> users().user.image != null && users().user.image.startsWith(prefix)));

        String image = users().user.image;
        synchronized (server.store) {
            // The store keeps the path relative to the base URL, so cutting off baseUrl turns
            // baseUrl + "/uploads/x" into "/uploads/x".
            assertEquals(image.substring(server.baseUrl().length()), Store.str(server.store.user("1001"), "image"));
        }
        // The part after the prefix is the key under which the store kept the uploaded bytes.
        Store.Upload kept = server.store.upload(image.substring(prefix.length()));
        assertNotNull(kept);
        assertTrue(kept.bytes.length > 0);
        // Fetching the URL over HTTP must return as many bytes as the store holds, so the upload
        // is actually served.
        try (InputStream in = new URL(image).openStream()) {
            assertEquals(kept.bytes.length, in.readAllBytes().length);
        }
    }

    @Test
    public void aGalleryAnswerWithoutAPictureOnlyWarns() throws Exception {
        ActivityUserPendant pendant = openPendant("13800000001");
        choose(pendant, 1);
        ShadowActivity.IntentForResult pick = shadowOf(pendant).getNextStartedActivityForResult();
        // A RESULT_OK answer whose Intent has no data.
        shadowOf(pendant).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(pendant.getString(R.string.get_img_uri_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageFromTheLibraryBecomesTheAvatar() throws Exception {
        ActivityUserPendant pendant = openPendant("13800000002");
        choose(pendant, 2);
        // Item 2 opens the image library, and the grid is polled until its adapter lists the
        // server's two images.
        ActivityImageDepot depot = next(pendant, ActivityImageDepot.class);
        GridView grid = depot.findViewById(R.id.fragment_image_depot_gv);
        assertTrue(settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // The second library image (cover.png) is not the user's avatar yet.
        assertTrue(grid.performItemClick(null, 1, 1));
        // Picking an image closes the library. The app keeps the absolute URL, while the store
        // keeps the path relative to the server.
        assertTrue(settle(depot::isFinishing));
        assertEquals(server.baseUrl() + "/files/img/cover.png", users().user.image);
        synchronized (server.store) {
            assertEquals("/files/img/cover.png", Store.str(server.store.user("1002"), "image"));
        }
    }

    @Test
    public void aFrameBoughtWithCookiesIsWornOnTheMineTab() throws Exception {
        synchronized (server.store) {
            // User 1003 gets 50 cookies. The frame costs 30, so 20 should remain after the
            // purchase.
            server.store.user("1003").addProperty("currency", "50");
        }
        ActivityUserPendant pendant = openPendant("13800000003");
        RecyclerView list = pendant.findViewById(R.id.recycler_view);
        assertTrue(settle(() -> list.getAdapter().getItemCount() >= 4));
        // After the header of owned frames: 新手框, 星空框 (30 cookies), 黄金框.
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.performClick());
        // Buy opens a confirmation dialog, and its positive button completes the purchase.
        click(pendant, R.id.bt_buy_pendant);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        RecyclerView owned = pendant.findViewById(R.id.my_head_recycler_view);
        // The owned-frames list must show exactly the one frame just bought.
        assertTrue(settle(() -> owned.getAdapter().getItemCount() == 1));
        synchronized (server.store) {
            assertEquals("20", Store.str(server.store.user("1003"), "currency"));
        }
        // Advances the main looper's clock by half a second, so tasks posted with a delay run
        // before the owned row is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        RecyclerView.ViewHolder frame = owned.findViewHolderForAdapterPosition(0);
        assertNotNull(frame);
        assertTrue(frame.itemView.performClick());
        // Tapping the owned frame wears it, and the server records frame id "2" on the user.
        assertTrue(settle(() -> "2".equals(Store.str(server.store.user("1003"), "avatar_frame_id"))));
        settle();

        openMineTab();
        String frameUrl = server.baseUrl() + "/files/img/cover.png";
        // After the mine tab is reopened, the avatar view's private skinUri field is read by
        // reflection. It must hold the worn frame's image, which here is the library's cover.png.
        assertTrue(settle(() -> frameUrl.equals(ReflectionHelpers.getField(main.findViewById(R.id.ci_user), "skinUri"))));
        // The cookie count reads 50 - 30 = 20.
        assertEquals("20", ((android.widget.TextView) main.findViewById(R.id.tv_cookie)).getText().toString());
    }

    @Test
    public void buyOffersOnlyAFrameChosenInTheListShown() throws Exception {
        synchronized (server.store) {
            server.store.user("1003").addProperty("currency", "50");
        }
        ActivityUserPendant pendant = openPendant("13800000003");
        RecyclerView list = pendant.findViewById(R.id.recycler_view);
        assertTrue(settle(() -> list.getAdapter().getItemCount() >= 4));
        // nothing chosen yet: 购买 offers no frame
        Dialog last = ShadowDialog.getLatestDialog();
        click(pendant, R.id.bt_buy_pendant);
        assertSame(last, ShadowDialog.getLatestDialog());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // butterknife takes clicks again

        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.performClick());
        click(pendant, R.id.bt_buy_pendant);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView owned = pendant.findViewById(R.id.my_head_recycler_view);
        assertTrue(settle(() -> owned.getAdapter().getItemCount() == 1));
        settle();
        // the list reloaded after the purchase has nothing chosen either
        last = ShadowDialog.getLatestDialog();
        click(pendant, R.id.bt_buy_pendant);
        assertSame(last, ShadowDialog.getLatestDialog());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // butterknife takes clicks again
    }
}
