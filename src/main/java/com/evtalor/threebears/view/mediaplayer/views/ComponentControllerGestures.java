/*
 * Turns touch drags over the player into seeking, volume changes and brightness changes.
 * setVideoPlay must run before any gesture. It reads the audio stream and window brightness once,
 * inflates the volume and brightness panels, and calls setupGestures, which attaches a touch
 * listener to the inflated root. getGestureType classifies a drag delta, and seekBy, adjustVolume
 * and adjustBrightness each apply one step while keeping their running values (seekPosition,
 * currentVolume, brightness) in fields. Seeking goes through the GestureControl given to
 * setController, so that call must also come before the first seek.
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

import com.evtalor.framework.util.DisplayUtil;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.VerticalSeekBar;
import com.evtalor.threebears.view.mediaplayer.component.GestureView;
import com.evtalor.threebears.player.MediaController;

/**
 * A gesture view for controlling seek, volume, brightness...etc.
 */
public class ComponentControllerGestures extends FrameLayout implements GestureView {
    private static final String TAG = "ComponentControllerGestures";
    /**
     * Drags shorter than this many dp on both axes count as no gesture; setupGestures converts it
     * to pixels.
     */
    private static final float SLOP_DP = 5f;
    ViewGroup volumeLayout;
    ViewGroup brightnessLayout;
    VideoPlay videoPlay;
    GestureControl control;
    /**
     * Written only by setFullScreen.
     */
    boolean enabled;
    int screenWidth;
    int screenHeight;
    /**
     * getGestureType reads this to choose for vertical drags: 0 gives type 3, 1 gives type 2, and
     * any other value gives 0.
     */
    int gestureDirection;
    /**
     * Running seek target; 0 means no seek is in progress, so seekBy reloads it from the
     * controller's position.
     */
    long seekPosition;
    private Context context;
    private ViewGroup rootView;
    private VerticalSeekBar volumeSeekBar;
    private VerticalSeekBar brightnessSeekBar;
    private ImageView volumeIcon;
    private TextView volumePercentText;
    private TextView brightnessPercentText;
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;
    private float maxBrightness = 1F;
    /**
     * Window brightness in the 0 to 1 range of WindowManager.LayoutParams. A negative value, which
     * Android uses to follow the system setting, is lifted to 0.01 by adjustBrightness.
     */
    private float brightness;
    private WindowManager.LayoutParams windowParams;
    private int touchSlop;
    /**
     * Minimum vertical movement per call, in pixels, that changes volume or brightness by one
     * step.
     */
    private int moveStep;

    public ComponentControllerGestures(Context context) {
        super(context);
    }

