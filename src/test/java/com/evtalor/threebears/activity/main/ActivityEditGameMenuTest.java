/*
 * Covers the editor for the home game tabs under Robolectric, with a local BackendServer reached
 * through the threebears.server property. The helpers read the home tab titles, open the editor
 * from the home edit button, toggle edit mode through the toolbar's first menu item, and tap items
 * in the DragGridViews under the expand view. The logged-out test shows that editing asks for a
 * login, while a plain tap jumps the home pager to a game. The logged-in test places a user and
 * session in the shared systems, edits the games, and checks both the server's saved menu and the
 * rebuilt home tabs. tearDown undoes that shared state.
 */
package com.evtalor.threebears.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.MainActivity;
import com.evtalor.threebears.MineTesting;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.DragGridView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** J13: the home game tabs edited in ActivityEditGameMenu, opened from the home tab's edit button. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEditGameMenuTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // The systems outlive the test's application: log the fixture's user out again.
        ServiceLocator.getInstance().getSystem(UserManager.class).user = null;
        // Slots 1 and 2 hold the user id and uc written by the logged-in test; clearing them keeps
        // later tests logged out.
        ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).setRecord(1, "");
        ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).setRecord(2, "");
        server.stop();
        System.clearProperty("threebears.server");
    }

    /**
     * idle() runs only tasks that are due and does not move the clock; 40 rounds of 20 ms real
     * sleep give background calls about 800 ms.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MineTesting.awaitCalls();
    }

    /**
     * Joins the titles with commas, so a logged-out home reads "精选,推荐,星海争霸,英雄远征".
     */
    private static String tabs(MainActivity main) {
        TabLayout strip = main.findViewById(R.id.pagerSlidingTab);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < strip.getTabCount(); i++) {
            s.append(i == 0 ? "" : ",").append(strip.getTabAt(i).getText());
        }
        return s.toString();
    }

    /** The editor the home tab's edit button opens. */
    private static ActivityEditGameMenu openEditor(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.iv_edit_menu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEditGameMenu.class.getName(), intent.getComponent().getClassName());
        ActivityEditGameMenu editor = Robolectric.buildActivity(ActivityEditGameMenu.class, intent).setup().get();
        settle();
        return editor;
    }

    private static void clickEdit(ActivityEditGameMenu editor) throws InterruptedException {
        // Uses the first Toolbar in the decor view; its item 0 toggles edit mode. The logged-in
        // test calls this twice: once to start editing and once to save.
        Menu menu = find(editor.getWindow().getDecorView(), Toolbar.class).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        settle();
    }

    /**
     * Collects matches depth first and does not descend into a view that already matches, so views
     * nested inside a match are not collected.
     */
    private static <T> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static <T> T find(View v, Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of that type exists.
        return all(v, type, new ArrayList<T>()).get(0);
    }

    private static void tap(ActivityEditGameMenu editor, int grid, int position) throws InterruptedException {
        // Grid 0 holds the games shown on home and grid 1 the others. The click passes no view,
        // only the position.
        DragGridView g = all(editor.findViewById(R.id.expand_view), DragGridView.class, new ArrayList<DragGridView>()).get(grid);
        g.performItemClick(null, position, 0);
        settle();
    }

    @Test
    public void loggedOutEditorOpensAGameTabButAsksToLogInToEdit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("精选,推荐,星海争霸,英雄远征", tabs(main));
        ActivityEditGameMenu editor = openEditor(main);

        clickEdit(editor);
        Intent login = shadowOf(editor).getNextStartedActivity();
        assertNotNull(login);
        assertTrue(login.getComponent().getClassName().endsWith("ActivityLogin"));

        // Outside edit mode, tapping the second game (position 1) opens it on home: after the two
        // fixed tabs it is pager item 1 + 2 = 3.
        tap(editor, 0, 1);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.fragment_tab_main_vp)).getCurrentItem());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void savedGamesBecomeTheHomeTabsInTheirOrder() throws Exception {
        // Logs in without the login screen: a server session for user 1001, its id and uc in slots
        // 1 and 2, and its public user set in UserManager.
        Store.Session session = server.store.newSession("1001");
        SearchHistoryManager slots = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class);
        slots.setRecord(1, "1001");
        slots.setRecord(2, session.uc);
        ServiceLocator.getInstance().getSystem(UserManager.class).user =
                new Gson().fromJson(Store.publicUser(server.store.user("1001")), User.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ActivityEditGameMenu editor = openEditor(main);
        clickEdit(editor);
        // Each tap at position 0 of grid 1 takes the first game still off home, so the same tap
        // adds two different games in turn.
        tap(editor, 1, 0);  // 方块大陆 on
        tap(editor, 1, 0);  // 极速狂飙 on
        tap(editor, 0, 0);  // 星海争霸 off
        clickEdit(editor);

        // The saved menu lists the shown games in order with status "1". The removed game 101
        // stays at the end with status "0".
        assertEquals("[{\"id\":\"102\",\"status\":\"1\"},{\"id\":\"103\",\"status\":\"1\"},{\"id\":\"104\",\"status\":\"1\"},"
                + "{\"id\":\"101\",\"status\":\"0\"}]", server.store.user("1001").get("menu").toString());
        // The home tabs are rebuilt from the saved order, keeping the two fixed tabs in front.
        assertEquals("精选,推荐,英雄远征,方块大陆,极速狂飙", tabs(main));
    }
}
