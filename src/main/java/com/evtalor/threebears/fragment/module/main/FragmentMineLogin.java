/*
 * Shows the signed-in user's profile panel and sends taps on it to the matching profile screens.
 * onCreateView inflates the layout and binds the annotated views through ButterKnife, and
 * onDestroyView releases them through the kept Unbinder. On every onResume, if UserManager reports
 * a login, it asks UserManager to refresh the user. Only a successful callback runs showUserInfo,
 * which reads UserManager's user field and fills the bound views. onViewClicked switches on the
 * tapped view's id to start an activity, in some cases with a Bundle of extras and a statistics
 * event recorded first.
 */
package com.evtalor.threebears.fragment.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyAttention;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyCookie;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyFans;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyLevel;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyPushPost;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyWolfSkin;
import com.evtalor.threebears.activity.user.userinfo.ActivityPersonalInformation;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserPendant;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

public class FragmentMineLogin extends BaseFragment {

    Unbinder unbinder;
    @BindView(R.id.ci_user)
    CircularImage mCiUser;
    @BindView(R.id.ll_lv)
    LinearLayout mLlLv;
    @BindView(R.id.ll_wolf)
    LinearLayout mLlWolf;
    @BindView(R.id.tv_charm)
    TextView mTvCharm;
    @BindView(R.id.ltv_name)
    LabelTextView mLtvName;
    @BindView(R.id.tv_id)
    TextView mTvId;
    @BindView(R.id.tv_lv)
    TextView mTvLv;
    @BindView(R.id.tv_wolf)
    TextView mTvWolf;
    @BindView(R.id.tv_cookie)
    TextView mTvCookie;
    @BindView(R.id.iv_sign)
    ImageView mIvSign;
    @BindView(R.id.tv_edit_info)
    TextView mTvEditInfo;
    @BindView(R.id.tv_focus)
    TextView mTvFocus;
    @BindView(R.id.tv_fans)
    TextView mTvFans;
    @BindView(R.id.tv_zone)
    TextView mTvZone;
    @BindView(R.id.tv_push)
    TextView mTvPush;

    /**
     * Log tag taken from the class, giving "FragmentMineLogin".
     */
    private String tag = FragmentMineLogin.class.getSimpleName();

