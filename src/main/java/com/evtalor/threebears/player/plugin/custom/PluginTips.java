/*
 * Overlay over the video that shows buffering and error states, plus short-lived brightness,
 * volume and seek indicators. Buffering codes from onInfo drive showLoading and onLoadFinished.
 * While loading, updateSpeedRunnable, posted on mTipsTextView, fills the text with the network
 * speed. The brightness and volume panels hide one second after their last update through
 * runnables on the local handler; the seek panel stays until onHideTipsSeekUI. The retry button,
 * shown for all but one error message, asks the player to retry.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.play.Logger2;
import com.evtalor.play.api.VideoPlayerControl;
import com.evtalor.threebears.R;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.VerticalSeekBar;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 错误提示
 * 1.错误 2.缓冲
 */

public class PluginTips extends BasePlugin {
    private static final String TAG = PluginTips.class.getSimpleName();
    @BindView(R.id.media_plugin_tips_tips_layout) ViewGroup mTipsLayout;
    @BindView(R.id.media_plugin_tips_tips_txt) TextView mTipsTextView;
    @BindView(R.id.bt_try_again) Button mTryAgagin;
    @BindView(R.id.media_plugin_tips_bg) ImageView mErrorBg;
    @BindView(R.id.av_load_view) AVLoadingIndicatorView mLoadView;

    @BindView(R.id.media_tips_bright_seek_bar) VerticalSeekBar mBrightSeekBar;
    @BindView(R.id.media_tips_bright_percentage) TextView mBrightTextView;
    @BindView(R.id.media_tips_bright_layout) ViewGroup mBrightLayout;

    @BindView(R.id.media_tips_volume_layout) ViewGroup mVolumeLayout;
    @BindView(R.id.media_tips_volume_seek_bar) VerticalSeekBar mVolumeSeekBar;
    @BindView(R.id.media_tips_volume_percentage) TextView mVolumeTextView;

    @BindView(R.id.media_tips_progress_layout) ViewGroup mProgressLayout;
    @BindView(R.id.media_tips_progress_img) ImageView mProgressImageView;
    @BindView(R.id.media_tips_progress_txt) TextView mProgressTextView;
    @BindView(R.id.media_tips_progress_seek_bar) ProgressBar mProgressBar;

