/*
 * Turns drags on an inflated overlay into seeking, volume and brightness changes for the player.
 * bindVideo must run first with a non-null video: on the first bind it reads the audio stream
 * range and the window brightness, and on every bind it inflates the overlay, looks up the volume
 * and brightness panels and calls setupGestures, which wires a GestureDetector through helper
 * listener classes that are handed this view. resolveGesture classifies each scroll step, and
 * seekBy, adjustVolume and adjustBrightness each take one fixed step, keeping their running value
 * in fields between events. setController must supply a GestureController, which seekBy uses for
 * the current position and for seeks.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.threebears.util.AppUtils;
import com.evtalor.framework.utils.LogUtil;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.VerticalSeekBar;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.view.mediaplayer.interfaces.GestureView;

/**
 * 播放器手势操作视图
 *
 */
public class ComponentGestures extends FrameLayout implements GestureView {

    /**
     * The same stream is read in bindVideo and written in adjustVolume.
     */
    private final int streamType = AudioManager.STREAM_MUSIC;
    private final float defaultScale = 1;
    int screenWidth;
    GestureController controller;
    VideoPlay video;
    private Context context;
    private AudioManager audioManager;
    private WindowManager.LayoutParams windowParams;
    private ViewGroup gesturesLayout;
    ViewGroup volumeLayout;
    ViewGroup brightLayout;
    boolean gesturesEnabled;
    int gestureFlagO;
    /**
     * Selects the vertical gesture code: 0 gives 3, 1 gives 2, and any other value makes vertical
     * drags resolve to 0.
     */
    int gestureMode;
    private VerticalSeekBar volumeSeekBar;
    private VerticalSeekBar brightSeekBar;
    private TextView volumePercent;
    private TextView brightPercent;
    private ImageView volumeIcon;
    /**
     * Kept on a scale three times the system stream's, so a stream with 15 steps maps to 0..45
     * here and each volume step is a third of a system step.
     */
    private double currentVolume;
    /**
     * Holds the window's screenBrightness in 0..1; a negative value (no override set) is replaced
     * before the first step.
     */
    private float brightness;
    private int maxVolume;
    private int touchSlop;
    /**
     * Minimum vertical distance per scroll event before volume or brightness moves one step.
     */
    private int moveThreshold; //任然移动判断的距离
    /**
     * Target position in milliseconds, carried over from one seekBy call to the next; 0 means it
     * is reloaded from the controller.
     */
    long seekPosition;


    public ComponentGestures(Context context) {
        super(context);
    }

