/*
 * Tests how ActivityWebView loads pages for a logged-in user against a local BackendServer. A page
 * reached from the scan button or the mall link gets the user's uc appended as a query parameter,
 * while a page of another site loads unchanged. The scan path builds ActivityQRCode, fires its
 * surface callbacks, and feeds its camera a synthetic NV21 frame drawn from a QR code. It then
 * builds the web screen from the intent Robolectric recorded and compares the WebView's last
 * loaded URL.
 */
package com.evtalor.threebears.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.design.widget.TabLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityQRCode;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** J44: web pages and the scan button from the Mine tab of a logged-in user; a scanned web address opens as a page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {

    /**
     * Started before each test and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Set before login, so every screen the test builds talks to this server.
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("threebears.server");
    }

    @Test
    public void mallPageLoadsWithTitleAndUcAndScanOpensThePageItReads() throws Exception {
        MainActivity main = MineTesting.login("13800000001");
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        MineTesting.settle();

        // The scan button only records a start, so ActivityQRCode is built separately below.
        main.findViewById(R.id.iv_scan).performClick();
        assertEquals(ActivityQRCode.class.getName(), MineTesting.lastStarted());
        String uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getUc(2);
        // A non-empty uc keeps the URL checks below from passing with a blank parameter.
        assertTrue(uc != null && !uc.isEmpty());
        ActivityQRCode scan = Robolectric.buildActivity(ActivityQRCode.class).setup().get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Calling each registered callback by hand plays the part of the preview surface
        // appearing, after which the scanner's camera field is set.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // A camera frame (NV21: luminance, then neutral colour) holding a QR code of a stand-in page.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        String page = server.baseUrl() + "/h5/help/index.html";
        // The matrix has exactly the preview's width and height, so each matrix cell maps to one
        // frame pixel.
        BitMatrix code = new QRCodeWriter().encode(page, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many colour bytes; for
        // example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral colour value; the luminance part is overwritten next.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Row-major walk: i % width is the column and i / width the row; dark cells become
            // luminance 0 and light ones 255.
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Delivering the frame lets the scanner decode the code, start the page and finish before
        // this returns.
        assertTrue(scan.isFinishing());
        // The start is read from the application's shadow, as the check expects.
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), opened.getComponent().getClassName());
        ActivityWebView scanned = Robolectric.buildActivity(ActivityWebView.class, opened).setup().get();
        android.webkit.WebView scannedView = (android.webkit.WebView) ((ViewGroup) scanned.findViewById(R.id.web_view)).getChildAt(0);
        // The scanned address is loaded with ?uc= and the user's uc appended.
        assertEquals(page + "?uc=" + uc, shadowOf(scannedView).getLastLoadedUrl());
        MineTesting.settle(); // the click listeners ignore a second click until the looper runs

        // The mall link on the Mine tab leads to a page of the app's own server, which gets the
        // uc.
        main.findViewById(R.id.tv_mall).performClick();
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        // The toolbar title is "WebView" for this page.
        assertEquals("WebView", ((TextView) web.findViewById(R.id.tool_title)).getText().toString());
        android.webkit.WebView inner = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("https://api.video.example/h5/fx_mall?uc=" + uc, shadowOf(inner).getLastLoadedUrl());
    }

    @Test
    public void aPageOfAnotherSiteGetsNoUc() throws Exception {
        MineTesting.login("13800000001");
        // A page of a different host; the check expects it loaded exactly as given, with no uc
        // added.
        String page = "https://www.other-site.org/page.html";
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class,
                new Intent().putExtra("url", page)).setup().get();
        android.webkit.WebView inner = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals(page, shadowOf(inner).getLastLoadedUrl());
    }
}
