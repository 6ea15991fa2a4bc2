/*
 * Shows the buffering spinner, the initial play icon and a seek preview over the player. The
 * constructor calls bindVideo(null), so the views are inflated once before any video arrives;
 * later binds only swap the video and show the play icon again. showSeek fills in the preview and
 * posts TipsHideTask 500 ms later, rescheduling it on each call, so the preview stays up until
 * seek calls stop for half a second. seeking and forwardLayout are package-visible, where that
 * task, given this view, can reach them.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtalor.framework.utils.LogUtil;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.view.mediaplayer.interfaces.TipsView;

import java.util.Locale;

/**
 * 媒体播放器加载提示组件
 *
 */
public class ComponentTips extends FrameLayout implements TipsView {

    private View rootView;
    private ViewGroup loadingLayout;
    private View playIcon;
    private TextView bufferingText;
    private ImageView progressIcon;

    private Animation spinAnimation;
    private boolean playIconShown;
    boolean seeking;
    ViewGroup forwardLayout;
    private ImageView forwardIcon;
    private TextView forwardText;
    private ProgressBar progressBar;
    private VideoPlay video;
    /**
     * Kept in a field so the same instance can be removed and reposted by showSeek.
     */
    private Runnable hideSeekTask = new TipsHideTask(this);

    public ComponentTips(Context context) {
        this(context, null);
    }

    public ComponentTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComponentTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the views at construction so the show and hide methods work before a real bind.
        bindVideo(null);
    }

    private int toProgress(long i) {

        // Per-mille of duration: 45000 of 180000 gives 250; no video or a zero duration gives 0.
        return (video == null || video.duration == 0) ? 0 :
                (int) (1000L * i / video.duration);
    }

    /**
     * @param mms 毫秒时间
     */
    private static String formatTime(long mms) {
        // Whole seconds, split into minutes and seconds: 125000 ms gives "02:05"; minutes do not
        // roll into hours, so 3725000 ms gives "62:05".
        int seconds = (int) (mms / 1000);
        String SS = (seconds % 60) + "";
        String MM = (seconds / 60) + "";
        return String.format(Locale.US, "%02d:%02d", Integer.parseInt(MM), Integer.parseInt(SS));
    }

    @Override
    public void hideBuffer() {
        LogUtil.log("ComponentControllerTips", "hideBuffer," );
        loadingLayout.setVisibility(View.GONE);
        // Clearing the animation lets the null check in showBuffer start it again next time.
        progressIcon.clearAnimation();
        // The play icon shown by bindVideo is hidden the first time buffering ends.
        if (playIconShown) {
            playIconShown = false;
            playIcon.setVisibility(GONE);
        }
    }

    @Override
    public void showSeek(long i, boolean isForward) {
        LogUtil.log("ComponentControllerTips", "showSeek,pos=" + i + ",isForward=" + isForward);
        if (isForward)
            forwardIcon.setImageResource(R.drawable.icon_player_forward);
        else
            forwardIcon.setImageResource(R.drawable.icon_player_backward);
        // Needs a bound video; its durationStr is shown as given.
        forwardText.setText(formatTime(i) + "/" + video.durationStr);
        progressBar.setProgress(toProgress(i));
        // The layout is only made visible at the start of a seek run.
        if (!seeking)
            forwardLayout.setVisibility(View.VISIBLE);
        seeking = true;
        // Each call pushes the hide back a full 500 ms.
        removeCallbacks(hideSeekTask);
        postDelayed(hideSeekTask, 500);
    }

    @Override
    public void bindVideo(VideoPlay video) {
        this.video = video;
        // Inflation happens once; later binds keep the same views.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.mediaplayer_controller_tips_layout, this);
            loadingLayout = (ViewGroup) rootView.findViewById(R.id.layout_loading);
            playIcon = rootView.findViewById(R.id.iv_ic_play);
            bufferingText = (TextView) rootView.findViewById(R.id.buffering_text);
            progressIcon = (ImageView) rootView.findViewById(R.id.iv_progress);
            spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_bar);
            //seek
            forwardLayout = (ViewGroup) rootView.findViewById(R.id.forward_backward_layout);
            forwardIcon = (ImageView) rootView.findViewById(R.id.forward_backward_img);
            forwardText = (TextView) rootView.findViewById(R.id.forward_backward_txt);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        }
        playIconShown = true;
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBuffer(String msg) {
        LogUtil.log("ComponentControllerTips", "showBuffer,msg=" + msg);
        loadingLayout.setVisibility(View.VISIBLE);
        // Starts the spin only if it is not already running, so repeated calls do not restart it.
        if (spinAnimation != null && progressIcon.getAnimation() == null) {
            progressIcon.startAnimation(spinAnimation);
        }
        bufferingText.setText(msg);
    }

    @Override
    public void setController(MediaController controller) {
    }

}
