/*
 * Full-screen playback controls: a top bar with title, battery, clock, back, settings, playlist
 * and barrage toggle, a bottom bar with play, next, seek bar, times and format, plus a lock button
 * and a corner logo. createView inflates and binds the layout, wires listeners, keeps the root as
 * wide as the screen and starts a battery receiver. onShowControlView pulls state from the player
 * and slides both bars back in, while hideControls slides them out. The seeking flag keeps those
 * refreshes from overwriting the bar during a drag.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.MarqueeTextView;
import com.evtalor.framework.widget.BatteryView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simple.eventbus.EventBus;

/**
 * 全屏模式插件
 */

public class PluginLarge extends BasePlugin {
    private static final String TAG = PluginLarge.class.getSimpleName();
    /**
     * Built by createLogo, added to the video view's special container in onAttach and cleared
     * with that container in onDetach.
     */
    private ImageView logoView;
    /**
     * Latest battery percentage from the receiver, or -1 when level or scale is missing; 0 until
     * the first broadcast arrives.
     */
    private int batteryLevel;
    /**
     * True from the start to the end of a user drag on the seek bar; while set, onShowControlView
     * leaves the times and progress alone.
     */
    private boolean seeking;
    /**
     * Read from resources in createView and used for the completed bar and the cached secondary
     * progress.
     */
    private int maxProgress;

    /**
     * Starts true because the bars begin shown. hideControls clears it, and onShowControlView
     * replays the show animations only while it is false.
     */
    private boolean controlsVisible = true;

    //动画相关
    private ValueAnimator topShowAnimator, topHideAnimator;
    /**
     * Each of the four animators is built on first use from the bar height at that moment and
     * reused afterwards.
     */
    private ValueAnimator bottomShowAnimator, bottomHideAnimator;
    /**
     * Non-null only while registered: registerBatteryReceiver registers only when it is null, and
     * onStop unregisters it and sets it back to null.
     */
    private BroadcastReceiver batteryReceiver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    @BindView(R.id.mPlayReward)
    ImageView mPlayReward;
    @BindView(R.id.mTopTitleTxt)
    MarqueeTextView mTopTitleTxt;
    @BindView(R.id.mBottomVideoFormatTxt)
    TextView mBottomVideoFormatTxt;
    @BindView(R.id.mTopBatteryView)
    BatteryView mTopBatteryView;
    @BindView(R.id.mTopTimeTxt)
    TextView mTopTimeTxt;
    @BindView(R.id.mLockImage)
    ImageView mLockImage;
    @BindView(R.id.mSendBarrageImage)
    ImageView mSendBarrageImage;
    @BindView(R.id.mBottomPlayImage)
    ImageView mBottomPlayImage;
    @BindView(R.id.mBottomTimeTextView)
    TextView mBottomTimeTextView;
    @BindView(R.id.mBottomAllTimeTextView)
    TextView mBottomAllTimeTextView;
    @BindView(R.id.mBottomSeekBar)
    SeekBar mBottomSeekBar;
    @BindView(R.id.mTopBackImage)
    ImageView mTopBackImage;
    @BindView(R.id.mTopSetTxt)
    TextView mTopSetTxt;
    @BindView(R.id.mBottomNextPlayImage)
    ImageView mBottomNextPlayImage;
    @BindView(R.id.mTopPlayList)
    TextView mTopPlayList;
    @BindView(R.id.mTopBarrageTxt)
    TextView mTopBarrageTxt;
    @BindView(R.id.mTopLayout)
    View mTopLayout;
    @BindView(R.id.mBottomLayout)
    View mBottomLayout;

    @Override
    public void createView() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        Resources resources = context.getResources();
        maxProgress = resources.getInteger(R.integer.play_max_value);
        // Inflated with no parent, so the root's layout params stay null until it is added
        // somewhere, which the layout listener below checks for.
        view = LayoutInflater.from(context).inflate(R.layout.media_plugin_large, null);
        ButterKnife.bind(this, view);

        // onAttach adds logoView, so the logo has to exist before the plugin is attached.
        createLogo();
        // The three init steps set listeners on bound views, so they must follow ButterKnife.bind.
        initTopControls();
        initBottomControls();
        initLockAndBarrage();

