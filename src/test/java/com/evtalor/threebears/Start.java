/*
 * Starts a BackendServer, points the threebears.server property at it and runs MainActivity under
 * Robolectric, optionally switching to the tab named by start.tab. It then draws the decor view
 * into a bitmap, saves it as target/screen.png relative to the working directory, and prints the
 * visible texts. The finally block stops the server even when the tab name is wrong or the drawing
 * fails.
 */
package com.evtalor.threebears;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import backend.BackendServer;

/**
 * The app's start as its users run it here (README: ./start [tab]): the backend stand-in, then
 * the launcher activity under Robolectric, its host. Writes target/screen.png and prints the texts
 * on the screen. The system property start.tab may name a tab: its index (0-4) or its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        System.out.println("backend stand-in at " + server.baseUrl());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            String tab = System.getProperty("start.tab", "");
            if (!tab.isEmpty()) {
                TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
                String[] names = activity.getResources().getStringArray(R.array.main_tab_texts);
                // A single digit is an index and anything else a tab text: 3 selects tab 3, while
                // 12 is looked up by text, gives -1 and hits the error below.
                int index = tab.matches("\\d") ? Integer.parseInt(tab) : Arrays.asList(names).indexOf(tab);
                if (index < 0 || index >= tabs.getTabCount()) {
                    throw new IllegalArgumentException("no tab " + tab + "; tabs: 0-4 or " + Arrays.toString(names));
                }
                tabs.getTabAt(index).select();
                settle();
            }
            View root = activity.getWindow().getDecorView();
            // With the configured 360 x 640 dp at xhdpi (2x), the decor view and so the bitmap
            // come out at 720 x 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            // Unlike the other tests' settle, this advances the looper clock 20 ms a round so
            // delayed work and animations move on, and it does not wait on HTTP calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, and empty texts
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
