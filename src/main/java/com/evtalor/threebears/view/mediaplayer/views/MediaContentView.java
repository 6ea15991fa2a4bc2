/*
 * Hosts the media player's control overlay: the constructors inflate the controller layout into
 * this frame, start the looping background animation and wire the lock and send-danmaku buttons.
 * setController must come next, since the visibility methods read the controller; it accepts only
 * a MediaControllerImpl, may register a global layout listener, and then hands every child
 * component plus a newly added ChoiceFragment to the controller. The lock, send-danmaku and record
 * buttons are then shown or hidden from shared state: controlsVisible, locked, the controller's
 * recording and danmaku flags, and fields of the bound VideoPlay.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.util.LoadingHelper;
import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.view.mediaplayer.interfaces.GestureView;
import com.evtalor.threebears.view.mediaplayer.component.PlayerControlListener;
import com.evtalor.threebears.view.mediaplayer.component.PlayerView;
import com.evtalor.threebears.view.mediaplayer.interfaces.RecordView;
import com.evtalor.threebears.view.mediaplayer.interfaces.TipsView;
import com.evtalor.threebears.view.mediaplayer.interfaces.TitleView;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * MediaPlayer的界面,附带了底层的界面引用,通过控制对象进行操作
 * 除此之外还提供了播放器中的点播,弹幕,Gif录制和过渡动画的处理
 */
public class MediaContentView extends FrameLayout implements PlayerView {
    /**
     * 底部菜单栏
     */
    PlayerControlListener bottomLayout;
    /**
     * 锁屏按钮
     */
    ImageView lockButton;
    /**
     * 悬浮在界面上
     */
    private ViewGroup controllerRoot;
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
     * 视图树监听器
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Gif录制按钮
     */
    private ImageView recordButton;
    /**
     * 发射弹幕按钮
     */
    private View sendDanmakuButton;
    /**
     * 播放器底层的通用逻辑操作的中介者
     */
    MediaControllerImpl controller;
    /**
     * 播放器是否已经被锁定
     */
    boolean locked;
    /**
     * 动态背景的View
     */
    private View backgroundView;
    /**
     * Created in bindComponents, added to R.id.choice_layout through the host activity's fragment
     * manager, and passed to the controller with the other components.
     */
    private ChoiceFragment choiceFragment;
    /**
     * 当前播放的视频
     */
    private VideoPlay videoPlay;
    /**
     * 播放器控制器是否可见 是在GONE还是在VISIBLE
     */
    private boolean controlsVisible;
    /**
     * log输出Tag
     */
    private String tag = "MediaContentView";

    public MediaContentView(Context context) {
        this(context, null);
    }

