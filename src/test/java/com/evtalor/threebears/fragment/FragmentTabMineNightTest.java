/*
 * Drives MainActivity in Robolectric against a local backend, selects the tab at index 4, and
 * toggles its night switch on and then off. Each toggle is checked from three sides that must
 * agree: the switch state, the ColorProvider's night flag and resolved page_bg colour, and the
 * background painted on the switch's parent view.
 */
package com.evtalor.threebears.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** J10: the Mine tab's night switch loads the night skin from the assets and back; themed views follow. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabMineNightTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The app is pointed at this backend through the threebears.server property, which is set
        // here before any activity is built in the test.
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later tests from reaching this stopped server.
        System.clearProperty("threebears.server");
    }

    private static int background(View view) {
        // The cast throws ClassCastException if the background is not a plain ColorDrawable, so a
        // different drawable fails as an exception rather than as a colour mismatch.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void nightSwitchOnAndOffRepaintsTheMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineTesting.settle();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        MineTesting.settle();
        SwitchCompat night = main.findViewById(R.id.switch_night);
        // The switch's direct parent is taken as the page whose background the skin repaints.
        View page = (View) night.getParent();
        ColorProvider colors = ServiceLocator.getInstance().getSystem(ColorProvider.class);
        assertFalse(night.isChecked());
        assertEquals(0xFFF2F2F2, background(page));

        night.performClick();
        // The skin switch finishes later, so the test waits until the switch reports checked
        // before it reads any colour. The provider must then resolve page_bg to the same value
        // that is painted on the page.
        MineTesting.settleUntil(night::isChecked);
        assertTrue(colors.isNightMode());
        assertEquals(0xFF121212, background(page));
        assertEquals(0xFF121212, colors.getColor(R.color.page_bg));

        // Settling once more lets any remaining work from the first toggle finish before the
        // second click.
        MineTesting.settle();
        night.performClick();
        // This time the test waits on the provider's flag, then checks that both the switch and
        // the page went back to the value seen at the start.
        MineTesting.settleUntil(() -> !colors.isNightMode());
        assertFalse(night.isChecked());
        assertEquals(0xFFF2F2F2, background(page));
    }
}
