/*
 * Keeps up to 50 viewed tags, newest first and without duplicates, in a list loaded from a
 * PrefsStore (main_view_history/history) on init and saved back after each addHistory; contains
 * checks membership.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.threebears.util.PrefsStore;

import java.util.ArrayList;

public class ViewHistorySystem extends FrameworkComponent {

    public ArrayList<String> history;
    private PrefsStore<ArrayList<String>> historyStore;

    @Override
    protected void onInit() {
        super.onInit();
        historyStore = new PrefsStore<ArrayList<String>>("main_view_history", "history");
        history = historyStore.load();
        if (history == null) {
            history = new ArrayList<>(50);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        if (history != null) {
            history.clear();
        }
        history = null;

        if (historyStore != null) {
            historyStore = null;
        }
    }

    public void addHistory(String tag) {
        // A tag that is already present stays at its old position rather than moving to the front,
        // yet the list is still saved.
        if (!history.contains(tag)) {
            history.add(0, tag);
        }

        // Each call adds at most one tag, so removing the single oldest entry keeps the list at
        // 50.
        if (history.size() > 50) {
            history.remove(history.size() - 1);
        }
        saveHistory();
    }

    public boolean contains(String tag) {
        return history.contains(tag);
    }

    private void saveHistory() {
        historyStore.save(history);
    }
}
