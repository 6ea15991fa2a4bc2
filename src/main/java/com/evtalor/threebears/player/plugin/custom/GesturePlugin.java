/*
 * Turns touches on the player's gesture layer into playback actions: a horizontal drag scrubs the
 * position, a vertical drag changes media volume on the right half or window brightness on the
 * left half, a confirmed single tap toggles the controls, a double tap toggles play and pause, and
 * a two-finger spread or squeeze switches the player's screen orientation. The touch listener
 * feeds every event to one GestureDetector. onDown records which half was touched, and the first
 * large enough onScroll step fixes gestureMode for the rest of the drag. ACTION_UP commits any
 * scrubbed position and resets gestureMode and seekPosition for the next touch.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.player.plugin.BasePlugin;

public class GesturePlugin extends BasePlugin {
    private static final String TAG = GesturePlugin.class.getSimpleName();
    /**
     * Width in pixels, used only to split the screen into left and right halves in onDown.
     */
    private int screenWidth;
    // 10: touch started on the left half, 11: on the right half
    private int touchSide;
    /**
     * Minimum size of a single scroll step, 10dp in pixels, before detectGesture picks a mode.
     */
    private int scrollThreshold;
    private AudioManager audioManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Length of a virtual slider, 26dp in pixels, that volume and brightness move along; each
     * accepted scroll step moves one unit of it.
     */
    private float swipeRange;
    /**
     * Slider units per volume index, so that the maximum index spans the whole swipeRange; e.g.
     * 78px over a maximum of 15 gives 5.2.
     */
    private float volumeStep;
    /**
     * Volume held in slider units rather than as an index, e.g. index 6 times 5.2 gives 31.2;
     * adjustVolume converts it back by dividing by volumeStep.
     */
    private float currentVolume;
    private float brightnessRange;
    /**
     * Brightness in slider units; createView starts it at a thousandth of brightnessRange (0.078
     * for 78px), not at the window's current brightness.
     */
    private float currentBrightness;
    /**
     * Platform touch slop, the margin by which handlePinchZoom needs the finger spread to change
     * on both axes.
     */
    private int touchSlop;
    /**
     * One dp in pixels; a vertical scroll step smaller than this leaves volume and brightness
     * unchanged.
     */
    private int moveThreshold;
    /**
     * Finger spread along each axis, captured when the second finger goes down.
     */
    private int pinchStartX;
    private int pinchStartY;
    /**
     * Each onScroll step in seek mode moves the preview by this many milliseconds, whatever the
     * drag distance.
     */
    private final int SEEK_STEP_MS = 1000;
    // -1: undecided, 0: seek, 1: volume, 2: brightness
    private int gestureMode = -1;
    /**
     * Preview seek target in milliseconds; 0 also means "not started", so scrollSeek reloads it
     * from the player on the next step.
     */
    private long seekPosition;

    @Override
    public void createView() {
        view = LayoutInflater.from(context).inflate(R.layout.media_controller_gestures, null);
        screenWidth = ToastUtils.getScreenWidth();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The same params object is edited and written back by adjustBrightness; the cast requires
        // the context to be an Activity.
        windowParams = ((Activity) context).getWindow().getAttributes();
        swipeRange = ToastUtils.dpToPx(26.0F);
        volumeStep = swipeRange / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeStep;
        brightnessRange = swipeRange / 1.0F;
        currentBrightness = brightnessRange * 0.001F;
        scrollThreshold = ToastUtils.dpToPx(10.0F);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        moveThreshold = ToastUtils.dpToPx(1.0F);
        // Must run last, because the listeners it installs read the view and the thresholds set
        // above.
        initGestures();
    }

    @Override
    public int getPriority() {
        return 3;
    }

    private void initGestures() {
        // All callbacks return false; the touch listener ignores these results and consumes every
        // event itself.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            public boolean onDown(MotionEvent e) {
                // The integer half of the width is compared with the float x; with width 1080, x
                // below 540 is the left side (10), and 540 or more is the right side (11).
                if (screenWidth / 2 > e.getX()) {
                    touchSide = 10;
                } else {
                    touchSide = 11;
                }
                return false;
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored while the player reports landscape, while the plugin is
                // inactive, or while getOrientation() is 1; the mode then stays undecided.
                if (player.isLandscape() || !isActive() || player.getOrientation() == 1) {
                    return false;
                }
                // The mode is chosen once per drag; a step that detectGesture rejects leaves it at
                // -1, so the next step tries again.
                if (gestureMode == -1) {
                    gestureMode = detectGesture(distanceX, distanceY);
                }
                if (gestureMode == 0) {
                    scrollSeek(distanceX);
                } else if (gestureMode == 1) {
                    adjustVolume(distanceX, distanceY);
                } else if (gestureMode == 2) {
                    adjustBrightness(distanceX, distanceY);
                }
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            // Flings are only logged; they trigger no action.
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Logger2.log(TAG, "onFling(),e1x=" + e1.getX() + ",e1y=" + e1.getY() + "----e2x=" + e2.getX() + ",e2y=" + e2.getY());
                Logger2.log(TAG, "");
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            // Fires only after the detector has ruled out a double tap, so a double tap does not
            // also toggle the controls.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControlsVisibility();
                return false;
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                Logger2.log(TAG, "onDoubleTapEvent: " + e.getAction() + " " + e.getPointerCount());
                return false;
            }

            public boolean onDoubleTap(MotionEvent e) {
                // A double tap pauses or resumes only when isActiveInPortrait() holds.
                if (isActiveInPortrait()) {
                    togglePlayPause();
                }
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Pinch handling runs only while a video is set and its zoomDisabled flag is
                // false.
                if (null != currentVideo && !currentVideo.zoomDisabled) {
                    handlePinchZoom(event);
                }
                // Action 1 is MotionEvent.ACTION_UP, the end of the touch.
                if (event.getAction() == 1) {
                    if (gestureMode == 0) {
                        // The scrubbed position is applied only when it lies strictly between 0
                        // and the duration, but finishSeek is called in seek mode either way.
                        if (seekPosition > 0L && seekPosition < player.getDuration()) {
                            player.seekTo(seekPosition);
                        }
                        player.finishSeek();
                    }
                    // Reset so the next touch decides its mode afresh and scrollSeek starts again
                    // from the live position.
                    gestureMode = -1;
                    seekPosition = 0L;
                }
                // Returning true consumes the event, so the view keeps receiving the rest of the
                // gesture.
                return true;
            }
        });
    }

    private void handlePinchZoom(MotionEvent event) {
        if (player.isLandscape()) {
            return;
        }
        int fingers = event.getPointerCount();
        // Masked action 5 is ACTION_POINTER_DOWN and 6 is ACTION_POINTER_UP; both branches require
        // exactly two pointers.
        if (fingers == 2 && event.getActionMasked() == 5) {
            pinchStartX = (int) Math.abs(event.getX(0) - event.getX(1));
            pinchStartY = (int) Math.abs(event.getY(0) - event.getY(1));
        } else if (fingers == 2 && event.getActionMasked() == 6) {
            int currentX = (int) Math.abs(event.getX(0) - event.getX(1));
            int currentY = (int) Math.abs(event.getY(0) - event.getY(1));
            // Both axes must widen by more than touchSlop to switch orientation 1 to 0; e.g. start
            // 200x150, end 300x260, slop 24 gives 276 > 200 and 236 > 150. Squeezing both axes by
            // more than touchSlop switches 0 to 1, and a change on only one axis does nothing.
            if (player.getOrientation() == 1 && (currentX - touchSlop > pinchStartX) && (currentY - touchSlop > pinchStartY)) {
                player.setScreenOrientation(0);
                Logger2.log(TAG, "getActionMasked onTouch: 放大");
            } else if (player.getOrientation() == 0 && (pinchStartX - touchSlop > currentX) && (pinchStartY - touchSlop > currentY)) {
                Logger2.log(TAG, "getActionMasked onTouch:缩小");
                player.setScreenOrientation(1);
            }
        }
    }

    /**
     * Below scrollThreshold on both axes the result stays -1. Otherwise a dominant horizontal part
     * gives 0 (seek), and a tie or a dominant vertical part gives 2 on the left or 1 on the right;
     * e.g. with threshold 30, a step (-35, 8) seeks and (5, 40) on the left adjusts brightness.
     */
    private int detectGesture(float distanceX, float distanceY) {
        int gesture = -1;
        float absDistanceX = Math.abs(distanceX);
        float absDistanceY = Math.abs(distanceY);
        if (absDistanceX >= scrollThreshold || absDistanceY >= scrollThreshold) {
            if (absDistanceX > absDistanceY) {
                gesture = 0;
            } else if (touchSide == 10) {
                gesture = 2;
            } else if (touchSide == 11) {
                gesture = 1;
            }
        }
        return gesture;
    }

    /**
     * GestureDetector's distanceX is the previous x minus the current x, so a positive value means
     * the finger moved left, which rewinds one step; moving right advances one step. E.g. from
     * 30000 ms, three leftward steps reach 27000.
     */
    private void scrollSeek(float distanceX) {
        boolean seekForward = true;
        if (seekPosition == 0L) {
            seekPosition = player.getCurrentPosition();
        }
        if (distanceX > 0.0F) {
            // Subtraction stops only at exactly 0; a start below 1000 ms can go negative, in which
            // case the preview here and the commit on ACTION_UP are both skipped.
            if (seekPosition != 0L) {
                seekPosition -= SEEK_STEP_MS;
            }
            seekForward = false;
        } else {
            if (seekPosition < player.getDuration()) {
                seekPosition += SEEK_STEP_MS;
            }
            seekForward = true;
        }
        // This range check also guarantees a positive duration before showSeekPreview divides by
        // it.
        if (seekPosition > 0L && seekPosition < player.getDuration()) {
            showSeekPreview(seekPosition, seekForward);
        }
    }

    /**
     * A positive distanceY means the finger moved up, which adds one slider unit per step; any
     * step of at least moveThreshold counts as one unit whatever its length.
     */
    private void adjustVolume(float distanceX, float distanceY) {
        if (distanceY >= moveThreshold) {
            // The bound is checked before adding, so currentVolume can end up to one unit past
            // swipeRange; the clamps below cap the displayed values at 1000 and 100.
            if (currentVolume < swipeRange) {
                currentVolume++;
            }
        } else if (distanceY < -moveThreshold && currentVolume > 0.0F) {
            currentVolume--;
        }
        // writePercent is in parts per thousand for the volume bar and showPercent feeds the
        // label; e.g. 31.2/78 = 0.4 gives 400 and "40" followed by the percent string.
        float percent = currentVolume / swipeRange;
        int writePercent = (int) (1000.0F * percent);
        int showPercent = (int) (100.0F * percent);
        if (writePercent < 0) {
            writePercent = 0;
        } else if (writePercent > 1000) {
            writePercent = 1000;
        }
        if (showPercent < 0) {
            showPercent = 0;
        } else if (showPercent > 100) {
            showPercent = 100;
        }
        player.showVolume(writePercent, showPercent + context.getString(R.string.percent));
        // Converted back to an index by truncation, e.g. 31.2/5.2 gives 6; flags 0 changes the
        // stream without showing the system volume UI.
        int volume = (int) (currentVolume / volumeStep);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Uses the same slider scheme as adjustVolume, but the result goes to this window's
     * screenBrightness.
     */
    private void adjustBrightness(float distanceX, float distanceY) {
        if (distanceY >= moveThreshold) {
            if (currentBrightness < swipeRange) {
                currentBrightness++;
            }
        } else if (distanceY <= -moveThreshold && currentBrightness > 0.0F) {
            currentBrightness--;
        }
        float percent = currentBrightness / swipeRange;
        int writePercent = (int) (1000.0F * percent);
        int showPercent = (int) (100.0F * percent);
        // Only the lower bound is clamped here, so the bar and label values can slightly exceed
        // 1000 and 100 when the slider passes swipeRange.
        if (writePercent < 0) {
            writePercent = 0;
        }
        if (showPercent < 0) {
            showPercent = 0;
        }
        player.showBrightness(writePercent, showPercent + context.getString(R.string.percent));
        // brightnessRange equals swipeRange, so this is the slider fraction, forced into (0, 1]; a
        // value at or below zero becomes 0.001 rather than 0.
        float brightness = currentBrightness / brightnessRange;
        if (brightness > 1.0F) {
            brightness = 1.0F;
        } else if (brightness <= 0.0F) {
            brightness = 0.001F;
        }
        // Writing the window attributes changes brightness for this Activity's window only, not
        // the system setting.
        windowParams.screenBrightness = brightness;
        ((Activity) context).getWindow().setAttributes(windowParams);
    }

    private void showSeekPreview(long previewSeek, boolean seekForward) {
        // The bar shows the current playback position in parts per thousand of the duration, e.g.
        // 30000 of 120000 gives 250, while the time text shows previewSeek.
        int bar = (int) ((float) player.getCurrentPosition() / player.getDuration() * 1000.0F);
        player.showSeekProgress(bar, formatTime(previewSeek), formatTime(player.getDuration()), seekForward);
    }

    private void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    private void toggleControlsVisibility() {
        // Flips the controls' visibility and passes the landscape flag along.
        player.setShowControlView(!player.isControlsVisible(), player.isLandscape());
    }
}
