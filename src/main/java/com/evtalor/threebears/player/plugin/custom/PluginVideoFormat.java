/*
 * Shows a popup of radio buttons for the selected branch's video formats and switches playback
 * when one is picked. The content view is inflated, bound and registered on the EventBus the first
 * time the popup is built. The radio group is rebuilt at that point and again on each URL load
 * once it exists. The popup position is computed on first show and cached until the next URL load.
 * The popup is dismissed when controls hide, orientation changes while not idle, a format is
 * chosen or the plugin is destroyed.
 */
package com.evtalor.threebears.player.plugin.custom;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoFormat;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.util.AppUtils;

import org.simple.eventbus.EventBus;

public class PluginVideoFormat extends BasePlugin {

    private static final String TAG = PluginVideoFormat.class.getSimpleName();

    @BindView(R.id.rg)
    RadioGroup mRadioGroup;

    private PopupWindow popupWindow;

    /**
     * 缓存正常视频分辨率popup
     */
    private int[] popupLocation;

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void createView() {
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void requestFormatList() {
        super.requestFormatList();
        ServiceLocator.getInstance().getService(HttpService.class).request("format_request_url");
    }

    @Override
    public void hideControls() {
        super.hideControls();
        dismissPopup();
    }

    @Override
    public void onUrlLoaded() {
        // Clearing the cached position makes the next show recompute it, since the popup height
        // depends on the new format count.
        popupLocation = null;
        // mRadioGroup stays null until the content view is first inflated, so before that the
        // rebuild is left to initPopupWindow.
        if (mRadioGroup != null) {
            updateRadioGroup();
        }
    }

    @Override
    public void showVideoFormat(View parent, View view) {
        Logger2.debug(TAG, "onShowVideoFormat()");
        // Returning here without a non-empty format list matters because updateRadioGroup and
        // calculatePopupLocation read that list without checks.
        if (currentVideo.getSelectedBranch() == null || currentVideo.getSelectedBranch().mVideoFormats == null || currentVideo.getSelectedBranch().mVideoFormats.size() <= 0) {
            Logger2.warn(TAG, "video format list is null or size is zero");
            return;
        }
        if (popupWindow == null) {
            initPopupWindow();
        }
        // A second call while the popup is visible closes it, so the same button toggles the menu.
        if (popupWindow.isShowing()) {
            dismissPopup();
        } else {
            if (popupLocation == null) {
                popupLocation = calculatePopupLocation(parent, view);
            }
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, popupLocation[0], popupLocation[1]);
            player.setShowControlView(true, player.isLandscape());
        }
    }

    @Override
    public void onOrientationChanged(int state) {
        super.onOrientationChanged(state);
        if (!isIdle) {
            dismissPopup();
        }
    }

    //将PopupWindow相关的方法都放到一起
    private void initPopupWindow() {
        // The view inherited from BasePlugin is inflated just once, so EventBus registration and
        // binding are not repeated on later builds.
        if (view == null) {
            initContentView();
        }
        updateRadioGroup();
        popupWindow = new PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT);
        // The 60dp width matches the buttons' width and the x offset used in
        // calculatePopupLocation.
        popupWindow.setWidth(ToastUtils.dpToPx(60.0F));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    }

    private void initContentView() {
        EventBus.getDefault().register(this);
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_format, null);
        ButterKnife.bind(this, view);
    }

    /**
     * 更新radioGroup的菜单项
     * updateRadioGroup
     */
    private void updateRadioGroup() {
        Logger2.debug(TAG, "updateRadioGroup()");
        mRadioGroup.removeAllViews();
        // RadioGroup reports a checked child as it is added, so the listener is detached first;
        // otherwise rebuilding would re-trigger a format change.
        mRadioGroup.setOnCheckedChangeListener(null);
        for (int i = 0; i < currentVideo.getSelectedBranch().mVideoFormats.size(); i++) {
            VideoFormat mVideoFormat = currentVideo.getSelectedBranch().mVideoFormats.get(i);
            if (mVideoFormat != null) {
                RadioButton item = (RadioButton) LayoutInflater.from(context).inflate(R.layout.media_plugin_format_radio_button, null);
                item.setTag(mVideoFormat.stream_type);
                // Each button's id is its list index, which the listener uses to look the format
                // back up; null entries are skipped, leaving their index unused.
                item.setId(i);
                item.setText(mVideoFormat.title);
                //选中当前播放的清晰度
                if (currentVideo.getSelectedBranch().getSelectedFormat() != null) {
                    if (mVideoFormat.stream_type.equals(currentVideo.getSelectedBranch().getSelectedFormat().stream_type)) {
                        item.setChecked(true);
                    }
                }
                mRadioGroup.addView(item, ToastUtils.dpToPx(60.0F), ToastUtils.dpToPx(40.0F));
            }
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id past the end of the list is ignored, for example when the list shrank
                // after the buttons were built.
                if (currentVideo.getSelectedBranch().mVideoFormats == null || checkedId >= currentVideo.getSelectedBranch().mVideoFormats.size()) {
                    return;
                }
                VideoFormat mVideoFormat = currentVideo.getSelectedBranch().mVideoFormats.get(checkedId);
                // The stream type is saved before the popup closes and the player switches format
                // by title.
                ServiceLocator.getInstance().getService(SearchHistoryManager.class).setStreamType(mVideoFormat.stream_type);
                dismissPopup();
                player.changeFormat(mVideoFormat.title);
            }
        });
    }

    private int[] calculatePopupLocation(View parent, View view) {
        int[] location = new int[2];
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);

        // With 60dp as 180px and 1dp as 3px on a 1080px-wide screen, x = 1080 - 180 - 3 = 897,
        // which leaves the popup 1dp from the right edge.
        int x = AppUtils.getScreenWidth(context) - ToastUtils.dpToPx(60.0F) - AppUtils.dpToPx(1.0F);
        location[0] = x;

        int[] moreLocation = new int[2];
        view.getLocationOnScreen(moreLocation);
        // The popup is lifted 40dp per format, matching the button height, so with 3 formats its
        // top sits 120dp above the anchor's top.
        int y = moreLocation[1] - ToastUtils.dpToPx((float) (currentVideo.getSelectedBranch().mVideoFormats.size() * 40));
        location[1] = y;
        return location;
    }

    /**
     * 关闭Popup窗口
     */
    private void dismissPopup() {
        // popupWindow is null only before the first show and after onDestroy.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
