/*
 * Each click flips the screen between landscape and portrait, reading the current orientation from
 * the controller of whichever component the listener was built with.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * 全屏、小屏切换按钮
 */
public class ScreenClickListener implements View.OnClickListener {
    /**
     * Only one of these two is set, depending on the constructor used; onClick checks bottom
     * first.
     */
    private ComponentBottom bottom;
    private ComponentControllerBottom controllerBottom;

    public ScreenClickListener(ComponentBottom bottom) {
        this.bottom = bottom;
    }

    public ScreenClickListener(ComponentControllerBottom controllerBottom) {
        this.controllerBottom = controllerBottom;
    }

    @Override
    public void onClick(View v) {
        if (bottom != null) {
            if (bottom.controller.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                bottom.controller.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                bottom.controller.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // Passes true, meaning full screen, for any orientation other than landscape, so
            // portrait or unspecified both go full screen.
            controllerBottom.controller.setFullScreen(
                    controllerBottom.controller.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
