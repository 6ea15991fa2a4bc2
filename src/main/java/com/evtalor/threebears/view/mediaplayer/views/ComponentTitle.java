/*
 * Runs the player's top bar: back, loop, settings and danmu buttons, a clock, a battery receiver,
 * a resume-history prompt and an aspect-ratio popup. bindVideo with a non-null video rebuilds the
 * bar through inflateTitle, which also registers the battery receiver; setFullscreen switches
 * between the full control set and the back button alone. hideTitle and showTitle slide the view
 * by its height over 300 ms using helper listener classes, and hideTitle also drops the history
 * prompt. The settings button adds the aspect popup as its own window, schedules TitleHideTask 3 s
 * later and restarts that timer on each press; leaving fullscreen removes the popup.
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
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.view.mediaplayer.interfaces.ChoiceListener;
import com.evtalor.threebears.view.mediaplayer.interfaces.TitleView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 媒体播放器, 头部组件
 */
public class ComponentTitle extends LinearLayout implements View.OnClickListener, TitleView {
    private TextView timeView;
    TextView danmuView;
    private VideoPlay video;
    private RadioGroup aspectGroup;
    private WindowManager windowManager;
    private WindowManager.LayoutParams popupParams;
    private View historyView;
    /**
     * Picks the control set in inflateTitle and setFullscreen.
     */
    private boolean fullscreen;
    /**
     * Guards against adding the popup view to the window manager twice.
     */
    private boolean popupShown;
    ViewGroup titleBar;
    private ChoiceListener choiceListener;
    TitleController controller;
    /**
     * Created once and reused on every bind.
     */
    BroadcastReceiver batteryReceiver;
    private Runnable hidePopupTask = new TitleHideTask(this); //用户比例popup

    public ComponentTitle(Context context) {
        super(context);
    }

    public ComponentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void removePopup(Runnable hideTask) {
        // A view added through WindowManager has a window-level parent only while attached, so
        // this only removes a popup that is actually on screen.
        if(aspectGroup!=null&&aspectGroup.getParent()!=null&&aspectGroup.getParent().getParent()!=null){
            windowManager.removeView((View) aspectGroup.getParent());
            popupShown = false;
            if (hideTask != null)
                removeCallbacks(hideTask);
        }
    }

