package com.evtalor.threebears.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityQRCode;
import com.evtalor.threebears.system.SearchHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J44: web pages and the scan button from the Mine tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {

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

    @Test
    public void mallPageLoadsWithTitleAndUcAndScanOpens() throws Exception {
        MainActivity main = MineTesting.login("13800000001");
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        MineTesting.settle();

        main.findViewById(R.id.iv_scan).performClick();
        assertEquals(ActivityQRCode.class.getName(), MineTesting.lastStarted());
        MineTesting.settle(); // the click listeners ignore a second click until the looper runs

        main.findViewById(R.id.tv_mall).performClick();
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        assertEquals("WebView", ((TextView) web.findViewById(R.id.tool_title)).getText().toString());
        String uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getUc(2);
        assertTrue(uc != null && !uc.isEmpty());
        android.webkit.WebView inner = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("https://api.video.example/h5/fx_mall?uc=" + uc, shadowOf(inner).getLastLoadedUrl());
    }
}