    public ComponentGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentGestures(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 0: 无手势, 1: 水平拖动, 2/3: 垂直拖动(由 gestureMode 决定)
    final int resolveGesture(float distanceX, float distanceY) {
        int gesture = 0;

        float mx = Math.abs(distanceX);
        float my = Math.abs(distanceY);

        LogUtil.log("ComponentControllerGestures", "adjustGesture: distanceX="+distanceX+" distanceY="+distanceY);

        // Movement under touchSlop on both axes is ignored; with touchSlop 10 px, a step of (4,
        // -6) returns 0.
        if (mx < touchSlop && my < touchSlop) return gesture;

        // The larger axis wins, so a tie (mx == my) counts as a vertical drag.
        if (mx > my) {
            gesture = 1;
        } else {
            if (gestureMode == 0) {
                gesture = 3;
            } else if (gestureMode == 1) {
                gesture = 2;
            }

        }

        return gesture;
    }

    private void setupGestures() {
        // Both thresholds are converted from dp, so they cover the same physical distance at any
        // screen density.
        touchSlop = AppUtils.dp2px(5f);
        moveThreshold = AppUtils.dp2px(1f);
        GestureDetector gestureDetector = new GestureDetector(new GestureDetectorListener(this));
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
        // Touches on the overlay go through GestureTouchListener, which receives the detector so
        // it can feed events to it.
        gesturesLayout.setOnTouchListener(new GestureTouchListener(this, gestureDetector));
    }

    /**
     * Each call moves 2000 ms: a positive xpixels steps back, zero or negative steps forward,
     * regardless of magnitude.
     */
    void seekBy(float xpixels) {
        controller.setDragging(true);
        boolean isscrollingFoward;
        // A zero position counts as no seek in progress, so the start point is read from the
        // controller; a position that reaches exactly 0 is reloaded on the next call.
        if (seekPosition == 0) {
            seekPosition = controller.getCurrentPosition();
        }
        if (xpixels > 0) {
            if (seekPosition != 0) {
                // Can go below zero, e.g. 1000 - 2000 = -1000; such a value is kept but not sent
                // by the range check below.
                seekPosition -= 2 * 1000;
            }
            isscrollingFoward = false;
        } else {
            // Only checks the old value, so it can overshoot: with duration 10000, 9000 becomes
            // 11000 and is then not sent.
            if (seekPosition < video.duration) {
                seekPosition += 2 * 1000;
            }
            isscrollingFoward = true;
        }
        // Only positions strictly inside the video are sent; for example 30000 with xpixels 5
        // becomes 28000 and seeks with the forward flag false.
        if (seekPosition > 0 && seekPosition < video.duration) {
            controller.onSeek(seekPosition, isscrollingFoward);
        }
    }

    /**
     * 调节音量
     *
     * @param distanceX x方向移动距离
     * @param distanceY y方向移动距离
     */
    final void adjustVolume(float distanceX, float distanceY) {
        volumeLayout.setVisibility(View.VISIBLE);
        // One step per call whatever the distance: a 40 px scroll and a 2 px scroll both change
        // the volume by one unit.
        int minDist = moveThreshold;
        // A positive distanceY raises the volume; a value strictly between -minDist and minDist,
        // or exactly -minDist, leaves it unchanged.
        if (distanceY >= minDist) { // 音量调大
            if (currentVolume < maxVolume) {
                currentVolume++;
            }
        } else if (distanceY < -minDist) { // 音量调小
            if (currentVolume > 0) {
                currentVolume--;
            }
        }
        // Percent of the scaled range, e.g. 22 of 45 gives 48.
        int percent = (int) (100 * currentVolume / maxVolume);
        volumeSeekBar.setProgress((int) currentVolume);
        volumePercent.setText(percent + "%");
        if (percent == 0) {
            volumeIcon.setImageResource(R.drawable.player_volume_silence);
        } else {
            volumeIcon.setImageResource(R.drawable.player_volume);
        }
        LogUtil.log("ComponentControllerGestures", "adjustVolume: " +
                " mCurrentVolume=" + ((int) (currentVolume / 3))+" 最大:"+(maxVolume/3));
        // Divides back to system steps with truncation, so 21, 22 and 23 all set step 7; flag 0
        // asks for no system volume UI.
        audioManager.setStreamVolume(streamType, (int) (currentVolume / 3), 0);
    }

    /**
     * 调节亮度
     *
     * @param distanceX x方向移动距离
     * @param distanceY y方向移动距离
     */
    final void adjustBrightness(float distanceX, float distanceY) {
        brightLayout.setVisibility(View.VISIBLE);

        int minDist = moveThreshold;
        // A negative value means no override is set, so stepping starts from 0.01.
        if (brightness < 0) {
            brightness = (float) 0.01;
        }
        // Each qualifying call moves by 0.01, so a full sweep takes about 100 scroll events.
        if (distanceY >= minDist) { // 亮度调大
            if (brightness < 1) {
                brightness += 0.01f;
            }
        } else if (distanceY <= -minDist) { // 亮度调小
            if (brightness > 0) {
                brightness -= 0.01f;
            }
        }
        // Clamps to (0, 1] and never writes 0: 0.995 + 0.01 becomes 1, and a step down to 0 or
        // below is lifted back to 0.01.
        if (brightness > 1) {
            brightness = 1;
        } else if (brightness <= 0) {
            brightness = (float) 0.01;
        }

        // Truncated, so 0.5 shows 50% and fills half of the 0..100 bar.
        int percent = (int) ((brightness) * 100);
        brightPercent.setText(percent + "%");
        brightSeekBar.setProgress(percent);
        // Writes into the params object read once in bindVideo and reapplies it; the context must
        // be an Activity for the cast on the next line.
        windowParams.screenBrightness = brightness;
        ((Activity) context).getWindow().setAttributes(windowParams);
    }

    @Override
    public void bindVideo(VideoPlay video) {
        this.video = video;
        // A null video is stored but nothing is inflated or wired.
        if (video != null) {
            // audioManager marks the first bind: the audio range and brightness are read only
            // then, and later binds keep the values adjusted since.
            if (audioManager == null) {
                context = getContext();
                screenWidth = AppUtils.getScreenWidth(getContext());
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                windowParams = ((Activity) context).getWindow().getAttributes();
                // Both are tripled, so a stream max of 15 with current 7 becomes 45 and 21.
                maxVolume = audioManager.getStreamMaxVolume(streamType) * 3;
                currentVolume = audioManager.getStreamVolume(streamType) * 3;
                brightness = windowParams.screenBrightness;
            }
            // Clears the previous overlay so each bind ends with one layout and one fresh set of
            // listeners.
            removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with this as the root attaches the layout and returns this view itself, so
            // gesturesLayout is this component.
            gesturesLayout = (ViewGroup) inflater.inflate(R.layout.mediaplayer_controller_gestures_layout, this);
            //音量
            volumeLayout = (ViewGroup) gesturesLayout.findViewById(R.id.gesture_volume_layout);
            volumeSeekBar = (VerticalSeekBar) gesturesLayout.findViewById(R.id.gesture_volume_seekbar);
            // Uses the tripled range, matching the progress written in adjustVolume.
            volumeSeekBar.setMax(maxVolume);
            volumePercent = (TextView) gesturesLayout.findViewById(R.id.geture_tv_volume_percentage);
            volumeIcon = (ImageView) gesturesLayout.findViewById(R.id.gesture_iv_player_volume);
            //亮度
            brightLayout = (ViewGroup) gesturesLayout.findViewById(R.id.gesture_bright_layout);
            brightSeekBar = (VerticalSeekBar) gesturesLayout.findViewById(R.id.gesture_bright_vertical_seekbar);
            brightPercent = (TextView) gesturesLayout.findViewById(R.id.geture_tv_bright_percentage);
            // 0..100 matches the percent written in adjustBrightness.
            brightSeekBar.setMax(100);
            setupGestures();
        }
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    @Override
    public void setController(MediaController controller) {
        // Any other controller type throws ClassCastException at once instead of failing later
        // inside seekBy.
        if (controller instanceof GestureController) {
            this.controller = (GestureController) controller;
        } else {
            throw new ClassCastException(controller + " is not " + GestureController.class + " instance");
        }
    }

}
