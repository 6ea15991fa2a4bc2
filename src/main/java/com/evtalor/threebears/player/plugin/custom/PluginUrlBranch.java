/*
 * Player plugin whose createView builds nothing. It holds a popup reference that pause, destroy
 * and non-idle orientation changes dismiss. onVideoReady drops the popup and radio group
 * references. requestBranchUrl runs the base behavior, then cancels HTTP requests tagged
 * branch_request_url.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.widget.PopupWindow;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.player.plugin.BasePlugin;

public class PluginUrlBranch extends BasePlugin {
    private static final String TAG = PluginUrlBranch.class.getSimpleName();

    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;

    private PopupWindow popupWindow;

    @Override
    public void createView() {

    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        // Both references are cleared without calling dismiss.
        popupWindow = null;
        mRadioGroup = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy dismisses the popup and also clears the reference, unlike onPause, which only
        // dismisses.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onOrientationChanged(int newState) {
        super.onOrientationChanged(newState);
        if (!isIdle) {
            dismissPopup();
        }
    }

    @Override
    public void requestBranchUrl() {
        super.requestBranchUrl();
        // The cancel runs after the base class's requestBranchUrl and targets the
        // branch_request_url tag.
        ServiceLocator.getInstance()
                .get(HttpService.class)
                .cancel("branch_request_url");
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
