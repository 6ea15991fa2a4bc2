/*
 * Draws the small-screen player controls. A top bar holds a back button and a scrolling title; a
 * bottom bar holds play/pause, current and total time, a seek bar and a fullscreen button. While
 * the plugin is attached, an icon image sits in the video view's special view. createView inflates
 * the layout and wires each control to the shared player; the player's callbacks then refresh the
 * time, progress and play icon and slide the bars in and out. Two flags tie these paths together:
 * visible decides whether a show request must animate the bars back, and seeking keeps
 * onShowControlView from overwriting the bar while the user drags it. Seek bar progress is treated
 * as thousandths of the duration.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.MarqueeTextView;

public class SmallControlPlugin extends BasePlugin {
    private static final String TAG = SmallControlPlugin.class.getSimpleName();
    private View controlTopLayout;
    private MarqueeTextView titleText;
    private ImageView backImg;

    private View bottomLayout;
    private ImageView playImg;
    private TextView timeText;
    private TextView allTimeText;
    private ImageView fullImg;
    private SeekBar seekBar;

    /**
     * Starts true because the bars are showing right after inflation. Only hideControls sets it
     * false, and onShowControlView sets it true again when it restarts the show animations.
     */
    private boolean visible = true;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean seeking;

    private ImageView fullscreenIcon;

    //animators for top and bottom layout
    private ValueAnimator showTopAnimator;
    /**
     * Each animator is built lazily on first use from the bar's height at that moment, then reused
     * with the same start and end values.
     */
    private ValueAnimator hideTopAnimator;
    private ValueAnimator showBottomAnimator;
    private ValueAnimator hideBottomAnimator;

    @Override
    public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_small, null);

        // onAttach adds this icon to the video view, so it has to exist by then.
        initFullscreenIcon();

        controlTopLayout = view.findViewById(R.id.media_plugin_small_top_layout);
        backImg = (ImageView) view.findViewById(R.id.media_plugin_small_top_back_img);
        titleText = (MarqueeTextView) view.findViewById(R.id.media_plugin_small_top_title_txt);

        bottomLayout = view.findViewById(R.id.media_plugin_small_bottom_layout);
        playImg = (ImageView) view.findViewById(R.id.media_plugin_small_bottom_play_img);
        timeText = (TextView) view.findViewById(R.id.media_plugin_small_bottom_time_txt);
        allTimeText = (TextView) view.findViewById(R.id.media_plugin_small_bottom_alltime_txt);
        fullImg = (ImageView) view.findViewById(R.id.media_plugin_small_bottom_full_img);
        seekBar = (SeekBar) view.findViewById(R.id.media_plugin_small_bottom_bar);

        // This cast assumes the context is an Activity. The title extra is optional; when it is
        // absent or empty, the layout's own text stays until onVideoReady sets the video's title.
        String videoTitle = ((Activity)context).getIntent().getStringExtra("videoTitle");
        if(!TextUtils.isEmpty(videoTitle)) {
            titleText.setText(videoTitle);
        }

        // The back button starts visible, and onSourceSet hides it.
        backImg.setVisibility(View.VISIBLE);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.back();
            }
        });

        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the plugin is inactive. Otherwise the button pauses or
                // starts depending on the player's state at the time of the tap.
                if (isActive()) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from onShowControlView and onCompletion also fire this
                // callback, with fromUser false; only real drags update the time texts.
                if (fromUser) {
                    player.setShowControlView(true, player.isLandscape());
                    // Example: progress 250 with a duration of 120000 gives 0.25 * 120000 = 30000,
                    // which is shown as a preview. No seek happens until the drag ends.
                    float percentage = progress / 1000f;
                    int time = (int) (percentage * player.getDuration());
                    String timeString = formatTime((long) time);
                    String duration = formatTime(player.getDuration());
                    timeText.setText(timeString);
                    allTimeText.setText(duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only on release, using the same thousandths mapping as the
                // preview. Clearing seeking first lets later onShowControlView calls refresh the
                // bar again.
                seeking = false;
                int progress = seekBar.getProgress();
                float percentage = progress / 1000f;
                long duration = player.getDuration();
                int seekTime = (int) (percentage * duration);
                player.seekTo((long) seekTime);
            }
        });

        fullImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setScreenOrientation(0);
            }
        });

        //top layout 增加 statusbar 的高度
        if (Build.VERSION.SDK_INT >= 19 && context instanceof ActivityVideoPlay) {
            // The existing params object is changed in place, so the margin applies at the next
            // layout. Only API 19 and later inside ActivityVideoPlay get the status-bar offset;
            // other hosts keep the layout's margin.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) controlTopLayout.getLayoutParams();
            params.topMargin = AppUtils.getStatusBarHeight(context);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        timeText.setText(getCurrentTimeText());
        // Pins the bar to 1000, the end of its scale, so a finished video shows a full bar
        // whatever the last refresh left.
        seekBar.setProgress(1000);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // onDetach clears this whole container with removeAllViews, so it removes more than this
        // icon.
        player.getVideoView().getSpecialView().addView(fullscreenIcon);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        player.getVideoView().getSpecialView().removeAllViews();
    }

    @Override
    public void onSourceSet(VideoInfo video) {
        super.onSourceSet(video);
        // Hides the back button once a source has been set; createView made it visible.
        backImg.setVisibility(View.GONE);
    }

    @Override
    public int getPriority() {
        // Fixed priority 1 reported to the plugin framework; VideoInfoPlugin reports 4.
        return 1;
    }

    @Override
    public void onShowControlView(boolean controlAble) {
        // visible only becomes false in hideControls, which creates both hide animators, so they
        // are non-null here. cancel() also invokes their onAnimationEnd, which sets the bars GONE,
        // so the VISIBLE calls must come after the cancels.
        if (!visible) {
            visible = true;
            hideTopAnimator.cancel();
            hideBottomAnimator.cancel();
            controlTopLayout.setVisibility(View.VISIBLE);
            showTopLayout();
            bottomLayout.setVisibility(View.VISIBLE);
            showBottomLayout();
        }

        // Skipped while the user drags, so the preview from onProgressChanged survives, and also
        // skipped while paused. Example: position 45000 of 90000 gives 0.5 * 1000 = 500, and a
        // buffer percentage of 40 becomes secondary progress 400 on the same scale.
        if (!seeking && player.isPlaying()) {
            String time = formatTime(player.getCurrentPosition());
            String duration = formatTime(player.getDuration());
            timeText.setText(time);
            allTimeText.setText(duration);
            // The float cast before the division keeps integer division from truncating the ratio
            // to 0.
            int progress = (int) ((float) (player.getCurrentPosition()) / player.getDuration() * 1000);
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        }

        // The icon reflects the player's state on every call, including while seeking or paused.
        if (player.isPlaying()) {
            playImg.setImageResource(R.drawable.ic_action_pause);
        } else {
            playImg.setImageResource(R.drawable.ic_action_play);
        }
    }

    @Override
    public void hideControls() {
        // Both slide-outs start together, and the flag is set at once rather than when they
        // finish. A show request that arrives mid-animation therefore takes the cancel path in
        // onShowControlView.
        super.hideControls();
        hideTopLayout();
        hideBottomLayout();
        visible = false;
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        titleText.setText(currentVideo.title);
    }

    private void showTopLayout() {
        if (showTopAnimator == null) {
            // The top bar slides from one full height above its place down to 0. The listener
            // casts to Float because this animator is built with ofFloat, whereas the bottom
            // animators use ofInt and cast to Integer.
            showTopAnimator = ValueAnimator.ofFloat(-controlTopLayout.getHeight(), 0);
            showTopAnimator.setDuration(300);
            showTopAnimator.setInterpolator(new DecelerateInterpolator());
            showTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    controlTopLayout.setTranslationY(value);
                }
            });
        }
        showTopAnimator.start();
    }

    private void hideTopLayout() {
        if (hideTopAnimator == null) {
            hideTopAnimator = ValueAnimator.ofFloat(0, -controlTopLayout.getHeight());
            hideTopAnimator.setDuration(300);
            hideTopAnimator.setInterpolator(new DecelerateInterpolator());
            hideTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    controlTopLayout.setTranslationY(value);
                }
            });
            // The end listener hides the bar after it slides out; it also runs when the animator
            // is cancelled.
            hideTopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    controlTopLayout.setVisibility(View.GONE);
                }
            });
        }
        hideTopAnimator.start();
    }

    private void showBottomLayout() {
        if (showBottomAnimator == null) {
            // The bottom bar slides up from one full height below its resting place.
            showBottomAnimator = ValueAnimator.ofInt(bottomLayout.getHeight(), 0);
            showBottomAnimator.setDuration(300);
            showBottomAnimator.setInterpolator(new DecelerateInterpolator());
            showBottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    bottomLayout.setTranslationY(value);
                }
            });
        }
        showBottomAnimator.start();
    }

    private void hideBottomLayout() {
        if (hideBottomAnimator == null) {
            // Moves the bar down by its own height; the end listener then sets it GONE, including
            // after a cancel.
            hideBottomAnimator = ValueAnimator.ofInt(0, bottomLayout.getHeight());
            hideBottomAnimator.setDuration(300);
            hideBottomAnimator.setInterpolator(new DecelerateInterpolator());
            hideBottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    bottomLayout.setTranslationY(value);
                }
            });
            hideBottomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomLayout.setVisibility(View.GONE);
                }
            });
        }
        hideBottomAnimator.start();
    }

    /**
     * 初始化 fxtv logo
     */
    private void initFullscreenIcon() {
        // The icon is placed at the top right with 12dp and 14dp margins converted to pixels.
        // These are FrameLayout params, whose gravity and margins apply when the parent is a
        // FrameLayout.
        fullscreenIcon = new ImageView(context);
        fullscreenIcon.setImageResource(R.drawable.icon_fxtv_small);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = ToastUtils.dip2px(12f);
        params.rightMargin = ToastUtils.dip2px(14f);

        fullscreenIcon.setLayoutParams(params);

    }
}
