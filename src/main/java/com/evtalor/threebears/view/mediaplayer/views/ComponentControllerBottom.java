/*
 * A bottom playback bar for a video player that keeps a portrait bar and a landscape bar in step.
 * bindVideo inflates both layouts and wires one shared set of listeners into them, and
 * setLandscape attaches only the one that fits the current orientation. Each update (play or pause
 * icon, time text, seek progress) is written to both bars, so switching orientation shows the
 * current state. Positions are mapped onto a 0..1000 seek scale against the bound video's
 * duration. The landscape bar also opens a quality popup built from the video's formats and a
 * danmaku input popup. setController has to supply a Controller before showAndUpdate or
 * updateProgress run, and the views exist only after bindVideo gets a non-null video.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtalor.framework.util.DensityUtil;
import com.evtalor.framework.util.Logger;
import com.evtalor.threebears.R;
import com.evtalor.threebears.model.VideoFormat;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.mediaplayer.component.ControllerView;

import java.util.Locale;

/**
 * 播放器底部控制器，实现{@link ControllerView},更新进度条，控制播放暂停等
 */
public class ComponentControllerBottom extends FrameLayout implements ControllerView {
    private static final String TAG = "ComponentControllerBottom";
    /**
     * Seek bar maximum for both bars, so the bar has 1000 steps whatever the video length;
     * timeToProgress and progressToTime convert against it.
     */
    private static final int MAX_PROGRESS = 1000;
    /**
     * 需要Controller 作为基本控制器
     */
    Controller controller;

    /**
     * Only one of the two layouts is a child at a time; setLandscape swaps them with
     * removeAllViews and addView.
     */
    private ViewGroup portraitLayout;
    private ViewGroup landscapeLayout;
    private ImageView portraitPlayButton;
    private ImageView portraitScreenButton;
    private TextView portraitDuration;
    private volatile TextView portraitPos;
    private SeekBar portraitSeekBar;

    private ImageView landscapePlayButton;
    private ImageView landscapeScreenButton;
    private TextView landscapePos;
    private TextView landscapeDuration;
    private SeekBar landscapeSeekBar;
    private View.OnClickListener playClickListener;
    private View.OnClickListener screenClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private LayoutInflater inflater;
    /**
     * Kept so bindVideo can re-apply the last orientation after it rebuilds the views.
     */
    private boolean landscape;
    private TextView rateText;

    public ComponentControllerBottom(Context context) {
        super(context);
    }

    public ComponentControllerBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentControllerBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works only after initViews has run, since the danmaku buttons and the screen button belong
     * to the landscape layout; INVISIBLE keeps the screen button's space, while GONE removes the
     * danmaku buttons from the layout.
     */
    public void hideNativeControls() {
        danmakuSendButton.setVisibility(GONE);
        danmakuButton.setVisibility(GONE);
        landscapeScreenButton.setVisibility(View.INVISIBLE);// 本地视频不需要全屏切换按钮
    }

    @Override
    public void setController(com.evtalor.threebears.player.MediaController controller) {
        // Takes the generic MediaController type, but this bar needs the wider Controller calls
        // (seeking state, buffer progress, formats), so any other type is rejected at once with
        // ClassCastException.
        if (controller instanceof Controller) {
            this.controller = (Controller) controller;
        } else {
            throw new ClassCastException(controller + " is not " + Controller.class
                    + " instance");
        }
    }

    @Override
    public void showPauseIcon() {
        // Both bars get the icon, so the bar that is detached is already correct when setLandscape
        // attaches it.
        portraitPlayButton.setImageResource(R.drawable.pause);
        landscapePlayButton.setImageResource(R.drawable.pause);
    }

    @Override
    public void showPlayIcon() {
        portraitPlayButton.setImageResource(R.drawable.play);
        landscapePlayButton.setImageResource(R.drawable.play);

    }

