/*
 * Scans QR codes from the live camera preview and passes the first decoded text on as a link. The
 * SurfaceHolder callbacks own the camera. releaseCamera is the one teardown, shared by
 * surfaceDestroyed, a failed open and a successful read, and it clears the field, so a second call
 * does nothing. Each preview frame goes to onPreviewFrame, which runs the ZXing QR reader over the
 * frame's luminance.
 */
package com.evtalor.threebears.activity.explorer;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.LinkItem;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫
 * <p>
 * Shows the back camera's preview while the screen is visible. The camera is opened when the
 * preview surface appears and released when it goes away. If the camera cannot be opened, the
 * user is told to check the camera permission, as PhotoPicker does.
 * <p>
 * Each preview frame is searched for a QR code; the first text read goes to LoginNavigator as a
 * link (a web address opens in ActivityWebView) and the screen closes.
 */
public class ActivityQRCode extends BaseToolBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ActivityQRCode";

    /**
     * null whenever no camera is open, which is what lets releaseCamera run its steps at most once
     * per open.
     */
    private Camera camera;

    @Override
    public String initToolBar(Toolbar toolBar) {
        return "扫一扫";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no argument, Camera.open opens the first back-facing camera; a busy or refused
            // camera throws, and a missing one gives null, which fails on the next line; both end
            // in the catch.
            camera = Camera.open();
            // The preview is shown in portrait.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // The callback is registered before startPreview, so every frame from the first
            // reaches onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Throwable e) {
            Logger2.d(TAG, "surfaceCreated: Exception=" + e);
            // Releases whatever was opened before the failure, so the camera is not left held.
            releaseCamera();
            AppUtils.showToast(R.string.msg_camcar_no_permiss);
            AppUtils.showPermissionDialog(this, android.Manifest.permission.CAMERA,
                    getString(R.string.msg_camera, "扫一扫"));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 预览帧为 NV21, 前 width*height 字节即亮度
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The whole frame is the crop rectangle (0, 0, width, height) and is read without
            // rotation; a ReaderException covers not found, checksum and format failures alike.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // The camera is released before navigating, so no more frames arrive and it is free
            // for the next screen.
            releaseCamera();
            LinkItem item = new LinkItem();
            item.link = text;
            getSystem(LoginNavigator.class).navigate(this, item);
            finish();
        } catch (ReaderException e) {
            // 这一帧没有二维码
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview, so no frame reaches onPreviewFrame
            // during teardown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
