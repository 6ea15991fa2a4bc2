/*
 * Root overlay of the player, holding the title bar, bottom controls, tips, gesture layer and
 * danmaku view in one inflated layout. The constructor inflates the layout, wires the lock button
 * and starts the background animation. setController accepts only a ControlBinder and hands it
 * every child view through bindViews, so the layout's children must implement the matching
 * interfaces. The lock state, background removal, error image and logo size are exposed through
 * the ControlLayerView methods.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtalor.framework.util.DisplayUtil;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.mediaplayer.component.ControlLayerView;
import com.evtalor.threebears.view.mediaplayer.component.ControllerView;
import com.evtalor.threebears.view.mediaplayer.component.GestureView;
import com.evtalor.threebears.view.mediaplayer.component.TipsView;
import com.evtalor.threebears.view.mediaplayer.component.TitleView;
import com.evtalor.threebears.player.MediaController;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * High-level controller for the entire player.
 */
public class MediaControlView extends FrameLayout implements ControlLayerView {
    ImageView lockButton;
    /**
     * Reported by isLocked.
     */
    boolean locked;
    /**
     * Animated background view; null after removeBackground.
     */
    private View bgView;
    private ViewGroup rootView;
    private LayoutInflater inflater;
    ControlBinder controller;
    private ImageView logoView;

    public MediaControlView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the layout is always
        // inflated.
        this(context, null);
    }

    public MediaControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MediaControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        this.inflater = LayoutInflater.from(getContext());
        // With this as root the layout is attached immediately, and the returned rootView is this
        // view.
        this.rootView = (ViewGroup) inflater
                .inflate(R.layout.mediaplayer_controller_layout, this);
        logoView = (ImageView) rootView.findViewById(R.id.logo);
        this.lockButton = (ImageView) rootView.findViewById(R.id.player_lock);

        lockButton.setOnClickListener(new MediaControlLockClickListener(this));

        startBackgroundAnimation();
    }

    @Override
    public void setController(MediaController controller) {
        // A null controller also fails the instanceof check and throws.
        if (!(controller instanceof ControlBinder)) {
            throw new ClassCastException(controller + " is not " + ControlBinder
                    .class + " instance");
        }
        this.controller = (ControlBinder) controller;
        // Binding runs on every setController call, each time with the same child views.
        bindControllers();
    }

    @Override
    public void setFullScreen(boolean full) {
        if (logoView != null) {
            // The cast requires the logo's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoView
                    .getLayoutParams();
            if (full) {
                // Full screen uses a 96 by 22 dp logo with a 20 dp top margin; otherwise the logo
                // is 58 by 18 dp with a 15 dp margin. The right margin of 10 is in raw pixels.
                lp.width = DisplayUtil.dp2px(96f);
                lp.height = DisplayUtil.dp2px(22f);
                lp.setMargins(0, DisplayUtil.dp2px(20f), 10, 0);
            } else {
                lp.width = DisplayUtil.dp2px(58f);
                lp.height = DisplayUtil.dp2px(18f);
                lp.setMargins(0, DisplayUtil.dp2px(15f), 10, 0);
            }

            logoView.setLayoutParams(lp);
        }
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void removeBackground() {
        // The null check makes calls after the first removal do nothing.
        if (bgView != null) {
            bgView.clearAnimation();
            ViewGroup group = (ViewGroup) bgView.getParent();
            group.removeView(bgView);
            bgView = null;
        }
    }

    @Override
    public void setLockViewVisibility(int value) {
        if (lockButton != null) {
            lockButton.setVisibility(value);
        }
    }

    @Override
    public void showError() {
        if (rootView != null) {
            // Looked up on each call; once shown, the error image stays visible.
            ImageView error = (ImageView) findViewById(R.id.view_video_error);
            error.setVisibility(View.VISIBLE);
            error.setImageResource(R.drawable.video_play_error);
        }
    }

    @Override
    public void setVideoPlay(VideoPlay videoPlay) {

    }

    /**
     * Initializes and binds child views within the controller.
     */
    private void bindControllers() {
        // Each cast requires the view with that id to implement the named interface, or a
        // ClassCastException is thrown here.
        TitleView titleView =
                (TitleView) rootView.findViewById(R.id.video_title_layout);
        ControllerView bottomView =
                (ControllerView) rootView.findViewById(R.id.video_bottom_layout);
        TipsView tipsView =
                (TipsView) rootView.findViewById(R.id.video_tips_layout);
        GestureView gesturesView =
                (GestureView) rootView.findViewById(R.id.video_gesture_layout);
        IDanmakuView danmakuView = (IDanmakuView) rootView.findViewById(R.id.sv_danmaku);
        controller.bindViews(this, titleView, bottomView,
                tipsView, gesturesView, danmakuView);

    }

    private void startBackgroundAnimation() {
        bgView = rootView.findViewById(R.id.view_bg_video);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim
                .bg_video_anim_play);
        bgView.startAnimation(animation);
    }

    /**
     * Contract a controller must meet for setController; bindViews receives all six child views at
     * once.
     */
    public interface ControlBinder extends com.evtalor.threebears.player.PlayerControl {
        void bindViews(@android.support.annotation.NonNull ControlLayerView mediaControl,
                       @android.support.annotation.NonNull TitleView titleView,
                       @android.support.annotation.NonNull ControllerView bottomView, @android.support.annotation.NonNull TipsView tipsView,
                       @android.support.annotation.NonNull GestureView gesturesView, @android.support.annotation.NonNull IDanmakuView danmakuView);

        void setLocked(boolean locked);
    }
}
