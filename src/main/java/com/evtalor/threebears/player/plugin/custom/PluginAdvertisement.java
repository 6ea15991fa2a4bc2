/*
 * Shows a centred advertisement popup over the player view when a pause happens while idle and the
 * current video has ad entries. onVideoReady sets hasAds for each video. onPause builds the
 * layout, bindings and PopupWindow on first need, then refreshes the ad data and shows the popup.
 * Tapping an ad sends a click log request through the HTTP service, and the close button or
 * orientation state 1 dismisses the popup.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.request.AdLogRequest;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.ViewFilter;

import org.simple.eventbus.EventBus;

/**
 * 广告插件
 */
public class PluginAdvertisement extends BasePlugin {
    private static final String TAG = PluginAdvertisement.class.getSimpleName();
    @BindView(R.id.mAdView)
    AdView mAdView;
    @BindView(R.id.mCloseImage)
    ImageView mCloseImage;
    /**
     * 是否有广告
     */
    private boolean hasAds;
    /**
     * Null until the first qualifying pause. createPopup builds it once and later pauses reuse the
     * same window.
     */
    private PopupWindow popupWindow;

    @Override
    public void createView() {
        // 视图在首次弹出广告时才创建
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        // Set here for each video; a null or empty adList clears it.
        hasAds = currentVideo.adPlays != null && currentVideo.adPlays.size() > 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.log(TAG, "onPauseByUser()");

        // Needs both the idle flag from the base class and ads on the current video; any other
        // pause shows nothing.
        if (isIdle && hasAds) {
            if (popupWindow == null) createPopup();
            // The popup outlives a single video, so the ad list is pushed again on every show
            // rather than only when initViews runs.
            mAdView.setAdData(currentVideo.adPlays);
            popupWindow.showAtLocation(player.getView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onOrientationChanged(int playbackState) {
        super.onOrientationChanged(playbackState);
        // Only state 1 dismisses the popup; any other value leaves a visible popup in place.
        if (playbackState == 1) {
            dismissPopup();
        }
    }

    /**
     * 创建暂停广告弹窗
     */
    private void createPopup() {
        initViews();
        // Relies on initViews having assigned view just before; wrap-content sizes the window to
        // the inflated ad layout.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        // With outside touches and focus both off, touching elsewhere does not close it, which
        // leaves the close button and orientation changes to dismiss it.
        popupWindow.setFocusable(false);
    }

    private void initViews() {
        EventBus.getDefault().register(this);
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_advertisement, null);
        ButterKnife.bind(this, view);
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        mAdView.setAdData(currentVideo.adPlays);
        mAdView.setOnOverrideClickListener(new ViewFilter() {
            @Override
            public boolean accept(View v, int position) {
                // The list is read at click time, so position indexes the ads of the video playing
                // now, not those present when the popup was built.
                RespAd respAd = currentVideo.adPlays.get(position);

                AdLogRequest req = new AdLogRequest();
                req.ad_id = respAd.getId();
                req.cate_id = respAd.getCate_id();
                req.location = respAd.getLocation();
                req.position_id = "400";
                req.type = "click";
                req.anchor_id = currentVideo.anchorId;
                req.other = currentVideo.videoId;
                ServiceLocator.getInstance().getService(HttpService.class).request(null, req, null);

                return false;
            }
        });
    }

    private void dismissPopup() {
        // The null check covers a close or orientation change that arrives before any popup was
        // created.
        if (popupWindow != null) popupWindow.dismiss();
    }
}
