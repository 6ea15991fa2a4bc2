/*
 * Lets the user get a picture from the camera, from an ACTION_GET_CONTENT image pick, or through
 * ActivityImageDepot, and runs camera and picked images through a crop step. showChooser opens the
 * item list and starts the chosen request from the activity, or from the fragment when one is set.
 * The host has to forward its own onActivityResult calls to onActivityResult here. That method
 * turns camera and gallery results into a saved Uri for cropping, and hands a REQUEST_CROP
 * result's Bitmap to the BitmapListener. The request codes are public static fields shared by
 * every instance.
 */
package com.evtalor.threebears.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.evtalor.framework.Framework;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityImageDepot;
import com.evtalor.threebears.util.AppUtils;

public class PhotoPicker {


    public interface BitmapListener {
        public void onBitmap(Bitmap bitmap);
    }

    private Activity activity;
    private Fragment fragment;
    private AlertDialog chooser;

    public static int REQUEST_CROP = 1991;
    public static int REQUEST_CAMERA = 1994;
    public static int REQUEST_GALLERY = 1995;
    /**
     * When true the chooser has only two items, so index 2 can never be picked.
     */
    private boolean hideSystemPhoto;//是否屏蔽系统相册

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void setHideSystemPhoto(boolean hideSystemPhoto) {
        this.hideSystemPhoto = hideSystemPhoto;
    }

    public void showChooser() {
        // The chooser is built on the first call and reused afterwards, so setHideSystemPhoto
        // changes the items only if it is called before the first showChooser.
        if (chooser == null) {
            // The item order fixes the which index below: 0 is the camera, 1 the
            // ACTION_GET_CONTENT pick, and 2 ActivityImageDepot; with hideSystemPhoto true the
            // array has length 2.
            String[] arrays = new String[hideSystemPhoto ? 2 : 3];
            arrays[0] = Framework.appContext.getString(R.string.take_photo);
            arrays[1] = Framework.appContext.getString(R.string.photo_list);
            if (!hideSystemPhoto) {
                arrays[2] = activity.getString(R.string.system_photo);
            }
            chooser = new AlertDialog.Builder(
                    activity)
                    .setItems(arrays,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    switch (which) {
                                        case 0:
                                            try {
                                                Intent intent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                // With fragment null the activity starts the request
                                                // and receives its result; otherwise the fragment
                                                // does.
                                                if (fragment == null) {
                                                    activity.startActivityForResult(
                                                            intent,
                                                            REQUEST_CAMERA);
                                                } else {
                                                    fragment.startActivityForResult(
                                                            intent,
                                                            REQUEST_CAMERA);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                                AppUtils.showToast(R.string.msg_camcar_no_permiss);
                                                AppUtils.showPermissionDialog(
                                                        activity,
                                                        android.Manifest.permission.CAMERA,
                                                        activity.getString(
                                                                R.string.msg_camera,
                                                                "您的系统拍照"));
                                            }
                                            break;
                                        case 1:
                                            Intent intent = new Intent();
                                            /* 开启Pictures画面Type设定为image */
                                            intent.setType("image/*");
                                            /* 使用Intent.ACTION_GET_CONTENT这个Action */
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            /* 取得相片后返回本画面 */
                                            if (fragment == null) {
                                                activity.startActivityForResult(
                                                        intent,
                                                        REQUEST_GALLERY);
                                            } else {
                                                fragment.startActivityForResult(
                                                        intent,
                                                        REQUEST_GALLERY);
                                            }
                                            break;
                                        case 2:
                                            ToastUtils
                                                    .startActivity(activity,
                                                            ActivityImageDepot.class);
                                            break;
                                    }
                                }
                            }).show();
        } else {
            chooser.show();
        }
    }

    public void onActivityResult(Object attachObject, final int requestCode, final int resultCode, final Intent data,
                                 BitmapListener listener) {
        // Cancelled requests and results without an Intent are dropped silently. Every other OK
        // result with data reaches a branch below, and request codes this class never started end
        // in the update_error toast.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA) {//相机
                // ACTION_IMAGE_CAPTURE without an output Uri returns a small Bitmap in the data
                // extra; it is saved to get a Uri that the crop step can read.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Uri resultUri = AppUtils.saveBitmap(photo);
                if (resultUri != null) {
                    AppUtils.startCrop(attachObject, resultUri);
                } else {
                    ToastUtils.showToastRes(R.string.get_img_uri_err);
                }
            } else if (requestCode == REQUEST_CROP) {//裁剪
                // The crop result arrives as a parcelable Bitmap under data and goes straight to
                // the listener, so listener must be non-null for this request code.
                listener.onBitmap((Bitmap) data.getParcelableExtra("data"));
            } else if (requestCode == REQUEST_GALLERY) {
                Uri resultUri = data.getData();
                if (resultUri != null && resultUri.toString().contains("content://")) {
                    Bitmap bitmap = AppUtils.decodeBitmap(activity, resultUri, 600, 600);
                    if (bitmap != null) {
                        resultUri = AppUtils.saveBitmap(bitmap);
                    }
                }
                // No Uri, or a decoded picture that could not be saved, gets the camera's message.
                if (resultUri != null) {
                    AppUtils.startCrop(attachObject, resultUri);
                    // Logs, under the tag photo, the Uri that was sent to cropping.
                    Logger2.log("photo",
                            "bitmap="
                                    + resultUri.toString());
                } else {
                    ToastUtils.showToastRes(R.string.get_img_uri_err);
                }
            } else {
                ToastUtils.showToastRes(R.string.update_error);
            }
        }
    }
}