    /**
     * Takes no arguments and sets no Bundle; everything the fragment shows comes from UserManager
     * when it resumes.
     */
    public static Fragment newInstance() {
        Fragment fragment = new FragmentMineLogin();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_mine_login, container, false);
        // Must come after inflation, since the view lookups search mRootView.
        unbinder = ButterKnife.bind(this, mRootView);
        DebugLog.log(tag, "onCreateView: ");
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log(tag, "onViewCreated: ");
    }


    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log(tag, "onResume:");
        // Refreshing on each resume makes the panel show updated data when the user returns from a
        // profile screen; when logged out, the refresh is skipped.
        UserManager userManager = getSystem(UserManager.class);
        if (userManager.isLoggedIn()) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // The message is ignored; on failure the views keep whatever they showed before.
        getSystem(UserManager.class).refreshUserInfo(new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    showUserInfo();
                }
            }
        });
    }

    private void showUserInfo() {
        User user = getSystem(UserManager.class).user;
        // The callback can return after the view is gone, so a null mLtvName is taken as the sign
        // that the views are not bound, and nothing is touched.
        if (user == null || mLtvName == null) {
            return;
        }
        // All three fields are needed; if any is null, the name label keeps its previous text,
        // badge and level.
        if (user.nickname != null && user.approve_title_icon != null && user.level != null) {
            mLtvName.setText(user.nickname);
            mLtvName.setLabelImg(user.approve_title_icon);
            mLtvName.setLevel(ToastUtils.getLevelResource(user.level));
            // A non-empty nickname_color wins; otherwise the default text colour from
            // ColorProvider is applied, so a colour left from an earlier user is not kept.
            if (!TextUtils.isEmpty(user.nickname_color)) {
                mLtvName.setTextColor(user.nickname_color);
            } else {
                mLtvName.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
            }
        }
        if (mCiUser !=null){
            mCiUser.setSkinUri(user.approve_icon);
        }
        if (mTvId != null && user.username != null) {
            // The username is passed as the format argument of the flying_bear_ID string resource.
            mTvId.setText(getString(R.string.flying_bear_ID, user.username));
        }
        // Concatenation turns the level into text, e.g. a level of 5 shows as "LV.5".
        mTvLv.setText("LV." + user.level);
        // Appending "" turns paw into a String whatever its type, e.g. 12 becomes "12".
        mTvWolf.setText(user.paw+"");
        mTvCharm.setText(user.charm);
        mTvCookie.setText(user.currency);
        if (user.image != null) {
            String image = user.image;
            // The avatar is loaded into the same view whose skin was set from approve_icon above,
            // with icon_user_default as the placeholder.
            getSystem(ImageLoader.class).display(getActivity(), mCiUser, image, R.drawable.icon_user_default);
        }
        // The sign icon's activated state follows AppUtils.isSigned(sign_status), so the drawable
        // can show a different look once the user has signed in.
        mIvSign.setActivated(AppUtils.isSigned(user.sign_status));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView; from here on the bound views must not be used.
        unbinder.unbind();
        DebugLog.log(tag, "onDestroyView: ");
    }

    @OnClick({R.id.ll_lv, R.id.ll_wolf, R.id.ll_cookie, R.id.ll_charm, R.id.ci_user, R.id.tv_edit_info, R.id.tv_focus, R.id.tv_fans, R.id.tv_zone, R.id.tv_push, R.id.iv_sign})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_lv:
                //LV
                ToastUtils.startActivity(getActivity(), ActivityMyLevel.class);
                break;
            case R.id.ll_wolf:
                //狼牙经验
                ToastUtils.startActivity(getActivity(), ActivityMyWolfSkin.class);
                break;
            case R.id.ll_cookie:
                //饭票
                ToastUtils.startActivity(getActivity(), ActivityMyCookie.class);
                break;
            case R.id.ll_charm:
                //魅力值
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.app.example/h5/charm/");
                bundle.putBoolean("share_enable", false);
                getSystem(StatisticsService.class).recordEvent("mine", "19", "");
                ToastUtils.startActivity(getActivity(), ActivityWebView.class, bundle);
                break;
            case R.id.ci_user:
                //编辑头像
                AppUtils.startActivity(getContext(), ActivityUserPendant.class);
                break;
            case R.id.tv_edit_info:
                //编辑资料
                getSystem(StatisticsService.class).recordEvent("mine", "20", "");
                ToastUtils.startActivity(getActivity(), ActivityPersonalInformation.class);
                break;
            case R.id.tv_focus:
                //关注
                getSystem(StatisticsService.class).recordEvent("mine", "16", "");
                ToastUtils.startActivity(getActivity(), ActivityMyAttention.class);
                break;
            case R.id.tv_fans:
                //粉丝
                ToastUtils.startActivity(getActivity(), ActivityMyFans.class);
                break;
            case R.id.tv_zone:
                //空间
                getSystem(StatisticsService.class).recordEvent("mine", "13", "");
                Bundle bundle2 = new Bundle();
                // Passes the current user's own id, so the user-space screen opens on this user's
                // profile.
                bundle2.putString("userId", getSystem(UserManager.class).user.getUserId());
                ToastUtils.startActivity(getActivity(), ActivityUserSpace.class, bundle2);
                break;
            case R.id.tv_push:
                //发圈
                AppUtils.startActivity(getContext(),ActivityMyPushPost.class);
                break;
            case R.id.iv_sign:
                //签到
                Bundle bundle3 = new Bundle();
                bundle3.putString("url", "http://api.app.example/h5/sign/");
                bundle3.putBoolean("share_enable", false);
                ToastUtils.startActivity(getActivity(), ActivityWebView.class, bundle3);
                break;
        }
    }

}
