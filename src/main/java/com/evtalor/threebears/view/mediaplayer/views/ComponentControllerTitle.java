/*
 * Builds the player's title bar, with title text, clock, back and aspect buttons, plus an optional
 * resume-history row and an aspect-ratio popup. setVideoPlay rebuilds the views and registers a
 * battery broadcast receiver. The receiver is dropped when the view detaches from its window and
 * registered again when it reattaches. setFullScreen records whether the full chrome is shown, and
 * each rebuild reapplies that mode. show and hide slide the bar in and out with a 300 ms
 * animation, and the aspect popup is a separate window scheduled for hiding 3000 ms after it was
 * last shown.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.mediaplayer.component.TitleView;
import com.evtalor.threebears.player.MediaController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Title bar of the player controls.
 */
public class ComponentControllerTitle extends LinearLayout implements TitleView {
    private static final String TAG = "ComponentControllerTitle";
    ViewGroup titleBar;
    TitleControl controller;
    private TextView timeText;
    /**
     * Chrome mode recorded by setFullScreen and reapplied by initViews on each rebuild.
     */
    private boolean shown;
    private VideoPlay videoPlay;

    private WindowManager windowManager;
    private View historyView;
    private WindowManager.LayoutParams popupParams;
    private RadioGroup aspectGroup;
    /**
     * True while aspectGroup is added to the window manager; keeps showAspectPopup from adding it
     * twice.
     */
    private boolean popupAdded;
    private BroadcastReceiver batteryReceiver;
    int pendingState;
    private Runnable hideRunnable = new TitleHideAspectRunnable(this);


    public ComponentControllerTitle(Context context) {
        super(context);
    }

    public ComponentControllerTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentControllerTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setController(MediaController controller) {
        if (!(controller instanceof TitleControl)) {

            throw new ClassCastException(controller + " is not " + TitleControl
                    .class + " instance");
        }
        this.controller = (TitleControl) controller;
    }