        // On KitKat and later, every layout pass forces the root width to the screen width, for
        // example params.width 720 on a 1080-wide screen becomes 1080. When the widths already
        // match, setLayoutParams is skipped, since it would request another layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (null != params) {
                        int width = AppUtils.getScreenWidth();
                        if (width != params.width) {
                            params.width = width;
                            view.setLayoutParams(params);
                        }
                    } else {
                        Logger2.d(TAG, "params is null");
                    }
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        //注册电池状态接收器
        registerBatteryReceiver();
    }

    @Override
    public int getPriority() {
        // This plugin reports priority 0, against 4 for the advertisement plugin.
        return 0;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        mBottomTimeTextView.setText(getCurrentTimeText());
        // On completion the bar is filled straight to maxProgress instead of being computed from
        // the position.
        mBottomSeekBar.setProgress(maxProgress);
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        mTopTitleTxt.setText(currentVideo.title);
    }

    @Override
    public void onSetUrl() {
        super.onSetUrl();
        // Streams not marked as selected show the chosen format's title. Selected streams take
        // their secondary progress from the download cache, whose progress is scaled from 0 to 100
        // onto maxProgress, for example 40 with a maximum of 1000 gives 400.
        if (!currentVideo.isSelectedStream) mBottomVideoFormatTxt.setText(currentVideo.getSelectedBranch().getSelectedFormat().title);
        else {
            VideoCache cache = DownloadManager2.getInstance().getVideoCache(currentVideo.videoId);
            Logger2.log(TAG, "onSetUrl: " + cache);
            if (null != cache) {
                mBottomSeekBar.setSecondaryProgress((int) (cache.getProgress() * (float) maxProgress / 100f));
            }
        }
    }

    @Override
    public void onShowControlView(boolean locked) {
        // The lock button is hidden while the player is suspended.
        if (player.isSuspended()) mLockImage.setVisibility(View.GONE);
        else mLockImage.setVisibility(View.VISIBLE);
        // When locked, only the lock icon changes, and every other refresh and the bar animations
        // are skipped.
        if (locked) {
            mLockImage.setImageResource(R.drawable.icon_player_lock);
        } else {
            mLockImage.setImageResource(R.drawable.icon_player_unlock);
            if (mTopBatteryView != null) mTopBatteryView.setPower(batteryLevel);
            mTopTimeTxt.setText(getCurrentTime());
            // A pending start means playback is running, so the button offers pause.
            if (player.isStartPending()) {
                mBottomPlayImage.setImageResource(R.drawable.ic_action_pause);
            } else {
                mBottomPlayImage.setImageResource(R.drawable.ic_action_play);
            }

            if (currentVideo != null) {
                // Selected streams and hideInteraction videos lose the barrage, playlist and next
                // controls. The send-barrage button becomes INVISIBLE rather than GONE, so it
                // keeps its place in the layout.
                if (currentVideo.isSelectedStream || currentVideo.hideInteraction) {
                    mTopBarrageTxt.setVisibility(View.GONE);
                    mTopPlayList.setVisibility(View.GONE);
                    mBottomNextPlayImage.setVisibility(View.GONE);
                    mSendBarrageImage.setVisibility(View.INVISIBLE);

                    if (currentVideo.isSelectedStream)
                        mBottomVideoFormatTxt.setVisibility(View.GONE);
                } else {
                    mTopBarrageTxt.setVisibility(View.VISIBLE);
                    // The playlist and next buttons appear only when the video has a loopVideo.
                    if (null != currentVideo.loopVideo) {
                        mTopPlayList.setVisibility(View.VISIBLE);
                        mBottomNextPlayImage.setVisibility(View.VISIBLE);
                    } else {
                        mTopPlayList.setVisibility(View.GONE);
                        mBottomNextPlayImage.setVisibility(View.GONE);
                    }

                    // The send-barrage button follows the same flag that the top barrage text
                    // toggles.
                    if (player.isHideAdvert()) {
                        mSendBarrageImage.setVisibility(View.VISIBLE);
                    } else {
                        mSendBarrageImage.setVisibility(View.INVISIBLE);
                    }
                }

                // Skipped while the user drags, so the thumb and the preview times they set stay
                // put, and also skipped when no start is pending.
                if (!seeking && player.isStartPending()) {
                    String currentText = formatTime(player.getCurrentPosition());
                    String allText = formatTime(player.getDuration());
                    mBottomTimeTextView.setText(currentText);
                    mBottomAllTimeTextView.setText(allText);

                    // Scales the position to 0..1000 with float division, for example 30000 ms of
                    // 120000 ms gives 250.
                    int progress = (int) ((float) player.getCurrentPosition() / player.getDuration() * 1000f);
                    mBottomSeekBar.setProgress(progress);
                    // A buffer percentage of 35 maps to 350 on the same 0..1000 scale.
                    int secondaryProgress = player.getBufferPercentage() * 10;
                    // For selected streams the secondary bar only grows, so the cache progress set
                    // in onSetUrl is not replaced by a smaller buffer value.
                    if (!currentVideo.isSelectedStream || mBottomSeekBar.getSecondaryProgress() < secondaryProgress) {
                        mBottomSeekBar.setSecondaryProgress(secondaryProgress);
                    }
                }
            }

            // controlsVisible being false means hideControls ran, so both hide animators exist. A
            // cancelled animator still calls onAnimationEnd, which sets the bar GONE, so
            // setVisibility has to come after cancel.
            if (!controlsVisible) {
                controlsVisible = true;
                topHideAnimator.cancel();
                bottomHideAnimator.cancel();
                mTopLayout.setVisibility(View.VISIBLE);
                showTopLayout();

                mBottomLayout.setVisibility(View.VISIBLE);
                showBottomLayout();
            }
        }
    }

    @Override
    public void hideControls() {
        super.hideControls();
        hideTopLayout();
        hideBottomLayout();
        // The send-barrage and lock buttons vanish at once, while the bars turn GONE only when
        // their slide-out ends.
        mSendBarrageImage.setVisibility(View.GONE);
        mLockImage.setVisibility(View.GONE);
        controlsVisible = false;
    }


    @Override
    public void onAttach() {
        super.onAttach();
        player.getVideoView().getSpecialView().addView(logoView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes every child of the special view, not only the logo.
        player.getVideoView().getSpecialView().removeAllViews();
    }

    /**
     * 初始化锁屏键和弹幕
     */
    private void initLockAndBarrage() {
        //锁屏点击事件
        mLockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the player's landscape flag and shows the locked icon while it is true,
                // matching the icons in onShowControlView.
                if (player.isLandscape()) {
                    player.setLandscape(false);
                    mLockImage.setImageResource(R.drawable.icon_player_unlock);
                } else {
                    player.setLandscape(true);
                    mLockImage.setImageResource(R.drawable.icon_player_lock);
                }
            }
        });

        //发送弹幕
        mSendBarrageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == currentVideo || !isActive()) return;
                UserManager userManager = ServiceLocator.getInstance().getService(UserManager.class);
                // Logged-out users are sent to the login screen, and only logged-in users trigger
                // refreshPlugins.
                if (!userManager.isLoggedIn()) {
                    //如果未登录
                    AppUtils.startActivity(context, ActivityLogin.class);
                } else {
                    player.refreshPlugins();
                }
            }
        });
    }

    /**
     * 初始化底部控制栏
     */
    private void initBottomControls() {
        //播放、暂停键
        mBottomPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs isActiveInPortrait. A pending start means playing, so a tap stops,
                // otherwise it starts.
                if (isActiveInPortrait()) {
                    if (player.isStartPending()) {
                        player.stop();
                    } else {
                        player.start();
                    }
                }
            }
        });

        //下一集
        mBottomNextPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    player.playNext();
                }
            }
        });

        //播放进度条
        mBottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from onShowControlView and onCompletion report fromUser false
                // and are ignored here.
                if (fromUser && currentVideo != null) {
                    //显示底部布局
                    player.setShowControlView(true, player.isLandscape());
                    // Only previews the time during a drag, for example progress 500 of a 90000 ms
                    // video shows 45000 ms. The actual seek waits for onStopTrackingTouch.
                    int newposition = (int) ((progress / 1000f) * player.getDuration());
                    String currentText = formatTime(newposition);
                    String allText = formatTime(player.getDuration());
                    mBottomTimeTextView.setText(currentText);
                    mBottomAllTimeTextView.setText(allText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (currentVideo != null) {
                    seeking = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentVideo != null) {
                    // The flag is cleared even when the plugin is inactive, and only the seek
                    // itself depends on isActive.
                    seeking = false;
                    int newposition = (int) ((seekBar.getProgress() / 1000f) * player.getDuration());
                    if (isActive())
                        player.seekTo(newposition);
                }
            }
        });

        //画质切换
        mBottomVideoFormatTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != currentVideo && isActive()) {
                    // Passes the format text and the bottom bar to the player.
                    player.setPluginViews(mBottomVideoFormatTxt, mBottomLayout);
                }
            }
        });
    }

    /**
     * 初始化顶部控制栏
     */
    private void initTopControls() {
        //返回
        mTopBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.back();
            }
        });

        //设置
        mTopSetTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.openSettings();
            }
        });

        //播放列表
        mTopPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    StatisticsService service = ServiceLocator.getInstance().getService(StatisticsService.class);
                    service.report("loop", "1", null);
                    // Reports a "loop" statistic before locking controls for the playlist.
                    player.setControlsLocked(true);
                }
            }
        });

        //弹幕
        mTopBarrageTxt.setActivated(player.isHideAdvert());
        // The activated state is set from the flag's old value negated, just before the flag
        // itself is negated, so the two stay equal after each tap.
        mTopBarrageTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopBarrageTxt.setActivated(!player.isHideAdvert());
                player.setHideAdvert(!player.isHideAdvert());
            }
        });
    }

    /**
     * 获取当前时间 小时：分钟 24小时制
     */
    private String getCurrentTime() {
        // HH gives a 24-hour clock. A new formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 显示顶部布局
     */
    private void showTopLayout() {
        if (null == topShowAnimator) {
            // Moves up from one bar height to 0, for example a 120 px bar slides translationY from
            // -120 to 0 over 300 ms.
            topShowAnimator = ValueAnimator.ofFloat(-mTopLayout.getHeight(), 0);
            topShowAnimator.setDuration(300);
            topShowAnimator.setInterpolator(new DecelerateInterpolator());
            topShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    mTopLayout.setTranslationY(curValue);
                }
            });
        }
        topShowAnimator.start();
    }

    /**
     * 隐藏顶部布局
     */
    private void hideTopLayout() {
        if (null == topHideAnimator) {
            topHideAnimator = ValueAnimator.ofFloat(0, -mTopLayout.getHeight());
            topHideAnimator.setDuration(300);
            topHideAnimator.setInterpolator(new DecelerateInterpolator());
            topHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    mTopLayout.setTranslationY(curValue);
                }
            });
            // Hides the top bar only after it has slid fully out.
            topHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mTopLayout.setVisibility(View.GONE);
                }
            });
        }
        topHideAnimator.start();
    }

    /**
     * 显示底部布局
     */
    private void showBottomLayout() {
        if (null == bottomShowAnimator) {
            // The bottom bar uses whole-pixel values and slides up from +height to 0, opposite to
            // the top bar.
            bottomShowAnimator = ValueAnimator.ofInt(mBottomLayout.getHeight(), 0);
            bottomShowAnimator.setDuration(300);
            bottomShowAnimator.setInterpolator(new DecelerateInterpolator());
            bottomShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = (Integer) animation.getAnimatedValue();
                    mBottomLayout.setTranslationY(curValue);
                }
            });
        }
        bottomShowAnimator.start();
    }

    /**
     * 隐藏底部布局
     */
    private void hideBottomLayout() {
        if (null == bottomHideAnimator) {
            bottomHideAnimator = ValueAnimator.ofInt(0, mBottomLayout.getHeight());
            bottomHideAnimator.setDuration(300);
            bottomHideAnimator.setInterpolator(new DecelerateInterpolator());
            bottomHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = (Integer) animation.getAnimatedValue();
                    mBottomLayout.setTranslationY(curValue);
                }
            });
            // The bar becomes GONE at the end of its slide to +height, and also when the animation
            // is cancelled.
            bottomHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBottomLayout.setVisibility(View.GONE);
                }
            });
        }
        bottomHideAnimator.start();
    }

    /**
     * 创建logo图片
     */
    private void createLogo() {
        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.icon_fxtv_large);
        FrameLayout.LayoutParams ivLogoParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the logo to the top-right corner with 24 dp and 28 dp margins.
        ivLogoParam.gravity = Gravity.RIGHT | Gravity.TOP;
        ivLogoParam.topMargin = ToastUtils.dpToPx(24f);
        ivLogoParam.rightMargin = ToastUtils.dpToPx(28f);
        logoView.setLayoutParams(ivLogoParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // registerBatteryReceiver is called only from createView, so battery updates stay off
        // after this until the view is created again.
        if (null != batteryReceiver) {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerBatteryReceiver() {
        if (null == batteryReceiver) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // Converts to a percentage, for example level 45 on scale 50 gives 90. A
                    // missing or zero scale, or a negative level, gives -1.
                    int batteryPercent = level >= 0 && scale > 0 ? (100 * level) / scale : -1;
                    batteryLevel = batteryPercent;
                }
            };
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, batteryFilter);
        }
    }


}