    private void inflateTitle() {
        // Inflated without attaching, then added, so titleBar is the bar itself rather than this
        // layout.
        titleBar = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.mediaplayer_controller_title_layout, this, false);
        addView(titleBar);
        timeView = (TextView) titleBar.findViewById(R.id.time);
        ((TextView) titleBar.findViewById(R.id.title)).setText(video.title);
        // Needs timeView and titleBar set just above.
        updateControlsVisibility(fullscreen);
        // Called on every bind.
        registerBatteryReceiver();
        titleBar.findViewById(R.id.back).setOnClickListener(this);
        titleBar.findViewById(R.id.tv_setting).setOnClickListener(this);
        View tv_loop=titleBar.findViewById(R.id.tv_loop);
         // Outside fullscreen the loop button keeps the hidden state set by
         // updateControlsVisibility.
         if(fullscreen)
             tv_loop.setVisibility(video.isShowLoop?View.VISIBLE:View.GONE);
        tv_loop.setOnClickListener(this);
        danmuView = (TextView) titleBar.findViewById(R.id.tv_danmu);
        // Native and short videos get no danmu toggle.
        if (video.isNativeVideo || video.isShortVideo)
            danmuView.setVisibility(GONE);
        danmuView.setActivated(true);
        danmuView.setOnClickListener(new DanmuClickListener(this));
    }

    private void updateControlsVisibility(boolean showAll) {
        // Refreshes the clock on every switch.
        timeView.setText(getTime());
        // Full mode shows every child, except that danmu and loop follow the video's flags, on a
        // half-transparent background; compact mode shows only back on a transparent one.
        if (showAll) {
            for (int i = 0; i < titleBar.getChildCount(); i++) {
                View child = titleBar.getChildAt(i);
                if (child.getId() == R.id.tv_danmu)
                    titleBar.findViewById(R.id.tv_danmu)
                            .setVisibility(video.isNativeVideo || video.isShortVideo ? GONE : VISIBLE);
                else if(child.getId() == R.id.tv_loop)
                    titleBar.findViewById(R.id.tv_loop)
                            .setVisibility(video.isShowLoop ? View.VISIBLE : View.GONE);
                else
                    child.setVisibility(View.VISIBLE);
            }
            titleBar.setBackgroundColor(getResources().getColor(R.color.play_half_trans));
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.color_transparency));
            for (int i = 0, count = titleBar.getChildCount(); i < count; i++) {
                View child = titleBar.getChildAt(i);
                if (child.getId() == R.id.back)
                    child.setVisibility(View.VISIBLE);
                else
                    child.setVisibility(GONE);
            }
        }
    }

    private void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver(this);
        }
        // Battery-changed is a sticky broadcast, so registering delivers the current battery state
        // right away.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (getContext() != null)
            getContext().registerReceiver(batteryReceiver, filter);
    }

    private void showAspectPopup() {
        if (windowManager == null)
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Built once: an attached dialog window that is neither focusable nor touch-modal, so
        // touches outside the popup still reach the player, centered and sized to content.
        if (popupParams == null) {
            popupParams = new WindowManager.LayoutParams();
            popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            popupParams.format = PixelFormat.TRANSPARENT;
            popupParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            popupParams.gravity = Gravity.CENTER;
            popupParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (aspectGroup == null) {
            // Inflated without a parent; the RadioGroup is its first child, and the wrapper is
            // what gets added to the window.
            ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_aspectration, null);
            aspectGroup = (RadioGroup) view.getChildAt(0);
            aspectGroup.setOnCheckedChangeListener(new AspectCheckListener(this));
        }
        if (!popupShown) {
            windowManager.addView((View) aspectGroup.getParent(), popupParams);
            popupShown = true;
        }
        // Every press restarts the 3000 ms timer.
        removeCallbacks(hidePopupTask);
        postDelayed(hidePopupTask, 3000);
    }

    private String getTime() {
        // 24-hour hours and minutes in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date());
    }

    @Override
    public void hideTitle() {
        // Animates from 0 to minus the height; SlideUpEndListener receives the end of the
        // animation.
        if (getVisibility() == VISIBLE) {

            ValueAnimator animator = ValueAnimator.ofFloat(0, -getHeight());
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new SlideUpUpdateListener(this));
            animator.addListener(new SlideUpEndListener(this));
            animator.start();
        }
        // The prompt is removed only if it is still a child of this view.
        if (historyView != null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == historyView) {
                    removeView(historyView);
                    historyView = null;

                    break;
                }
            }
        }
    }

    @Override
    public void showTitle(long position) {
        // Only starts from GONE, so a call while the bar is already visible does nothing; the
        // clock is refreshed before sliding in from minus the height.
        if (getVisibility() == View.GONE) {
            timeView.setText(getTime());
            setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(-getHeight(), 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new SlideDownUpdateListener(this));
            animator.start();
        }
    }

    @Override
    public void bindVideo(VideoPlay video) {
        // A null video is ignored and the previous one is kept.
        if (video != null) {
            this.video = video;
            setOrientation(LinearLayout.VERTICAL);
            // Clears the old bar and any history prompt before inflating again.
            removeAllViews();
            inflateTitle();
        }
    }

    @Override
    public void showHistory(VideoPlay videoPlay, RecentPlayHistory recentPlayHistory) {
        // Detaches a previous prompt first so the child count below reflects only the bar.
        if (historyView != null && historyView.getParent() != null) {
            ((ViewGroup) historyView.getParent()).removeView(historyView);
        }
        // Anything besides the title bar blocks a new prompt, so at most one is shown; with bar
        // plus old prompt, the old one is removed first, leaving one child.
        if (getChildCount() > 1) return;

        historyView = LayoutInflater.from(getContext())
                .inflate(R.layout.mediaplayer_controller_history_layout, this, false);
        addView(historyView);

        TextView historyReset = (TextView) historyView.findViewById(R.id.video_history_content);
        // The last position string is appended to a fixed prefix.
        historyReset.setText("系统记录到上次播放至" + recentPlayHistory.vLastPosStr);

        historyView.findViewById(R.id.video_history_close).setOnClickListener(new HistoryCloseListener(this));

        historyView.findViewById(R.id.video_history_reset).setOnClickListener(new HistoryResetListener(this));
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Before the first bind only the flag is stored; inflateTitle applies it later.
        if (titleBar != null && video != null) {
            updateControlsVisibility(fullscreen);
            // Leaving fullscreen removes the aspect popup and cancels its timer.
            if (!fullscreen) {
                removePopup(hidePopupTask);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.back:
                if (controller != null) {
                    controller.onBack();
                }
                break;
            // 循环
            case R.id.tv_loop:
                // The loop button acts only when the video allows looping, calling select and then
                // apply.
                if(video!=null&&video.isShowLoop){
                    if (choiceListener != null){
                        choiceListener.select(video);
                        choiceListener.apply();
                    }
                }
                break;
            // 设置
            case R.id.tv_setting:
                showAspectPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void setChoiceInterface(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void setController(MediaController controller) {
        // Any other controller type throws ClassCastException immediately.
        if (controller instanceof TitleController) {
            this.controller = (TitleController) controller;
        } else {
            throw new ClassCastException(controller + " is not " + TitleController.class + " instance");
        }
    }

}