    public MediaContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs on every construction path;
     * components are bound later because the controller is not known yet.
     */
    public MediaContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        this.inflater = LayoutInflater.from(this.getContext());
        // inflate with a root attaches the layout to this view and returns that root, so
        // controllerRoot is this view and both lookups find the same children.
        controllerRoot = (ViewGroup) inflater.inflate(
                R.layout.mediaplayer_controller_layout, this);
        lockButton = (ImageView) controllerRoot.findViewById(R.id.player_lock);
        recordButton = (ImageView) controllerRoot.findViewById(R.id.im_record);
        // The lock and danmaku listeners get this view as a reference and act on it when clicked.
        lockButton.setOnClickListener(new LockClickListener(this));
        playBackgroundAnimation();
        this.sendDanmakuButton = controllerRoot
                .findViewById(R.id.im_send_danmu);
        sendDanmakuButton.setOnClickListener(new SendDanmakuClickListener(this));
    }

    /**
     * 注册布局监听器
     */
    private void registerLayoutListener() {
        layoutListener = new LayoutListener(this);
        // Kept in a field so onDetachedFromWindow can unregister the same instance.
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 捆绑构成播放器界面的各个控件
     */
    private void bindComponents() {
        TitleView titleLayout = (TitleView) controllerRoot
                .findViewById(R.id.video_title_layout);
        bottomLayout = (PlayerControlListener) controllerRoot
                .findViewById(R.id.video_bottom_layout);
        TipsView tipsLayout = (TipsView) controllerRoot
                .findViewById(R.id.video_tips_layout);
        GestureView gestureLayout = (GestureView) controllerRoot
                .findViewById(R.id.video_gesture_layout);
        IDanmakuView danmakuView = (IDanmakuView) controllerRoot
                .findViewById(R.id.sv_danmaku);
        RecordView recordView = (RecordView) controllerRoot
                .findViewById(R.id.component_record);
        // 用于点播选择使用的Fragment
        choiceFragment = (ChoiceFragment) ChoiceFragment.newInstance();
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .add(R.id.choice_layout, choiceFragment).commit();
        // controller is assigned in setController just before this call, so it is non-null here.
        controller.bindViews(this, titleLayout, bottomLayout, tipsLayout,
                gestureLayout, danmakuView, choiceFragment, recordView);
    }

    /**
     * 设置播放动画
     */
    private void playBackgroundAnimation() {
        backgroundView = controllerRoot.findViewById(R.id.view_bg_video);
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.bg_video_anim_play);
        backgroundView.startAnimation(animation);
    }

    @Override
    public void updatePlaybackControls(long position) {
        // Example: visible controls, unlocked, VideoPlay not native and not short with source 1:
        // lock and record become VISIBLE and danmaku follows isDanmakuEnabled. If locked, only the
        // lock button stays visible.
        if (controlsVisible) {
            lockButton.setVisibility(VISIBLE);
            // 原生视频和短视频时,弹幕和Gif录制按钮需要隐藏
            if (videoPlay == null || (!videoPlay.isNativeVideo && !videoPlay.isShortVideo)) {
                sendDanmakuButton.setVisibility(
                        !isLocked() && controller.isDanmakuEnabled() ? VISIBLE : GONE);
                if (videoPlay != null && videoPlay.source == 1
                        && !videoPlay.isShortVideo) {
                    recordButton.setVisibility(!isLocked() ? VISIBLE : GONE);
                } else {
                    recordButton.setVisibility(GONE);
                }
            } else {
                recordButton.setVisibility(GONE);
                sendDanmakuButton.setVisibility(GONE);
            }
        } else {
            // With controls hidden, visibility follows the recording state instead.
            updateControlVisibility();
        }
    }

    @Override
    public void updateControlVisibility() {
        lockButton.setVisibility(GONE);
        // While recording, the record button stays visible; danmaku is INVISIBLE rather than GONE,
        // so it keeps its layout space.
        if (controller.isRecording()) {
            recordButton.setVisibility(VISIBLE);
            sendDanmakuButton.setVisibility(INVISIBLE);
        } else {
            sendDanmakuButton.setVisibility(GONE);
            recordButton.setVisibility(GONE);
        }
    }

    @Override
    public void bindVideoPlay(VideoPlay play) {
        this.videoPlay = play;
        if (recordButton != null) {
            // Unlike updatePlaybackControls, this ignores the lock state and isNativeVideo, and
            // uses the controlsVisible value as it stands now.
            if (play.source == 1 && !play.isShortVideo && controlsVisible) {
                recordButton.setVisibility(VISIBLE);
            } else {
                recordButton.setVisibility(GONE);
            }
        }
        if (controllerRoot != null) {
            // Hides the error image that showPlayError displays, so binding a new video clears an
            // earlier failure.
            findViewById(R.id.view_video_error).setVisibility(GONE);
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // Only stores the flag; buttons change on the next updatePlaybackControls or bindVideoPlay
        // call.
        this.controlsVisible = visible;
        if (controlsVisible && videoPlay != null && !videoPlay.isNativeVideo
                && videoPlay.source == 1 && !videoPlay.isShortVideo) {
        }
    }

    @Override
    public void setSendDanmakuVisible(boolean visibility) {
        sendDanmakuButton.setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void setIsLock(boolean locked) {
        // Read by updatePlaybackControls, which hides the danmaku and record buttons while locked
        // but keeps the lock button visible.
        this.locked = locked;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void removeBackgroundView() {
        if (backgroundView != null) {
            // The animation is cleared before the view leaves its parent, and nulling the field
            // makes later calls do nothing.
            backgroundView.clearAnimation();
            ((ViewGroup) backgroundView.getParent())
                    .removeView(backgroundView);
            backgroundView = null;
        }
    }

    @Override
    public void showPlayError() {
        if (controllerRoot != null) {
            // Same view that bindVideoPlay hides; the error drawable is set each time.
            ImageView tips = (ImageView) this
                    .findViewById(R.id.view_video_error);
            tips.setVisibility(VISIBLE);
            tips.setImageResource(R.drawable.video_play_error);
        }
    }

    /**
     * 返回MediaContentView中的录屏按钮
     *
     * @return 返回录屏按钮
     */
    @Override
    public View getRecordView() {
        if (controllerRoot == null)
            return null;
        // Returns the same view held in recordButton.
        return controllerRoot.findViewById(R.id.im_record);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除控件的回调函数
        if (layoutListener == null || this.getViewTreeObserver() == null) {
            return;
        }
        this.getViewTreeObserver().removeGlobalOnLayoutListener(
                layoutListener);
    }

    @Override
    public void setController(MediaController controller) {
        // Rejects other controller types before any state is changed, so a failed call leaves the
        // view unbound.
        if (!(controller instanceof MediaControllerImpl)) {
            throw new ClassCastException(controller + " is not "
                    + MediaControllerImpl.class + " instance");
        }
        this.controller = (MediaControllerImpl) controller;
        if (this.controller.needsLayoutListener()
                && LoadingHelper.getApiLevel(this.getContext()) > 10) {
            registerLayoutListener();
        }
        // Runs on every call, so each call adds another ChoiceFragment and binds the components
        // again.
        bindComponents();

    }
}
