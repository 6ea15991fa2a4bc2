/*
 * Opens the game hall in ActivityWebView by writing its url, and share_enable set to false, into
 * the starting intent.
 */
package com.evtalor.threebears.activity.explorer;

import android.os.Bundle;

import com.evtalor.threebears.activity.h5.ActivityWebView;

/**
 * H5游戏大厅
 * <p>
 * Started without extras. It shows the game hall page that the Mine tab's game entry opens in
 * ActivityWebView, with sharing off.
 */
public class ActivityExplorerH5Gams extends ActivityWebView {

    /**
     * Passed as the "url" extra for ActivityWebView to load.
     */
    private static final String GAME_CENTER_URL = "https://api.video.example/h5/fx_currency/gameCenter.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityWebView reads its extras in onCreate, so they are set before it runs.
        getIntent().putExtra("url", GAME_CENTER_URL);
        getIntent().putExtra("share_enable", false);
        super.onCreate(savedInstanceState);
    }
}