    @Override
    public void updateVideoFormat(boolean change, String format) {
        // Nothing happens unless change is true. The popup rows are recoloured only if the popup
        // has been built once, since rateContainer is null before that; a row is highlighted when
        // its trimmed text equals format.
        if (change) {
            if (rateContainer != null && rateContainer.getChildCount() > 0) {
                for (int i = 0; i < rateContainer.getChildCount(); i++) {
                    if (rateContainer.getChildAt(i) instanceof TextView) {
                        TextView rateTv = (TextView) rateContainer.getChildAt(i);
                        // 高亮当前清晰度
                        if (rateTv != null && rateTv.getText().toString().trim().equals(format)) {
                            rateTv.setTextColor(getResources().getColor(R.color.main_color));
                        } else {
                            rateTv.setTextColor(getResources().getColor(R.color.text_color_white));
                        }
                    }
                }
            }
            // Stored on the video so the next createRatePopup, which builds fresh rows, highlights
            // the same entry.
            videoPlay.currentVideoFormat = format;
            rateText.setText(format);
        }
    }


    @Override
    public void showAndUpdate(long curPos) {
        // With no video bound the child views have not been created, so there is nothing to
        // update.
        if (videoPlay == null) {
            return;
        }
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            // Animates a value from the current height down to 0 over 300 ms, with each frame
            // handed to ShowUpdateListener.
            ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ShowUpdateListener(this));
            animator.start();
        }

        // Time and progress change only while the player is prepared, not seeking and not
        // completed, so a pending seek or a finished video does not get its bar moved by this
        // position.
        if (controller.isPrepared() && !controller.isSeeking() && !controller.isCompleted()) {
            // 底部controller正常状态才执行更新进度条和时间
            Logger.log(TAG, "show,update time and seekbar");
            updateTimeText(curPos);
            updateProgress(curPos);
        } else {
            // 底部controller异常状态不正常更新进度条和时间
            Logger.log(TAG, "show,not update time and seekbar");
        }
    }

    /**
     * 绑定视频，为空时只清空当前视频
     *
     * @param video
     */
    @Override
    public void bindVideo(VideoPlay video) {
        // Stored before the null check, so passing null clears the binding: showAndUpdate then
        // returns early and the time-to-progress conversions give 0.
        videoPlay = video;
        if (video == null) {
            return;
        }
        this.context = getContext();
        inflater = LayoutInflater.from(context);
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each bind discards the old children and inflates fresh layouts and listeners, so no
        // views from the previous video are reused.
        removeAllViews();
        initViews();
        if (video.isNativeVideo) {
            hideNativeControls();
        }
        portraitDuration.setText(video.durationStr);
        landscapeDuration.setText(video.durationStr);
        // 根据VideoPlay实例的当前videoFormat类型来设置当前格式,如果改变，需手动调用updateVideoFormat
        rateText.setText(video.currentVideoFormat);
        // Needed because removeAllViews left no bar attached; this adds the layout for the
        // remembered orientation.
        setLandscape(landscape);
    }

    VideoPlay videoPlay;

    @Override
    public void hide() {
        if (getVisibility() == VISIBLE) {
            // Runs the reverse of the show animation, from 0 to the current height;
            // HideAnimatorListener gets the animation's lifecycle events.
            ValueAnimator animator = ValueAnimator.ofInt(0, getHeight());
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new HideUpdateListener(this));
            animator.addListener(new HideAnimatorListener(this));
            animator.start();
        }
        // The quality popup is closed even when the bar was already hidden.
        if (ratePopup != null && ratePopup.isShowing()) {
            ratePopup.dismiss();
        }
    }

    @Override
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        // Before a video is bound only the flag is stored; bindVideo applies it later.
        if (this.videoPlay != null) {
            removeAllViews();
            if (landscape) {
                addView(landscapeLayout);
            } else {
                addView(portraitLayout);

                //处理从全屏切换到小屏，弹窗也要dissmiss掉
                if (sendPopup != null) {
                    // Leaving fullscreen closes the danmaku input popup whenever one has been
                    // created.
                    sendPopup.dismiss();
                }
                if (ratePopup != null && ratePopup.isShowing()) {
                    ratePopup.dismiss();
                }
            }
        }
    }

    /**
     * @param currentTime current position
     */
    public void updateProgress(long currentTime) {
        // Example: duration 200000 ms and currentTime 50000 give 1000 * 50000 / 200000 = 250.
        int progress = timeToProgress(currentTime);
        portraitSeekBar.setProgress(progress);
        landscapeSeekBar.setProgress(progress);

        // The buffer value is multiplied by 10 onto the 0..1000 scale, so a buffer value of 100
        // fills the secondary progress.
        int bufferProgress = controller.getBufferProgress();
        portraitSeekBar.setSecondaryProgress(bufferProgress * 10);
        landscapeSeekBar.setSecondaryProgress(bufferProgress * 10);
    }

    public void updateTimeText(long position) {
        String pos = formatTime(position);
        // The trailing slash is there because the duration is shown in a separate TextView right
        // after it.
        portraitPos.setText(pos + "/");
        landscapePos.setText(pos + "/");
    }

    /**
     * Shows the time under a slider position rather than a playback position. Example: progress
     * 250 on a 200000 ms video gives 50000 ms, shown as "00:50/".
     */
    private void updateTimeTextAt(int slideProgress) {
        String pos = formatTime(progressToTime(slideProgress));
        portraitPos.setText(pos + "/");
        landscapePos.setText(pos + "/");
    }


    Context context;

    /**
     * Listeners are created first because both init methods attach them to their buttons and seek
     * bars.
     */
    private void initViews() {
        initListeners();
        initPortraitViews();
        initLandscapeViews();
    }

    private void initLandscapeViews() {
        landscapeLayout = (ViewGroup) inflater.inflate(R.layout.mediaplayer_controller_bottom_l_layout, this, false);
        landscapePlayButton = (ImageView) landscapeLayout.findViewById(R.id.btn_start);
        landscapeScreenButton = (ImageView) landscapeLayout.findViewById(R.id.btn_screen);
        landscapeDuration = (TextView) landscapeLayout.findViewById(R.id.duration);
        landscapePos = (TextView) landscapeLayout.findViewById(R.id.pos);
        landscapeSeekBar = (SeekBar) landscapeLayout.findViewById(R.id.seekbar);
        // The maximum is set here so progress values from updateProgress are read on the 0..1000
        // scale.
        landscapeSeekBar.setMax(MAX_PROGRESS);

        landscapePlayButton.setOnClickListener(playClickListener);
        landscapeScreenButton.setOnClickListener(screenClickListener);
        landscapeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // The quality text and the danmaku buttons exist only in the landscape layout, so those
        // features are available only in fullscreen.
        rateText = (TextView) landscapeLayout.findViewById(R.id.tv_rate);
        rateText.setOnClickListener(new RateTextClickListener(this));
        danmakuSendButton = (ImageView) landscapeLayout.findViewById(R.id.btn_danmaku_send);
        danmakuSendButton.setOnClickListener(new DanmakuSendClickListener(this));
        danmakuButton = (RadioButton) landscapeLayout.findViewById(R.id.btn_danmaku);
        danmakuButton.setOnClickListener(new DanmakuToggleClickListener(this));
    }


    PopupWindow sendPopup;
    EditText commentInput;
    InputMethodManager inputMethodManager;

    /**
     * Toggles the soft keyboard, then shows the input popup at the top of the anchor's window. A
     * popup that exists but is not showing is shown again; in any other case a new one is inflated
     * and replaces the field, along with commentInput.
     */
    void showDanmakuSender(View anchor) {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (sendPopup != null && !sendPopup.isShowing()) {
            sendPopup.showAtLocation(anchor, Gravity.TOP, 0, 0);
        } else {
            ViewGroup view = (ViewGroup) View.inflate(context, R.layout.pop_send_damaku, null);
            // Fills the window and is focusable, so the EditText inside can take keyboard input;
            // the translucent background covers the player.
            sendPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            sendPopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.touming_black_color));
            Button send = (Button) view.findViewById(R.id.comment_btn_send);
            commentInput = (EditText) view.findViewById(R.id.fragment_play_page_comment_et_msg);
            commentInput.setFocusable(true);
            view.findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
            send.setOnClickListener(new CommentSendClickListener(this));
            sendPopup.showAtLocation(anchor, Gravity.TOP, 0, 0);
            // The dismiss listener is set only on a newly built popup; a reused popup keeps the
            // one it already has.
            sendPopup.setOnDismissListener(new DismissListener(this));
        }
    }

    RadioButton danmakuButton;
    ImageView danmakuSendButton;

    private void initPortraitViews() {
        portraitLayout = (ViewGroup) inflater.inflate(R.layout.mediaplayer_controller_bottom_layout, this, false);
        portraitPlayButton = (ImageView) portraitLayout.findViewById(R.id.btn_start);
        portraitScreenButton = (ImageView) portraitLayout.findViewById(R.id.btn_screen);
        portraitDuration = (TextView) portraitLayout.findViewById(R.id.duration);
        portraitPos = (TextView) portraitLayout.findViewById(R.id.pos);
        portraitSeekBar = (SeekBar) portraitLayout.findViewById(R.id.seekbar);

        portraitPlayButton.setOnClickListener(playClickListener);
        portraitScreenButton.setOnClickListener(screenClickListener);
        portraitSeekBar.setOnSeekBarChangeListener(seekBarListener);
        portraitSeekBar.setMax(MAX_PROGRESS);
    }

    private void initListeners() {
        playClickListener = new PlayClickListener(this);
        screenClickListener = new ScreenClickListener(this);
        seekBarListener = new SeekBarListener(this);
    }


    /**
     * Returns 0 when no video is bound or the duration is 0, which avoids dividing by zero; the
     * product is computed as a long before division, so large positions do not overflow int.
     */
    private int timeToProgress(long value) {
        int progress = 0;
        if (videoPlay != null && videoPlay.duration != 0) {
            progress = (int) (MAX_PROGRESS * value / videoPlay.duration);
        }
        return progress;
    }

    /**
     * Inverse of timeToProgress, computed in double and truncated. Example: duration 200000 and
     * progress 250 give 200000 * 250 * 0.001 = 50000 ms.
     */
    private long progressToTime(int progress) {
        long value = 0;
        if (videoPlay != null && videoPlay.duration != 0) {
            value = (long) (videoPlay.duration * progress * 0.001);
        }
        return value;
    }

    /**
     * 将毫秒数转换为00:00字符串返回
     *
     * @param time
     * @return 00:00字符串
     */
    private static String formatTime(long time) {
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as "62:05".
        int seconds = (int) (time / 1000);
        int secs = seconds % 60;
        int mins = (seconds / 60);
        return String.format(Locale.US, "%02d:%02d", mins, secs);
    }

    /**
     * Rebuilt by toggleRatePopup each time it is opened, so rateContainer always holds the rows of
     * the latest build.
     */
    PopupWindow ratePopup;
    private ViewGroup rateContainer;

    /**
     * 显示或隐藏码率选择框
     */
    final void toggleRatePopup() {
        // The popup is created again each time it is shown, so its options match the bound video.
        if (ratePopup == null || !ratePopup.isShowing()) {
            createRatePopup();
        }
        // A popup built just above is never showing, so it gets shown; only a popup that was
        // already open reaches dismiss.
        if (!ratePopup.isShowing()) {
            int[] pps = getPopPos();
            ratePopup.showAtLocation(landscapeLayout, Gravity.NO_GRAVITY, pps[0], pps[1]);
        } else {
            ratePopup.dismiss();
        }
    }

    /**
     * x lines up with the quality text's left edge; y places the popup above the landscape bar,
     * based on 40 dp rows. Example: 2 formats give 170 - (4 - 2) * 40 = 90 dp above the bar's top.
     */
    private int[] getPopPos() {
        int[] pos = new int[2];
        int[] loc = new int[2];
        rateText.getLocationOnScreen(loc);
        pos[0] = loc[0];
        int[] controllerViewPos = new int[2];
        landscapeLayout.getLocationOnScreen(controllerViewPos);
        pos[1] = controllerViewPos[1] - DensityUtil.dp2px(170 - ((4 - videoPlay.videoFormat.size()) * 40));
        return pos;
    }

    private void createRatePopup() {
        rateContainer = (ViewGroup) inflater.inflate(R.layout.view_player_pop_rate, null);
        fillRateOptions(rateContainer);
        // -2 is WRAP_CONTENT in both directions; with a background, outside touch and focus set,
        // taps outside the popup close it.
        ratePopup = new PopupWindow(rateContainer, -2, -2);
        ratePopup.setOutsideTouchable(true);
        ratePopup.setFocusable(true);
        ratePopup.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_pop_bg));
    }

    /**
     * 填充每一行码率选项
     *
     * @param rateContainer
     */
    private void fillRateOptions(ViewGroup rateContainer) {
        // One 76 x 40 dp row per format, in list order, with the row matching currentVideoFormat
        // highlighted; adding an empty string to the title makes a null title compare as the text
        // "null" instead of throwing.
        for (VideoFormat fmt : videoPlay.videoFormat) {
            TextView rateText = new TextView(context);
            rateText.setText(fmt.title);
            rateText.setTextSize(17);
            if (videoPlay != null && (fmt.title + "").equals(videoPlay.currentVideoFormat)) {
                rateText.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                rateText.setTextColor(context.getResources().getColor(R.color.text_color_white));
            }
            rateText.setGravity(Gravity.CENTER);
            rateText.setWidth(DensityUtil.dp2px(76f));
            rateText.setHeight(DensityUtil.dp2px(40f));
            // Each row's listener holds its own VideoFormat, so a tap knows which format was
            // chosen without reading the row's text.
            rateText.setOnClickListener(new RateOptionClickListener(this, fmt));
            rateContainer.addView(rateText);
        }
    }

    /**
     * 播放器底部控制条需要的事件接口
     */
    public interface Controller extends com.evtalor.threebears.player.PlayerControl {
        // 暂停视频
        void pause();

        /**
         * 播放视频
         */
        void play();

        /**
         * 重置并加载视频
         */
        void refresh();

        /**
         * * 是否正在播放
         *
         * @return
         */
        boolean isPlaying();

        /**
         * 定位到某时间点
         *
         * @param position
         */
        void seekTo(long position);

        void stop();


        /**
         * 返回
         */
        void onBack();

        /**
         * 设置为全屏模式
         *
         * @param isFullScreen
         */
        void setFullScreen(boolean isFullScreen);


        /**
         * 选择视频格式
         */
        public void selectFormat(VideoFormat format);

        /**
         * 通过文字设置视频清晰度
         *
         * @param title
         */
        void setFormatByTitle(String title);

        /**
         * 通过路径播放视频
         *
         * @param path
         */
        void selectFormatByName(String path);

        /**
         * 获取缓冲进度
         *
         * @return
         */
        int getBufferProgress();

        /**
         * 是否处于正在跳进度状态
         *
         * @return
         */
        boolean isSeeking();

        /**
         * 播放器是否初始化完毕
         *
         * @return
         */
        boolean isPrepared();

        /**
         * 播放是否结束
         *
         * @return
         */
        boolean isCompleted();

        /**
         * 切换弹幕状态
         */
        void toggleDanmaku();

        /**
         * 发送弹幕
         */
        void sendDanmaku(String content);

    }

}