    @Override
    public void setVideoPlay(VideoPlay videoPlay) {
        // A null play is ignored, keeping the current views and play.
        if (videoPlay != null) {
            this.videoPlay = videoPlay;
            setOrientation(VERTICAL);
            removeAllViews();
            // removeAllViews has dropped the old row, so clearing the reference lets showHistory
            // add a fresh one.
            historyView = null;
            initViews();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating without attaching and then adding makes the title bar child 0, which the
        // child-count check in showHistory relies on.
        titleBar = (ViewGroup) inflater.inflate(R.layout.mediaplayer_controller_title_layout,
                this, false);
        addView(titleBar);
        timeText = (TextView) titleBar.findViewById(R.id.time);

        TextView titleText = (TextView) titleBar.findViewById(R.id.title);
        titleText.setText(videoPlay.title);

        // Needs timeText, so it runs after the lookup above.
        updateChrome(shown);


        // A new receiver is registered on every initViews call, replacing the previous one.
        registerBatteryReceiver();

        titleBar.findViewById(R.id.back).setOnClickListener(new TitleBackClickListener(this));

        titleBar.findViewById(R.id.video_proportion).setOnClickListener(new TitleProportionClickListener(this));
    }

    @Override
    public void show(long durationMs) {
        // Only a GONE bar animates in; an INVISIBLE or already VISIBLE bar is left alone. The
        // clock is refreshed before the slide.
        if (getVisibility() == GONE) {
            timeText.setText(getTime());
            setVisibility(VISIBLE);
            // Slides from one bar height above its place down to 0; getHeight is 0 until the view
            // has been laid out.
            ValueAnimator translateAnim = ValueAnimator.ofFloat(-getHeight(), 0);
            translateAnim.setDuration(300);
            translateAnim.setInterpolator(new DecelerateInterpolator());
            translateAnim.addUpdateListener(new TitleShowUpdateListener(this));
            translateAnim.start();
        }
    }

    @Override
    public void hide() {
        // The slide-up starts only from VISIBLE, but the history row is removed whether or not the
        // bar animated.
        if (getVisibility() == VISIBLE) {
            ValueAnimator translateAnim = ValueAnimator.ofFloat(0, -getHeight());
            translateAnim.setDuration(300);
            translateAnim.setInterpolator(new DecelerateInterpolator());
            translateAnim.addUpdateListener(new TitleHideUpdateListener(this));
            translateAnim.addListener(new TitleHideAnimatorListener(this));
            translateAnim.start();
        }
        if (historyView != null) {
            // The row is removed only while it is still a child of this layout.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == historyView) {
                    removeView(historyView);
                    historyView = null;
                    return;
                }
            }
        }
    }

    @Override
    public void setFullScreen(boolean chromeShown) {
        // Recorded even before views exist, so the next initViews applies the same mode.
        this.shown = chromeShown;

        if (titleBar != null && videoPlay != null) {
            updateChrome(chromeShown);
            if (!chromeShown) {
                // Leaving the full chrome also closes the aspect popup and cancels its pending
                // hide.
                removeAspectPopup(hideRunnable);
            }
        }
    }

    private void updateChrome(boolean chromeShown) {
        timeText.setText(getTime());
        // With chromeShown true, every child of the bar is shown on a half-transparent background.
        // With false, the background is transparent and only the back button stays visible.
        if (chromeShown) {
            for (int i = 0; i < titleBar.getChildCount(); i++) {
                titleBar.getChildAt(i).setVisibility(VISIBLE);
            }
            titleBar.setBackgroundColor(getResources().getColor(R.color.play_half_trans));
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_transparency));
            int childCount = titleBar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = titleBar.getChildAt(i);
                if (child.getId() == R.id.back) {
                    child.setVisibility(VISIBLE);
                } else {
                    child.setVisibility(GONE);
                }

            }
        }
    }

    @Override
    public void showHistory(VideoPlay videoPlay, @android.support.annotation.NonNull RecentPlayHistory
            record) {
        // Allows one history row at a time, and only when the title bar is the sole child.
        if (historyView == null && getChildCount() <= 1) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            historyView = inflater.inflate(R.layout
                    .mediaplayer_controller_history_layout, this, false);
            addView(historyView);
            TextView contentView = (TextView) historyView.findViewById(R.id
                    .video_history_content);
            contentView.setText("系统记录到上次播放至" + record.vLastPosStr);
            historyView.findViewById(R.id.video_history_close).setOnClickListener(new TitleHistoryCloseClickListener(this));
            historyView.findViewById(R.id.video_history_reset).setOnClickListener(new TitleHistoryResetClickListener(this));
        }
    }

    private String getTime() {
        // 24-hour clock in the default locale, for example "09:05" or "21:40".
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    private void registerBatteryReceiver() {
        // Unregistering first keeps one receiver per view. ACTION_BATTERY_CHANGED is a sticky
        // broadcast, so the new receiver gets the current battery state right away.
        if (batteryReceiver != null) {
            getContext().unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = new TitleBatteryReceiver(this);
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryReceiver, batteryFilter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, but only once views exist and no receiver is active.
        if (titleBar != null && batteryReceiver == null) {
            registerBatteryReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the field tells onAttachedToWindow to register again.
        if (batteryReceiver != null) {
            getContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }


    /**
     * Removes the aspect popup if it is attached and, if given, the pending callback.
     */
    void removeAspectPopup(Runnable callback) {
        // A non-null parent means the group is currently attached as a window; only then is the
        // callback cancelled.
        if (aspectGroup != null && aspectGroup.getParent() != null) {
            windowManager.removeView(aspectGroup);
            popupAdded = false;
            if (callback != null) {
                removeCallbacks(callback);
            }
        }
    }

    /**
     * Shows the aspect ratio popup and schedules it to be hidden.
     */
    final void showAspectPopup() {
        // The window manager, params and radio group are created on first use and reused
        // afterwards.
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (popupParams == null) {
            popupParams = new WindowManager.LayoutParams();
            popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            popupParams.format = PixelFormat.TRANSPARENT;
            // The popup takes no key focus and lets touches outside its bounds reach the windows
            // behind it. It may also extend past the screen edges.
            popupParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            popupParams.gravity = Gravity.CENTER;
            popupParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            popupParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (aspectGroup == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            aspectGroup = (RadioGroup) inflater.inflate(R.layout.item_aspectration, null);
            aspectGroup.setOnCheckedChangeListener(new TitleAspectCheckedListener(this));
        }

        // Adding a view that is already in the window manager would fail, so the flag gates this
        // call.
        if (!popupAdded) {
            windowManager.addView(aspectGroup, popupParams);
            popupAdded = true;
        }
        // Re-posting pushes the hide back to 3000 ms after the latest call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    /**
     * Controller contract that setController requires for the title bar.
     */
    public interface TitleControl extends com.evtalor.threebears.player.PlayerControl {
        void onBack();

        void onAspectSelected(int aspect);

        void seekTo(long pts);
    }
}
