/*
 * Runs the Mine tab. It binds its views with ButterKnife, registers on the EventBus, and swaps a
 * logged-in or logged-out header fragment into fl_header each time the login state may have
 * changed. Clicks go to two handlers: onClick opens pages that need no account and drives the
 * night switch, while onLoginClick first sends a logged-out user to login. The message icon's dot
 * mirrors the node_mine_message red dot and is refreshed on resume, when the tab is shown and when
 * a logged-in header is built. Night mode copies a skin asset on an io thread and applies it
 * through ColorProvider, holding the switch off until the skin has loaded.
 */
package com.evtalor.threebears.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evtalor.framework.Framework;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.skin.listener.SkinLoaderListener;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerTask;
import com.evtalor.threebears.activity.explorer.ActivityQRCode;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.message.ActivityMyMsg;
import com.evtalor.threebears.activity.user.download.ActivityNewMyCache;
import com.evtalor.threebears.activity.user.other.ActivityAccount;
import com.evtalor.threebears.activity.user.settings.ActivitySetup;
import com.evtalor.threebears.activity.user.userinfo.ActivityFavorites;
import com.evtalor.threebears.activity.user.userinfo.ActivityFeedback;
import com.evtalor.threebears.activity.user.userinfo.ActivityHistory;
import com.evtalor.threebears.fragment.module.main.FragmentMineLogin;
import com.evtalor.threebears.fragment.module.main.FragmentMineLogout;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.RedDotSystem;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.SkinFileUtils;
import com.evtalor.threebears.view.PointImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentTabMine extends BaseFragment {

    /**
     * Tag passed to Logger2 for the night-skin debug lines.
     */
    private String logTag = "FragmentTabMine";

    /**
     * Bound in onCreateView; ButterKnife sets these back to null on unbind, so code that runs
     * later must check them before use.
     */
    @BindView(R.id.switch_night)
    SwitchCompat mSwitchNight;
    /**
     * The scan and message icons are hidden while logged out; see refreshLoginState.
     */
    @BindView(R.id.iv_scan)
    PointImageView mIvScan;
    @BindView(R.id.iv_msg)
    PointImageView mIvMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment manager adds it to the container; kept
        // in the rootView field inherited from BaseFragment.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_mine, container, false);
        // The Unbinder is kept in the field below and released in onDestroyView().
        unbinder = ButterKnife.bind(this, rootView);

        // Paired with the unregister in onDestroyView(); the login and logout subscribers rebuild
        // the header, so they need the bound views.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化不同登陆状态的UI
        refreshLoginState();
        // setChecked fires change listeners but not the click handler, so restoring the switch
        // from ColorProvider here does not start a skin load.
        mSwitchNight.setChecked(getSystem(ColorProvider.class).isNightMode());
    }

    /**
     * Chooses the header fragment and icon visibility from UserManager's current state each time,
     * so it can run repeatedly; it runs on view creation and from both login events.
     */
    private void refreshLoginState() {
        Fragment fragment;
        if (!getSystem(UserManager.class).isLoggedIn()) {
            fragment = FragmentMineLogout.newInstance();
            mIvScan.setVisibility(View.GONE);
            mIvMsg.setVisibility(View.GONE);

        } else {
            fragment = FragmentMineLogin.newInstance();
            mIvScan.setVisibility(View.VISIBLE);
            mIvMsg.setVisibility(View.VISIBLE);
            refreshMessagePoint();
        }
        // replace drops the previous header fragment, so repeated calls never stack headers;
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once state
        // is saved, at the cost of losing the swap if that state is restored.
        getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .replace(R.id.fl_header, fragment).commitAllowingStateLoss();
    }

    /**
     * Copies the stored node_mine_message red dot onto the message icon; the same key is cleared
     * when the icon is tapped, so the dot stays off on later refreshes.
     */
    private void refreshMessagePoint() {
        RedDotSystem system = getSystem(RedDotSystem.class);
        boolean hasRedDot = system.hasRedDot("node_mine_message");
        mIvMsg.setShowPoint(hasRedDot);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mIvMsg is null until the views are bound, so the refresh is skipped then.
        if (!hidden && mIvMsg != null) {
            refreshMessagePoint();
        }
    }

    /**
     * Handles entries that work without an account; tv_game and switch_night record no statistics
     * event, the others do.
     */
    @OnClick({R.id.tv_setting, R.id.tv_help, R.id.tv_mall, R.id.tv_game, R.id.tv_download, R.id.tv_history, R.id.switch_night})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_help:
                //意见反馈
                ToastUtils.startActivity(getActivity(), ActivityFeedback.class);
                getSystem(StatisticsService.class).recordEvent("mine", "9", "");
                break;
            case R.id.tv_download:
                //我的缓存
                getSystem(StatisticsService.class).recordEvent("mine", "6", "");
                ToastUtils.startActivity(getActivity(), ActivityNewMyCache.class);
                break;
            case R.id.tv_history:
                //播放历史
                getSystem(StatisticsService.class).recordEvent("mine", "7", "");
                ToastUtils.startActivity(getActivity(), ActivityHistory.class);
                break;
            case R.id.tv_mall:
                // The mall opens in ActivityWebView with sharing off and earn_biscuit set; these
                // Bundle keys are what that activity is handed.
                String fxMall = "https://api.video.example/h5/fx_mall";
                Bundle bundle = new Bundle();
                PlayerConfig playerConfig = getSystem(PlayerConfig.class);
                bundle.putString("url", fxMall);
                bundle.putString("title", "WebView");
                bundle.putString("share_title", getString(R.string.flying_bear_mall));
                bundle.putBoolean("share_enable", false);
                bundle.putBoolean("earn_biscuit", true);
                getSystem(StatisticsService.class).recordEvent("mine", "11", "");
                ToastUtils.startActivity(getActivity(), ActivityWebView.class, bundle);
                break;
            case R.id.tv_game:
                //游戏大厅
                Bundle gameWebBundle = new Bundle();
                gameWebBundle.putString("url", "https://api.video.example/h5/fx_currency/gameCenter.html");
                gameWebBundle.putBoolean("share_enable", false);
                ToastUtils.startActivity(getActivity(), ActivityWebView.class, gameWebBundle);
                break;
            // The switch already shows its new state when the click arrives, since a
            // CompoundButton toggles itself before calling the click listener.
            case R.id.switch_night:
                toggleNightMode();
                break;
            case R.id.tv_setting:
                getSystem(StatisticsService.class).recordEvent("mine", "8", "");
                ToastUtils.startActivity(getActivity(), ActivitySetup.class);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping any of these views while logged out only starts the login flow; the target page
     * opens on a later tap, once UserManager reports a login.
     */
    @OnClick({R.id.tv_center, R.id.tv_collection, R.id.tv_password, R.id.iv_scan, R.id.iv_msg})
    public void onLoginClick(View view) {
        if (!getSystem(UserManager.class).isLoggedIn()) {
            getSystem(LoginNavigator.class).startLogin(getActivity());
        } else {
            switch (view.getId()) {
                case R.id.tv_center:
                    //任务中心
                    ToastUtils.startActivity(getContext(), ActivityExplorerTask.class);
                    break;
                case R.id.tv_collection:
                    //我的收藏
                    getSystem(StatisticsService.class).recordEvent("mine", "5", "");
                    ToastUtils.startActivity(getActivity(), ActivityFavorites.class);
                    break;
                case R.id.tv_password:
                    //账号与安全
                    ToastUtils.startActivity(getActivity(), ActivityAccount.class);
                    break;
                case R.id.iv_scan:
                    //扫码
                    getSystem(StatisticsService.class).recordEvent("mine", "18", "");
                    ToastUtils.startActivity(getContext(), ActivityQRCode.class);
                    break;
                case R.id.iv_msg:
                    // Hides the dot at once and clears the stored node, so onResume and
                    // onHiddenChanged do not show it again.
                    mIvMsg.setShowPoint(false);
                    getSystem(RedDotSystem.class).clearRedDot("node_mine_message");
                    getSystem(StatisticsService.class).recordEvent("mine", "1", "");
                    ToastUtils.startActivity(getContext(), ActivityMyMsg.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fires for events posted with tag loginCallBack; the User is not read, because
     * refreshLoginState asks UserManager directly.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        refreshLoginState();
    }

    /**
     * Same rebuild for the action_logout tag; the action string is ignored.
     */
    @Subscriber(tag = "action_logout")
    private void logout(String action) {
        refreshLoginState();
    }

    /**
     * Turning on: the switch is forced back off, the night skin is copied on an io thread, and
     * only a successful loadSkin turns it on again; a missing file or failed load leaves it off.
     * Turning off: the default skin is restored and change_skin is posted with true. The loading
     * dialog shown first is dismissed in these callbacks.
     */
    private void toggleNightMode() {
        // Read after the click, so true means the user asked for night mode.
        final boolean isChecked = mSwitchNight.isChecked();
        AppUtils.showLoading(getActivity());
        if (isChecked) {
            // Held off until the skin is loaded; toggle() in onSuccess turns it back on.
            mSwitchNight.setChecked(false);
        } else {
            getSystem(ColorProvider.class).restoreDefaultSkin(new SkinLoaderListener() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(true, "change_skin");
                    AppUtils.dismissLoading();
                }
            });
            // The default-skin path ends here; the rest of the method only loads the night skin.
            return;
        }
        Logger2.debug(logTag, "onClick: start");
        // A single empty item makes map run exactly once; its argument is ignored.
        io.reactivex.Observable.fromArray(new String[]{""})
            .map(new Function<String, File>() {
                @Override
                public File apply(String path) throws Exception {
                    Logger2.debug(logTag, "apply: " + Thread.currentThread());
                    String filesDir = SkinFileUtils.getFilesDirPath(Framework.appContext);
                    String destFileName = filesDir + File.separator + "skin_night.skin";
                    // Copies the bundled skin_night.skin into the files dir each time night mode
                    // is turned on; the main thread then checks that the file exists.
                    SkinFileUtils.copyAssetFile(Framework.appContext,
                        "skin_night.skin", destFileName);
                    return new File(destFileName);
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()) // 子线程加载
            .observeOn(AndroidSchedulers.mainThread()) // 主线程更新UI
            .subscribe(new Consumer<File>() {
                @Override
                public void accept(File file) throws Exception {
                    Logger2.debug(logTag, "accept: " + Thread.currentThread());
                    // A copy that left no file ends here: the dialog is dismissed and the switch
                    // stays off.
                    if (!file.exists()) {
                        showToast("请检查" + file.getAbsolutePath() + "是否存在");
                        AppUtils.dismissLoading();
                    } else {
                        final String path = file.getAbsolutePath();
                        Logger2.debug(logTag, "click night skin path=" + path);
                        getSystem(ColorProvider.class)
                                .loadSkin(path, new SkinLoaderListener() {
                                    @Override
                                    public void onSuccess() {
                                        AppUtils.dismissLoading();
                                        showToast("夜间模式加载成功");
                                        // The skin can finish loading after onDestroyView, when
                                        // the unbound field is null.
                                        if (mSwitchNight != null) {
                                            mSwitchNight.toggle();
                                        }
                                        EventBus.getDefault().post(true, "change_skin");
                                    }

                                    @Override
                                    public void onFailed() {
                                        AppUtils.dismissLoading();
                                        showToast("夜间模式加载失败");
                                        // Listeners on change_skin get false here and true on both
                                        // success paths.
                                        EventBus.getDefault().post(false, "change_skin");
                                    }

                        });
                    }
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when logged out; the icon is then hidden, so the dot is not seen.
        refreshMessagePoint();
    }

    /**
     * Set in onCreateView and used once in onDestroyView().
     */
    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why the skin callback checks mSwitchNight and
        // onHiddenChanged checks mIvMsg.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
