/*
 * Hosts the app's five bottom tabs, each backed by a fragment that is created on first selection
 * and afterwards only shown or hidden. It also owns a single VideoView and its MediaController.
 * Inline players from the tab fragments borrow that view through playVideo, and
 * onConfigurationChanged moves it between the list container and the content root on rotation. Tab
 * red dots come from RedDotSystem at start and from EventBus events later. The first onResume
 * loads a notice overlay and the server app config.
 */
package com.evtalor.threebears;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.VideoView;
import com.evtalor.play.api.MediaPlayerControl;
import com.evtalor.play.api.OnCompletionListener;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.fragment.FragmentTabGame;
import com.evtalor.threebears.fragment.FragmentTabMain;
import com.evtalor.threebears.fragment.FragmentTabMine;
import com.evtalor.threebears.fragment.FragmentTabSelf;
import com.evtalor.threebears.fragment.FragmentTabSocial;
import com.evtalor.threebears.fragment.module.other.GuideDialogFragment;
import com.evtalor.threebears.fragment.module.other.GuideItem;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.IndexNotice;
import com.evtalor.threebears.model.JumpItem;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.TypeOnlyRequest;
import com.evtalor.threebears.model.request.VersionRequest2;
import com.evtalor.threebears.model.resp.SkinActions;
import com.evtalor.threebears.player.MediaController;
import com.evtalor.threebears.player.VideoInfo;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.RedDotSystem;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.system.SpecialMessageStore;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.VersionManager;
import com.evtalor.threebears.view.PointImageView;
import com.evtalor.threebears.view.banner.BannerItemClickListener;
import com.evtalor.threebears.view.banner.BannerLayout;
import com.google.gson.Gson;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseFragmentActivity implements VideoPlaybackView {

    /**
     * Read in onNewIntent to switch tabs; KEY_LAST_CLICK is read from the launching intent in
     * onCreate and written to the saved state bundle.
     */
    public static final String KEY_TAB_CLICK = "tabClick";
    public static final String KEY_LAST_CLICK = "mLastCheckedid";
    /**
     * The tab count used to size fragments and clamp indexes. initView indexes tabIcons by the
     * position of each entry in main_tab_texts, so that array must have no more than five entries.
     */
    private final int tabCount = 5;
    private final int[] tabIcons = new int[]{
            R.drawable.main_bottom_tab_main,
            R.drawable.main_bottom_tab_match,
            R.drawable.main_bottom_tab_game,
            R.drawable.main_bottom_tab_self,
            R.drawable.main_bottom_tab_anchor
    };
    @BindView(R.id.main_tab_layout)
    TabLayout mBottomTabLayout;

    @BindView(R.id.activity_main_fragment)
    ViewGroup mMainFragment;

    /**
     * True for any orientation other than portrait; it also decides whether haveVideoAlive
     * releases the controller.
     */
    private boolean landscape;
    /**
     * Set when playback completes and cleared by playVideo, so that a rotation after completion
     * does not re-attach the finished video.
     */
    private boolean videoRemoved;
    /**
     * The portrait container passed to the last playVideo call; the video view returns here when
     * the device rotates back to portrait.
     */
    private ViewGroup videoContainer;
    /**
     * Set by createFragment only when tab 1 is first created; playVideo checks it for visibility.
     */
    private Fragment communityFragment;
    private MediaController mediaController;
    /**
     * The activity's content root, used to show the video full screen in landscape.
     */
    private ViewGroup landscapeContainer;
    private VideoView videoView;
    /**
     * True between onPause and onResume; while it is set, configuration changes neither reach the
     * controller nor move the video view.
     */
    private boolean paused;
    private long lastBackPressTime;
    /**
     * Ensures loadNotice and loadAppConfig run only on the first onResume of this activity
     * instance.
     */
    private boolean initialized;
    private Fragment homeFragment;
    private PointImageView mineRedDot;
    private PointImageView subscriptionRedDot;
    private PointImageView communityRedDot;
    /**
     * Besides recording the visible tab, switchToFragment compares this index with the new one to
     * choose the slide direction.
     */
    private int currentTab = 0;
    /**
     * Indexed by tab position; an entry stays null until that tab is first selected.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to tab 0 when the launching intent carries no KEY_LAST_CLICK extra.
        currentTab = getIntent().getIntExtra(MainActivity.KEY_LAST_CLICK, 0);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Logger2.debug("MainActivity", "onCreate " +
                "最后点击=" + currentTab + " " + (fragments == null ? "null" : fragments.length));

        // On a fresh instance, fragments is still null here, so only the second call has any
        // effect. That call removes every fragment the FragmentManager restored after recreation,
        // so the tabs are built anew rather than stacked on top of stale copies.
        clearFragments(fragments);
        List<Fragment> allFragment = getSupportFragmentManager().getFragments();
        if (allFragment != null) {
            Fragment[] array = allFragment.toArray(new Fragment[allFragment.size()]);
            clearFragments(array);
        }
        fragments = null;
        Logger2.debug("MainActivity", "onCreate: size=" + AppUtils.size(allFragment) + " count=" + getSupportFragmentManager().getBackStackEntryCount());
        initView();
        // initView selects the tab in the layout before it adds the selection listener, so this
        // explicit call is what actually shows the starting fragment.
        selectTab(currentTab);
        VersionManager.getInstance().init(this, true);
        // Registers the @Subscriber methods, such as updateRedDotStatus; onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);
        Logger2.debug("MainActivity", "onCreate: " + AppUtils.getScreenWidth() + " h=" + AppUtils.getScreenHeight());

        DownloadManager2.getInstance();

        // A failure in this optional request must not abort onCreate, so any exception is only
        // printed.
        try {
            fetchLoadingImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取原生splash图片资源终端接口
     */
    private void fetchLoadingImage() {
        // Fetches the splash image entry, cached and silent, so there is no visible error
        // reporting.
        VersionRequest2 request = new VersionRequest2("Base", "loading");
        request.version = ToastUtils.getVersionName(this);
        request.setCache(true)
                .setSilent(true);
        HttpService httpService = getSystem(HttpService.class);
        httpService.sendRequest(null, request, new BaseRequestCallback<JumpItem>() {
            @Override
            public void onResponse(JumpItem jumpItem, ResponseError error) {
                super.onResponse(jumpItem, error);
                // Saves the whole entry as JSON when it has an image. Otherwise it stores an empty
                // string, which overwrites any earlier saved image.
                if (jumpItem != null&&!TextUtils.isEmpty(jumpItem.image)){
                    String toJson = new Gson().toJson(jumpItem);
                    getSystem(SearchHistoryManager.class).putString("saved_self_loading_image", toJson);
                }else {
                    getSystem(SearchHistoryManager.class).putString("saved_self_loading_image", "");
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Detaches and removes each non-null fragment in one transaction. commitNow applies the
     * transaction synchronously, so the removals finish before initView and selectTab add new
     * fragments. A null array does nothing, and any exception is logged and swallowed.
     */
    private void clearFragments(Fragment[] array) {
        if (array != null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < array.length; i++) {
                    if (array[i] != null) {
                        Logger2.info("MainActivity", "clearFragments fragments =" + i + array[i]);
                        transaction.detach(array[i]).remove(array[i]);
                    }
                }
                transaction.commitNow();
            } catch (Exception e) {
                Logger2.error("MainActivity", "clearFragments fragments =" + array + " e=" + e);
            }
        }
    }

    /**
     * EventBus handler for red dot changes. It maps community to tab 1, subscription to tab 3 and
     * mine to tab 4; any other nodeKey is ignored. It relies on initView having assigned these dot
     * views.
     */
    @Subscriber(tag = "event_update_red_dot")
    private void updateRedDotStatus(RedDotSystem.RedDotEvent event) {
        switch (event.nodeKey) {
            case "node_community":
                communityRedDot.setShowPoint(event.red);
                break;
            case "node_subscription":
                subscriptionRedDot.setShowPoint(event.red);
                break;
            case "node_mine":
                mineRedDot.setShowPoint(event.red);
                break;
        }
    }

    private void initView() {
        // Clears the fragment container and all tabs first, so that calling initView again does
        // not duplicate them.
        mMainFragment.removeAllViews();
        String[] tabs = getResources().getStringArray(R.array.main_tab_texts);
        Logger2.debug("MainActivity", "initView: " + mBottomTabLayout + " getChildCount=" + mMainFragment.getChildCount());
        mBottomTabLayout.removeAllTabs();

        for (int i = 0; i < tabs.length; i++) {
            View tabView = inflater.inflate(R.layout.main_tab_item_view, mBottomTabLayout, false);
            TextView tv = (TextView) tabView.findViewById(R.id.tv_title);
            tv.setText(tabs[i]);
            PointImageView pointImageView = (PointImageView) tabView.findViewById(R.id.point_image);
            pointImageView.setImageDrawable(getSystem(ColorProvider.class).getDrawable(tabIcons[i]));
            addThemedView(pointImageView, "src", tabIcons[i]);
            TabLayout.Tab tab = mBottomTabLayout.newTab().setCustomView(tabView);
            mBottomTabLayout.addTab(tab);
            // Marks the starting tab as selected in the layout only; no listener is attached yet,
            // so no fragment switch happens here.
            if (i == currentTab) {
                tab.select();
            }
            // Remembers the dot views of tabs 4, 3 and 1 so that events and tab selection can
            // toggle them later; tabs 0 and 2 have no red dot.
            if (i == 4) {
                mineRedDot = pointImageView;
                mineRedDot.setShowPoint(getSystem(RedDotSystem.class).hasRedDot("node_mine"));
            } else if (i == 3) {
                subscriptionRedDot = pointImageView;
                subscriptionRedDot.setShowPoint(getSystem(RedDotSystem.class).hasRedDot("node_subscription"));
            } else if (i == 1) {
                communityRedDot = pointImageView;
                RedDotSystem system = getSystem(RedDotSystem.class);

                Logger2.debug("MainActivity", "initView: mCommunityIcon" + communityRedDot + " red=" + system);
                if (system != null && communityRedDot != null) {
                    communityRedDot.setShowPoint(system.hasRedDot("node_community"));
                }
            }
        }

        // onTabSelected is overridden without calling super, so the null pager passed here is
        // never used.
        mBottomTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(null) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The fragment is switched first. Then, if the newly selected tab is one of the
                // three with a red dot and that dot is showing, the dot is cleared both in
                // RedDotSystem and on screen.
                selectTab(tab.getPosition());
                if (tab.getPosition() == 3 && tab.isSelected()) {
                    if (subscriptionRedDot != null && subscriptionRedDot.isShowPoint()) {
                        Logger2.debug("MainActivity", "onTabSelected: 取消红点");
                        getSystem(RedDotSystem.class).clearRedDot("node_subscription");
                        subscriptionRedDot.setShowPoint(false);
                    }
                }
                if (tab.getPosition() == 1 && tab.isSelected()) {
                    if (communityRedDot != null && communityRedDot.isShowPoint()) {
                        Logger2.debug("MainActivity", "onTabSelected: 取消红点");
                        getSystem(RedDotSystem.class).clearRedDot("node_community");
                        communityRedDot.setShowPoint(false);
                    }
                }
                if (tab.getPosition() == 4 && tab.isSelected()) {
                    if (mineRedDot != null && mineRedDot.isShowPoint()) {
                        Logger2.debug("MainActivity", "onTabSelected: 取消红点");
                        getSystem(RedDotSystem.class).clearRedDot("node_mine");
                        mineRedDot.setShowPoint(false);
                    }
                }
            }
        });
        // Runs after the tabs are built and creates the shared video view only once.
        initVideo();
    }

    /**
     * Requests the type 2 index notice. When it has an image and a timestamp that
     * SpecialMessageStore accepts for "main_image", the image is overlaid on the content root with
     * an entry animation. Tapping the cancel button, the backdrop or the image removes the
     * overlay, clears the pending flag and sends a btn_click statistic.
     */
    private void loadNotice() {
        TypeOnlyRequest request = new TypeOnlyRequest("Index", "notice");
        request.type = 2;
        HttpService httpService = getSystem(HttpService.class);
        httpService.sendRequest(this, request, new BaseRequestCallback<IndexNotice>() {
            @Override
            public void onResponse(IndexNotice indexNotice, final ResponseError error) {
                super.onResponse(indexNotice, error);
                if (!TextUtils.isEmpty(indexNotice.image)) {
                    long time = 0;
                    // An empty create_time is passed to updateTimestamp as 0; a non-numeric value
                    // would make parseLong throw.
                    if (!TextUtils.isEmpty(indexNotice.create_time)){
                        time = Long.parseLong(indexNotice.create_time);
                    }
                    // When the store rejects this timestamp, nothing is shown.
                    if (!getSystem(SpecialMessageStore.class).updateTimestamp("main_image", time)){
                        return;
                    }
                    final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                    final View itemView = MainActivity.this.inflater.inflate(R.layout.item_show_image, rootView, false);
                    rootView.addView(itemView);

                    ImageView image = (ImageView) itemView.findViewById(R.id.show_image);
                    ImageLoader imageLoader = getSystem(ImageLoader.class);
                    imageLoader.displayImage(MainActivity.this,image,indexNotice.image,R.drawable.advertise,5);

                    Animation loadAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.show_image);
                    image.startAnimation(loadAnimation);
                    final View.OnClickListener listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            // The statistic value is "2" when the clicked view is the image itself
                            // and "1" for the cancel button or the backdrop.
                            String s = "1";
                            switch (v.getId()) {
                                case R.id.show_image:
                                    s = "2";
                                    break;
                            }
                            rootView.removeView(itemView);
                            getSystem(SpecialMessageStore.class).clearPending("main_image");
                            getSystem(StatisticsService.class).onEvent("btn_click", s, "3");
                        }
                    };
                    itemView.findViewById(R.id.cancel_image).setOnClickListener(listener);
                    itemView.setOnClickListener(listener);
                    // A tap on the image goes through BannerItemClickListener with this notice as
                    // position 0, then dismisses the overlay through the same listener.
                    image.setOnClickListener(new BannerItemClickListener(indexNotice, 0, new
                            BannerLayout.OnBannerItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            listener.onClick(view);
                        }
                    }));

                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure, an overlay with id show_layout is removed if one is currently
                // attached.
                View view = findViewById(R.id.show_layout);
                if (view != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab under KEY_LAST_CLICK.
        outState.putInt(MainActivity.KEY_LAST_CLICK,currentTab);
        Logger2.debug("MainActivity", "onSaveInstanceState: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // -1 means no tab was requested. Values of 5 or more fall back to tab 0. Selecting the
            // tab runs selectTab through the tab listener, which also clears the tab's red dot.
            int tabClick = intent.getIntExtra(KEY_TAB_CLICK, -1);
            if (tabClick >= 0) {
                mBottomTabLayout.getTabAt(tabClick >= tabCount ? 0 : tabClick).select();
            }
        }
    }

    /**
     * Only "First_into_person_night" shows a guide: one item at x 0 and y 450dp, with the dialog
     * tagged by the given name. Any other name does nothing.
     */
    public void initFirstGuide(String name) {
        switch (name) {
            case "First_into_person_night":
                GuideDialogFragment fragment = new GuideDialogFragment();
                android.graphics.Point point = new android.graphics.Point();
                point.x = 0;
                point.y = ToastUtils.dpToPx(450.0F);
                fragment.addGuide(new GuideItem(point, R.drawable.guide_person_night));
                fragment.show(getSupportFragmentManager(), name);
                break;
            default:
                break;
        }
    }

    private void selectTab(int index) {
        // Out-of-range tab indexes fall back to the first tab
        if (index >= 5) {
            index = 0;
        }
        // Order matters: switchToFragment reads the previous currentTab to pick the animation, so
        // currentTab is updated only after the switch.
        Logger2.debug("MainActivity", "tabClick: getChildCount after=" + mMainFragment.getChildCount());
        getSystem(RedDotSystem.class).syncRedDot(false);
        switchToFragment(index);
        currentTab = index;
        Logger2.debug("MainActivity", "tabClick: getChildCount before=" + mMainFragment.getChildCount());
    }

    /**
     * Chooses the animation by comparing index with currentTab. Going from 1 to 3 slides left,
     * from 3 to 1 slides right, and an equal index, as on first launch, uses the open transition.
     * It then adds the target fragment if it is new, shows it, hides every other existing fragment
     * and commits asynchronously.
     */
    private Fragment switchToFragment(int index) {
        if (fragments == null) {
            fragments = new Fragment[tabCount];
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Logger2.debug("MainActivity", "initFragmentPool: selectIndex=" + index + " last=" + currentTab + " " +
                (index > currentTab ? "右进" : "左进"));
        if (index > currentTab) {
            transaction.setCustomAnimations(R.anim.main_trans_to_left_enter, R.anim.main_trans_to_left_exit);
        } else if (index < currentTab) {
            transaction.setCustomAnimations(R.anim.main_trans_to_right_enter, R.anim.main_trans_to_right_exit);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        // Each tab's fragment is created once per fragments array; later selections only show or
        // hide it, so its state is kept.
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.activity_main_fragment, fragments[index]);
        }

        for (int i = 0; i < tabCount; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        return fragments[index];
    }

    /**
     * Tab 0 and any unmatched index create the home fragment. Only the home and community
     * instances are remembered, because playVideo checks whether they are visible.
     */
    private Fragment createFragment(int index) {
        BaseFragment fragment;
        switch (index) {
            case 1:
                fragment = new FragmentTabSocial();
                communityFragment = fragment;
                break;
            case 2:
                fragment = new FragmentTabGame();
                break;
            case 3:
                fragment = new FragmentTabSelf();
                break;
            case 4:
                fragment = new FragmentTabMine();
                break;
            default:
                fragment = new FragmentTabMain();
                homeFragment = fragment;
                break;
        }
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means this activity shows no options menu.
        return false;
    }

    @Override
    public void onBackPressed() {
        // haveVideoAlive also calls mediaController.release() whenever the screen is not
        // landscape.
        if (haveVideoAlive()) {
            mediaBackPressed();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToast(getResources().getString(R.string.notice_one_more_quit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // DownloadManager2 confirms the exit, and LoginNavigator exits the app from its
            // callback.
            DownloadManager2.getInstance().confirmExit(this, new DownloadManager2.ExitCallback() {
                @Override
                public void onExit() {
                    getSystem(LoginNavigator.class).exitApp();
                }
            });
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the shared ActivityResultHandler after the framework has
        // processed it.
        getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
    }

    public MediaController getMediaPlayerController() {
        return mediaController;
    }

    @Override
    public void playVideo(Video video, ViewGroup container) {
        // Converts the model, carrying its short-video flag, and delegates to the VideoInfo
        // overload.
        VideoInfo info = VideoInfo.fromVideo(video, video.mIsShortVideo);
        playVideo(info, container);
    }

    /**
     * A request is ignored only when the controller already holds the same videoId and a start is
     * still pending. Any other request resets a player that is currently attached and then, if the
     * home tab or the community tab is visible, moves the shared view into the given container and
     * hands over the video.
     */
    public void playVideo(VideoInfo video, ViewGroup playerContainer) {
        videoRemoved = false;
        videoContainer = playerContainer;
        if (mediaController.getVideoBean() == null || !TextUtils.equals(mediaController.getVideoBean().videoId,
                video.videoId)||!mediaController.isStartPending()) {
            // reset runs only when the view is currently attached to some container.
            if (videoView.getParent() != null) {
                mediaController.reset();
            }
            // communityFragment stays null until the community tab has been opened once.
            if (homeFragment != null && (!homeFragment.isHidden()
                    || (communityFragment != null && !communityFragment.isHidden()))) {
                attachVideoView(playerContainer);
                // loopVideo is cleared and isLoaded is set before setVideoBean, so the controller
                // receives the video in that state.
                video.loopVideo = null;
                video.isLoaded = true;
                mediaController.setVideoBean(video);
            }
        }
    }

    /**
     * Detaches the shared view and resets the controller only if a start is still pending.
     */
    @Override
    public void pauseVideo() {
        removeVideoView();
        if (mediaController != null) {
            if (mediaController.isStartPending()) {
                mediaController.reset();
            }
        }
    }

    @Override
    public boolean isLanscape() {
        return landscape;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.debug("MainActivity", "onConfigurationChanged: " + newConfig.orientation);
        // Any orientation that is not portrait counts as landscape, including undefined.
        landscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;
        if (!paused) {
            mediaController.onConfigurationChanged(newConfig);
            // After completion, the video view is left detached when the device rotates.
            if (videoRemoved) {
                return;
            }
            // Portrait returns the view to the container from the last playVideo call; otherwise
            // the view moves to the content root for full screen.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                attachVideoView(videoContainer);
            } else {
                attachVideoView(landscapeContainer);
            }
            Logger2.debug("MainActivity", "onConfigurationChanged: end "
                    + newConfig.orientation + " mIsLand=" + landscape + " isOnPause=" + paused);
        }
    }

    /**
     * Does nothing when the view or the container is null, or when the view is already in the
     * target container. Otherwise it removes the view from its old parent first, because addView
     * throws IllegalStateException for a view that already has a parent.
     */
    private void attachVideoView(ViewGroup container) {
        if (videoView == null || container == null) {
            return;
        }
        if (videoView.getParent() != null) {
            if (videoView.getParent() != container) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
                container.addView(videoView);
            }
        } else {
            container.addView(videoView);
        }
    }

    /**
     * Reports whether the controller's view is attached to a parent. In portrait it also calls
     * release first.
     */
    public boolean haveVideoAlive() {
        View view = mediaController.getView();
        if (!landscape) {
            mediaController.release();
        }
        return (view != null)
                && (view.getParent() != null);
    }

    public void removeVideoView() {
        if (videoView != null) {
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
        }
    }

    /**
     * The controller handles back first, for example to leave full screen. If it declines, its
     * view is removed from its parent and the controller is released, but only while that view is
     * attached.
     */
    public void mediaBackPressed() {
        if (!mediaController.handleBackPressed()) {
            View view = mediaController.getView();
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    mediaController.release();
                }
            }
        }
    }

    /**
     * Creates the shared VideoView and its controller only once; later calls do nothing. When
     * playback completes, the view is detached and the controller released, and videoRemoved stops
     * rotation from re-attaching the view.
     */
    private void initVideo() {
        if (videoView == null) {
            videoView = new VideoView(this);
            mediaController = new MediaController(this, false, false, videoView);
            mediaController.setCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayerControl mediaPlayer) {
                    videoRemoved = true;
                    removeVideoView();
                    mediaController.release();
                }
            });

            landscapeContainer = (ViewGroup) findView(android.R.id.content);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing paused lets configuration changes move the video again.
        paused = false;
        if (!initialized) {
            initialized = true;
            loadNotice();
            loadAppConfig();
        }
    }

    /**
     * Sets the pawBuy and openSkin flags from the response, then posts -1 on the "app_config" tag
     * so that subscribers can read the new values.
     */
    private void loadAppConfig() {
        TypeOnlyRequest request = new TypeOnlyRequest("Base", "appConfig");
        HttpService httpService = getSystem(HttpService.class);
        httpService.sendRequest(this, request, new BaseRequestCallback<SkinActions>() {
            @Override
            public void onResponse(SkinActions skinActions, final ResponseError error) {
                super.onResponse(skinActions, error);
                AppConfig.pawBuy = AppUtils.toBoolean(skinActions.paw_buy);
                AppConfig.openSkin = AppUtils.toBoolean(skinActions.open_skin);
                EventBus.getDefault().post(-1, "app_config");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.debug("MainActivity", "onPause: MainAct");
        // Marking paused before detaching stops onConfigurationChanged from re-attaching the view
        // while the activity is in the background; the controller is also forced back to portrait.
        paused = true;
        removeVideoView();
        mediaController.switchToPortrait();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so that EventBus stops delivering red dot events
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mediaController != null) {
            mediaController.onActivityDestroy();
        }
        Logger2.debug("MainActivity", "onDestroy: MainAct");
    }
}