    /**
     * Used to post the delayed hide runnables; its handleMessage does nothing with messages.
     */
    private final Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {

        }
    };
    /**
     * Defaults to true; the one-argument constructor sets it.
     */
    private boolean tipsEnabled = true;

    public PluginTips() {
    }

    public PluginTips(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
    }

    @Override public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.media_controller_tips, null);
        ButterKnife.bind(this, view);
        // The volume bar only displays the level; disabling it stops the user from dragging it.
        mVolumeSeekBar.setEnabled(false);
    }

    @Override public int getPriority() {
        return 3;
    }

    @Override public void onInfo(int what) {
        super.onInfo(what);
        // Buffering start shows the loading state and logs the current TCP speed. Buffering end
        // clears it through onLoadFinished. Other info codes are ignored.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger2.d(TAG, "onInfo(),buffering start" + player.getVideoView().getTcpSpeed());
                showLoading(context.getString(R.string.media_buffering));
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger2.d(TAG, "onInfo(),buffering end");
                onLoadFinished();
                break;
        }
    }

    @Override public void onOrientationChanged(int newState) {
        super.onOrientationChanged(newState);
        //隐藏亮度和音量提示
        if (newState == 1) {
            player.getHandler().removeCallbacks(hideBrightRunnable);
            mBrightLayout.setVisibility(View.GONE);
            player.getHandler().removeCallbacks(hideVolumeRunnable);
            mVolumeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * msg is only logged. After 800 ms the text is taken over by updateSpeedRunnable, which shows
     * the network speed until onHideTips2 or showError.
     */
    @Override public void showLoading(String msg) {
        Logger2.d(TAG, "onShowTipsBuffer(),msg=" + msg);
        // Hides the error background and retry button that a previous showError may have left.
        mErrorBg.setVisibility(View.GONE);
        mTipsLayout.setVisibility(View.VISIBLE);
        mTryAgagin.setVisibility(View.GONE);
        mLoadView.smoothToShow();
        mTipsTextView.postDelayed(updateSpeedRunnable, 800);
    }

    @Override public void showError(String msg) {
        Logger2.d(TAG, "onShowTipsError(),msg=" + msg);
        // Stops the speed updates first so they do not overwrite the error text.
        mTipsTextView.removeCallbacks(updateSpeedRunnable);
        mLoadView.smoothToHide();
        mErrorBg.setVisibility(View.VISIBLE);
        mTipsLayout.setVisibility(View.VISIBLE);
        mTipsTextView.setText(msg);
        // The media_error_handling message hides the retry button and any other message shows it;
        // TextUtils.equals also accepts a null msg.
        if (TextUtils.equals(msg, context.getString(R.string.media_error_handling))) {
            mTryAgagin.setVisibility(View.GONE);
        } else {
            mTryAgagin.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onShowTipsBright(int seekBarProgress, String percentage) {
        Logger2.d(TAG, "onShowTipsBright(),seekBarProgress=" + seekBarProgress + ",percentage=" + percentage);
        mBrightLayout.setVisibility(View.VISIBLE);
        mBrightSeekBar.setProgress(seekBarProgress);
        mBrightTextView.setText(percentage);

        // Removing and reposting restarts the 1000 ms timer, so repeated gestures keep the panel
        // up until one second after the last change.
        handler.removeCallbacks(hideBrightRunnable);
        handler.postDelayed(hideBrightRunnable, 1000);
    }

    @Override public void onShowTipsVolume(int seekBarProgress, String percentage) {
        Logger2.d(TAG, "onShowTipsVolume(),seekBarProgress=" + seekBarProgress + ",percentage=" + percentage);
        mVolumeLayout.setVisibility(View.VISIBLE);
        mVolumeSeekBar.setProgress(seekBarProgress);
        mVolumeTextView.setText(percentage);

        handler.removeCallbacks(hideVolumeRunnable);
        handler.postDelayed(hideVolumeRunnable, 1000);
    }

    /**
     * There is no auto-hide here; the layout stays until onHideTipsSeekUI.
     */
    @Override public void onShowTipsSeekUI(int seekBarProgress, String newPosition, String duration, boolean ifForward) {
        Logger2.d(TAG, "onShowTipsSeekUI(),seekBarProgress=" + seekBarProgress + ",currentPosition=" + newPosition + ",duration=" + duration + ",isForward=" + ifForward);
        mProgressLayout.setVisibility(View.VISIBLE);
        if (ifForward) {
            mProgressImageView.setImageResource(R.drawable.ic_action_foward);
        } else {
            mProgressImageView.setImageResource(R.drawable.ic_action_backward);
        }
        // For example, newPosition 01:20 and duration 05:00 display as 01:20/05:00.
        mProgressTextView.setText(String.format("%s/%s", newPosition, duration));
        mProgressBar.setProgress(seekBarProgress);
    }

    @Override public void onLoadFinished() {
        Logger2.d(TAG, "onHideTips()");
        // Removes pending speed updates so the text is not rewritten after the layout is hidden.
        mTipsTextView.removeCallbacks(updateSpeedRunnable);
        mTipsLayout.setVisibility(View.GONE);
        mTryAgagin.setVisibility(View.GONE);
        mLoadView.smoothToHide();
    }

    @Override public void onHideTipsSeekUI() {
        Logger2.d(TAG, "onHideTipsSeekUI()");
        mProgressLayout.setVisibility(View.GONE);
    }

    @OnClick public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_try_again:
                // Only the retry button is routed here, and it asks the player to retry with true.
                player.onErrorRetry(true);
                break;
        }
    }

    //隐藏亮度
    private Runnable hideBrightRunnable = new Runnable() {
        @Override public void run() {
            mBrightLayout.setVisibility(View.GONE);
        }
    };

    //隐藏声音
    private Runnable hideVolumeRunnable = new Runnable() {
        @Override public void run() {
            Logger2.d(TAG, "run here");
            mVolumeLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Reschedules itself every 800 ms. It stops when the text view, player or video control is
     * null, or when onHideTips2 or showError removes it.
     */
    private Runnable updateSpeedRunnable = new Runnable() {

        @Override public void run() {
            if (mTipsTextView != null && player != null) {
                VideoPlayerControl videoPlayerControl = player.getVideoView();
                if (videoPlayerControl != null) {
                    // formatSpeed receives the control's TCP speed with 1000L as its second
                    // argument. Rescheduling happens only inside this branch, so the chain ends as
                    // soon as any null check fails.
                    String speed = AppUtils.formatSpeed(videoPlayerControl.getTcpSpeed(), 1000L);
                    mTipsTextView.setText(speed);
                    mTipsTextView.postDelayed(this, 800);
                }
            }
        }
    };
}
