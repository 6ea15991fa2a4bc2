/*
 * Settings popup for the player with aspect-ratio and playback-speed choices. createView builds
 * nothing; the first toggle() inflates and binds the layout, registers on the EventBus and wraps
 * the layout in a PopupWindow that later toggles reuse. Before each show, the speed group is
 * synced to the player's current speed. Checking a radio button applies the new mode or speed to
 * the player at once. The popup is dismissed on pause and on orientation changes while not idle,
 * and released on destroy.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.util.DebugLog;
import com.evtalor.threebears.R;
import com.evtalor.threebears.player.plugin.BasePlugin;

import org.simple.eventbus.EventBus;

/**
 * 设置
 */
public class PluginSetting extends BasePlugin {

    /**
     * Null until the first toggle inflates the layout; onUrlLoaded checks mRgPlaySpeed for this
     * reason.
     */
    @BindView(R.id.aspect_radio_group) RadioGroup mRadioGroup;
    @BindView(R.id.rg_play_speed) RadioGroup mRgPlaySpeed;

    /**
     * Built lazily by createPopup and reused afterwards; set back to null only in onDestroy.
     */
    private PopupWindow popupWindow;

    @Override public void createView() {

    }

    @Override public int getPriority() {
        return 4;
    }

    @Override public void onPause() {
        super.onPause();
        dismissPopup();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override public void toggle() {
        if (popupWindow == null) {
            createPopup();
        }
        // Calling toggle while the popup is showing closes it.
        if (popupWindow.isShowing()) {
            dismissPopup();
        } else {
            int speedIndex = getSpeedIndex();
            RadioButton childAt = (RadioButton) mRgPlaySpeed.getChildAt(speedIndex);
            // The button is checked only if it differs from the current one. Checking it fires the
            // group's listener, which calls setSpeed again with a matching value.
            if (childAt.getId() != mRgPlaySpeed.getCheckedRadioButtonId()) {
                childAt.setChecked(true);
                DebugLog.d("TAG", "onShowSetting: %s", childAt);
            }

            // Shows the popup centered over the player view and forces the controls to stay
            // visible while it is up.
            popupWindow.showAtLocation(player.getView(), Gravity.CENTER, 0, 0);
            player.setShowControlView(true, player.isLandscape());
        }
    }

    /**
     * Maps the player's speed to a child index of mRgPlaySpeed: 1.25 gives 2, 1.5 gives 3, and any
     * other speed or a null player gives 1. The comparison is exact, so a speed such as 1.2 falls
     * back to 1.
     */
    private int getSpeedIndex() {
        int speedIndex = 1;
        if (player != null) {
            float speed = player.getSpeed();
            DebugLog.d("TAG", "speed2Index: %s", speed);
            if (speed == 1.25F) {
                speedIndex = 2;
            } else if (speed == 1.5F) {
                speedIndex = 3;
            }
        }
        return speedIndex;
    }

    @Override public void onUrlLoaded() {
        super.onUrlLoaded();
        // When a new URL loads, the chosen speed is applied again unless the default button is
        // checked. This is skipped before the popup has been created.
        if (mRgPlaySpeed != null && player != null) {
            int checkedRadioButtonId = mRgPlaySpeed.getCheckedRadioButtonId();
            if (checkedRadioButtonId != R.id.rb_play_default) setSpeed(checkedRadioButtonId);
        }
    }

    @Override public void onOrientationChanged(int newState) {
        super.onOrientationChanged(newState);
        if (!isIdle) {
            dismissPopup();
        }
    }

    private void createPopup() {
        initView();
        // The popup is sized to its content. Setting it non-focusable leaves focus with the window
        // beneath it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    }

    private void initView() {
        // Registers this plugin on the default EventBus the first time the popup is built.
        EventBus.getDefault().register(this);

        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_setting, null);
        ButterKnife.bind(this, view);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The ids map to modes 5 (4:3), 4 (16:9) and 3 (full); any other id passes 0 to
                // setAspectRatio.
                int mode = 0;
                switch (checkedId) {
                    case R.id.aspect_ration_4_3:
                        mode = 5;
                        break;
                    case R.id.aspect_ration_16_9:
                        mode = 4;
                        break;
                    case R.id.aspect_ration_full:
                        mode = 3;
                        break;
                }
                player.setAspectRatio(mode);
            }
        });

        mRgPlaySpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                setSpeed(checkedId);
            }
        });

    }

    private void setSpeed(int checkedId) {
        // rb_play_default sets 1.0, rb_play_1_5 sets 1.25 and rb_play_2_0 sets 1.5; any other id
        // leaves the speed unchanged.
        switch (checkedId) {
            case R.id.rb_play_default:
                player.setSpeed(1.0F);
                break;
            case R.id.rb_play_1_5:
                player.setSpeed(1.25F);
                break;
            case R.id.rb_play_2_0:
                player.setSpeed(1.5F);
                break;
        }
    }

    private void dismissPopup() {
        // Does nothing before the popup exists.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
