/*
 * Shows a buffering spinner and a short-lived seek label over the player. The layout is inflated
 * once, from the constructor, and its subviews are cached. showBuffer and hideBuffer toggle the
 * spinner. showSeek updates the label and schedules hideSeekRunnable for 500 ms after the most
 * recent call. showSeek reads the duration text from the VideoPlay passed to setVideoPlay, so a
 * play must be set first.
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
import android.widget.TextView;

import com.evtalor.framework.util.Logger;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.mediaplayer.component.TipsView;
import com.evtalor.threebears.player.MediaController;

import java.util.Locale;

/**
 * Displays player state-related messages: buffering...etc.
 */
public class ComponentControllerTips extends FrameLayout implements TipsView {
    private static final String TAG = "ComponentControllerTips";
    ViewGroup forwardBackwardLayout;
    private ImageView progressIcon;
    private Animation progressAnimation;
    private TextView bufferingText;
    private ViewGroup bufferingIndicator;
    private View rootView;
    private TextView forwardBackwardText;
    private ImageView forwardBackwardIcon;
    /**
     * Lets showSeek skip setting visibility when the seek label is already marked as shown.
     */
    boolean seekVisible;
    private VideoPlay videoPlay;
    /**
     * One instance per view, so removeCallbacks in showSeek can cancel the pending post.
     */
    private Runnable hideSeekRunnable = new TipsHideSeekRunnable(this);

    public ComponentControllerTips(Context context) {
        this(context, null);
    }

    public ComponentControllerTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComponentControllerTips(Context context, AttributeSet attrs, int
            defStyle) {
        super(context, attrs, defStyle);
        // Passing null runs the one-time inflation at construction, so the show and hide methods
        // can use the cached views before a real play arrives.
        setVideoPlay((VideoPlay) null);
    }

    @Override
    public void setController(MediaController controller) {

    }

    @Override
    public void setVideoPlay(VideoPlay videoPlay) {
        this.videoPlay = videoPlay;
        // Later calls only replace videoPlay; the views are inflated and looked up once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout
                    .mediaplayer_controller_tips_layout, this);
            this.bufferingIndicator = (ViewGroup) rootView.findViewById
                    (R.id.buffering_indicator);
            this.bufferingText = (TextView) rootView.findViewById(R.id.buffering_text);
            this.progressIcon = (ImageView) rootView.findViewById(R.id.iv_progress);
            progressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim
                    .progress_bar);

            this.forwardBackwardLayout = (ViewGroup) rootView.findViewById
                    (R.id.forward_backward_layout);
            this.forwardBackwardIcon = (ImageView) rootView.findViewById
                    (R.id.forward_backward_img);
            this.forwardBackwardText = (TextView) rootView.findViewById(R.id
                    .forward_backward_txt);
        }
    }

    @Override
    public void showBuffer(String msg) {
        Logger.log(TAG, "showBuffer,msg=" + msg);
        bufferingIndicator.setVisibility(VISIBLE);
        // Starting the animation only when none is attached keeps repeated buffering messages from
        // restarting the spin.
        if (progressAnimation != null && progressIcon.getAnimation() == null) {
            progressIcon.startAnimation(progressAnimation);
        }
        bufferingText.setText(msg);
    }

    @Override
    public void hideBuffer() {
        Logger.log(TAG, "hideBuffer,");
        bufferingIndicator.setVisibility(GONE);
        // Clearing the animation lets a later showBuffer start it again.
        progressIcon.clearAnimation();
    }

    @Override
    public void showSeek(long pos, boolean forward) {
        Logger.log(TAG, "showSeek,pos=" + pos + ",isForward=" + forward);
        if (forward) {
            forwardBackwardIcon.setImageResource(R.drawable.icon_player_forward);
        } else {
            forwardBackwardIcon.setImageResource(R.drawable.icon_player_backward);
        }
        forwardBackwardText.setText(formatTime(pos) + "/" + videoPlay.durationStr);
        if (!seekVisible) {
            forwardBackwardLayout.setVisibility(VISIBLE);
        }
        seekVisible = true;
        // Cancelling before re-posting keeps the label up through a stream of seeks; it hides 500
        // ms after the last one.
        removeCallbacks(hideSeekRunnable);
        postDelayed(hideSeekRunnable, 500);
    }

    private static String formatTime(long timeInMs) {
        // Minutes are not wrapped into hours: 125300 ms gives 125 s and "02:05", while 3725000 ms
        // gives "62:05". Locale.US keeps the digits ASCII.
        int timeInSeconds = (int) (timeInMs / 1000L);
        int seconds = timeInSeconds % 60;
        int minutes = timeInSeconds / 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