    public ComponentControllerGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentControllerGestures(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFullScreen(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setVideoPlay(VideoPlay videoPlay) {
        this.videoPlay = videoPlay;
        // A null play only clears the field and leaves the inflated panels as they are.
        if (videoPlay == null) {
            return;
        }
        // audioManager doubles as a run-once guard, so the audio limits, starting volume and
        // starting brightness are captured only on the first non-null play. The cast requires the
        // view's context to be an Activity.
        if (audioManager == null) {
            this.context = getContext();
            screenWidth = DisplayUtil.getScreenWidth(getContext());
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            this.windowParams = ((Activity) context).getWindow().getAttributes();
            this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.brightness = windowParams.screenBrightness;
        }
        // Clearing first keeps repeated calls from stacking copies of the layout.
        removeAllViews();
        // Inflating with this as root attaches the layout and returns this view itself, so
        // rootView and this are the same object.
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout
                .mediaplayer_controller_gestures_layout, this);
        this.volumeLayout = (ViewGroup) rootView.findViewById(R.id.gesture_volume_layout);
        this.volumeSeekBar = (VerticalSeekBar) rootView.findViewById(R.id
                .gesture_volume_seekbar);
        // Making the stream maximum the seek bar's maximum lets adjustVolume pass the raw volume
        // index as progress.
        volumeSeekBar.setMax(maxVolume);
        this.volumePercentText = (TextView) rootView.findViewById(R.id
                .geture_tv_volume_percentage);
        this.volumeIcon = (ImageView) rootView.findViewById(R.id.gesture_iv_player_volume);

        this.brightnessLayout = (ViewGroup) rootView.findViewById(R.id.gesture_bright_layout);
        this.brightnessSeekBar = (VerticalSeekBar) rootView.findViewById(R.id
                .gesture_bright_vertical_seekbar);
        this.brightnessPercentText = (TextView) rootView.findViewById(R.id
                .geture_tv_bright_percentage);

        setupGestures();
    }

    @Override
    public void setController(MediaController controller) {
        // instanceof is also false for null, so a null controller throws here too.
        if (!(controller instanceof GestureControl)) {
            throw new ClassCastException(controller + " is not " + GestureControl
                    .class + " instance");
        }
        this.control = (GestureControl) controller;
    }

    private void setupGestures() {
        // At a density of 2, for example, the slop is 10 px and the move step is 4 px.
        touchSlop = DisplayUtil.dp2px(SLOP_DP);
        moveStep = DisplayUtil.dp2px(2);

        // The double-tap listener must sit on the same detector that the touch listener feeds.
        final GestureDetector detector = new GestureDetector(new GesturesGestureListener(this));
        detector.setOnDoubleTapListener(new GesturesDoubleTapListener(this));

        rootView.setOnTouchListener(new GesturesTouchListener(this, detector));
    }

    /**
     * Returns 0 below the touch slop, 1 for a horizontal slide, otherwise 3 or 2
     * depending on gestureDirection being 0 or 1.
     */
    final int getGestureType(float deltaX, float deltaY) {
        // With touchSlop 10, a delta of (4, -6) gives 0 and (30, 12) gives 1. A delta of (5, 40)
        // gives 3 when gestureDirection is 0 and 2 when it is 1. Equal absolute deltas above the
        // slop count as vertical.
        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(deltaY);
        if (absDeltaX < touchSlop && absDeltaY < touchSlop) {
            return 0;
        }
        if (absDeltaX > absDeltaY) {
            return 1;
        }

        if (gestureDirection == 0) {
            return 3;
        } else if (gestureDirection == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Seeking while user's finger is sliding.
     */
    void seekBy(float deltaX) {
        boolean forward = true;
        control.setTouching(true);
        // Only a zero target is reloaded from the controller, so a drag keeps building on its own
        // target rather than on where playback has moved.
        if (seekPosition == 0) {
            seekPosition = control.getPosition();
        }
        // A positive deltaX steps back by 2000 and marks the seek as backward. Anything else steps
        // forward by 2000 while the target is below the duration. Example: from 10000, three
        // backward calls give 4000.
        if (deltaX > 0) {
            if (seekPosition != 0) {
                seekPosition -= 2000;
            }
            forward = false;
        } else if (seekPosition < videoPlay.duration) {
            seekPosition += 2000;
        }
        // The target is passed on only while strictly inside the video, so reaching 0 or the
        // duration sends nothing.
        if (seekPosition > 0 && seekPosition < videoPlay.duration) {
            control.seekTo(seekPosition, forward);
        }
    }

    /**
     * Adjust volume
     */
    final void adjustVolume(float x, float y) {
        // Each call moves at most one volume step, however large y is, and a y within moveStep of
        // zero changes nothing but still refreshes the panel. Example: with maxVolume 15,
        // currentVolume 7 and y 10 against moveStep 4, volume becomes 8 and percent is 8*100/15 =
        // 53.
        volumeLayout.setVisibility(View.VISIBLE);
        if (y >= moveStep) {
            // up
            if (currentVolume < maxVolume) {
                currentVolume++;
            }
        } else if (y <= -moveStep) {
            // down
            if (currentVolume > 0) {
                currentVolume--;
            }
        }
        // Multiplying before dividing keeps integer division from truncating every volume below
        // the maximum to 0.
        int percent = currentVolume * 100 / maxVolume;
        volumeSeekBar.setProgress(currentVolume);
        volumePercentText.setText(percent + "%");
        if (percent == 0) {
            volumeIcon.setImageResource(R.drawable.player_volume_silence);
        } else {
            volumeIcon.setImageResource(R.drawable.player_volume);
        }
        // Flags of 0 change the stream without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    /**
     * 调整亮度
     */
    final void adjustBrightness(float x, float y) {
        brightnessLayout.setVisibility(View.VISIBLE);
        // A value below zero, such as the system-default marker read from the window, becomes 0.01
        // so steps start from the dark end.
        if (brightness < -0.f) {
            brightness = 0.01f;
        }
        if (y >= moveStep) {
            // up
            if (brightness < maxBrightness) {
                brightness += 0.1f;
            }
        } else if (y <= -moveStep) {
            // down
            if (brightness > 0) {
                brightness -= 0.1f;
            }
        }
        // Steps of 0.1 can overshoot, so the value is clamped to 0..1. Example: 0.95 stepped up
        // gives 1.05, clamped to 1 and shown as 100%.
        if (brightness > 1) {
            brightness = 1;
        }
        if (brightness <= 0) {
            brightness = 0f;
        }
        brightnessPercentText.setText((int) (brightness * 100) + "%");
        // The label can read 0%, but the value applied to the window is kept at 0.01 so it stays a
        // positive override.
        if (brightness <= 0) {
            brightness = 0.01f;
        }
        windowParams.screenBrightness = brightness;
        brightnessSeekBar.setProgress((int) (brightness * 100));
        //noinspection ConstantConditions
        ((Activity) context).getWindow().setAttributes(windowParams);
    }

    /**
     * Controller contract that setController requires; seekBy uses setTouching, getPosition and
     * seekTo.
     */
    public interface GestureControl extends com.evtalor.threebears.player.PlayerControl {
        void seekTo(long pos, boolean forward);

        void setTouching(boolean touching);

        void setPosition(long position);

        boolean isPlaying();

        long getPosition();

        void play();

        void pause();
    }
}
