/*
 * Shows a user's profile page. onCreate takes the user id from the intent, or from the logged-in
 * user's info when none is passed, and asks the presenter to load that user. The presenter calls
 * updateUser, which fills the header and builds the tab pager; the pager waits until a User is
 * known because the page count and the fourth tab depend on whether the user is an anchor. The tab
 * RadioGroup and the ViewPager keep each other in sync through listeners, and updateTabState
 * restyles the buttons. Tapping the follow or fans count slides a list fragment over the page, and
 * isFollowShow/isFansShow let the back button close it first.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.system.ActivityProvider;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.contract.UserSpaceView;
import com.evtalor.threebears.fragment.module.user.UserMessageFragment;
import com.evtalor.threebears.fragment.module.user.UserPlayListFragment;
import com.evtalor.threebears.fragment.module.user.UserPostFragment;
import com.evtalor.threebears.fragment.module.user.UserSpaceFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.presenter.UserSpacePresenter;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.framework.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityUserSpace extends BaseFragmentActivity implements View.OnClickListener, UserSpaceView {
    /**
     * Which relation list is on screen. switchFragment sets one flag and clears the other, and
     * onBackPressed reads and clears them.
     */
    public boolean isFansShow = false;
    public boolean isFollowShow = false;
    /**
     * Set from the presenter in updateUser and passed to every tab and list fragment in its
     * arguments bundle.
     */
    public boolean isMySelf = false;
    private UserSpacePresenter presenter;
    private TextView describeNumView;
    private TextView playNumView;
    private LabelTextView anchorNameView;
    private ViewPager viewPager;
    /**
     * Indexed in pager position order 0..3; getCount reads its length and getPageTitle reads its
     * entries.
     */
    private String[] tabTitles = new String[4];
    /**
     * The last tab chosen through the RadioGroup. It lets the anchor-zone button re-check the tab
     * that was showing after it launches another activity.
     */
    private int currentTab = 0;
    /**
     * Keyed by pager position, so getItem creates each tab fragment only once.
     */
    private HashMap<Integer, Fragment> fragmentCache;
    private RadioGroup tabGroup;
    private UserSpacePagerAdapter pagerAdapter;
    private String userId, skipType;
    private ImageView focusButton;
    /**
     * Stays null until updateUser receives a non-null User. isAnchor, the follow click, getItem
     * and switchFragment all read it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_anchor_space);
        // initData must run before the presenter calls because it fills the userId and skipType
        // they receive.
        initData();
        initViews();

        presenter = new UserSpacePresenter(this, this);
        presenter.handleSkipType(skipType, userId);
        presenter.loadUser(userId);
        // Registered here and unregistered in onDestroy, so the loginCallBack subscriber fires
        // only while this activity exists.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        userId = getIntent().getStringExtra("userId");
        // With no userId extra, the page falls back to the logged-in user; fetchUserId may finish
        // the activity if that id can't be read.
        if (TextUtils.isEmpty(userId)) {
            fetchUserId();
        }
        skipType = getIntent().getStringExtra("skipType");
        tabTitles[0] = getString(R.string.anchor_main_page);
        tabTitles[1] = getString(R.string.match_video_num);
        tabTitles[2] = getString(R.string.user_play_list);
        tabTitles[3] = getString(R.string.user_message);
    }

    private void fetchUserId() {
        LoginNavigator loginNavigator = getSystem(LoginNavigator.class);
        JSONObject userInfo = loginNavigator.getUserInfo((Context) this);
        // With no stored user info, userId stays empty and no toast is shown.
        if (userInfo != null) {
            try {
                String userId = userInfo.getString("id");
                if (!TextUtils.isEmpty(userId)) {
                    this.userId = userId;
                } else {
                    // An empty "id" ends the activity with a jump-failed toast. A missing "id"
                    // throws JSONException and takes the same path below.
                    showToast(getString(R.string.inner_jump_failed));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.inner_jump_failed));
                finish();
            }
        }
    }

    private void initViews() {
        bindViews();
    }

    /**
     * Relabels three radio buttons, shows the like counter, hides second_layout and wires the
     * click handlers. The count views keep their placeholder texts until updateUser replaces them.
     */
    private void bindViews() {
        ((RadioButton) findViewById(R.id.anchor_video)).setText("发帖");
        ((RadioButton) findViewById(R.id.play_list)).setText("回帖");
        ((RadioButton) findViewById(R.id.anchor_msg)).setText("播单");
        findViewById(R.id.line_zan).setVisibility(View.VISIBLE);
        findViewById(R.id.anchor_zan_num).setVisibility(View.VISIBLE);
        findViewById(R.id.second_layout).setVisibility(View.GONE);
        focusButton = (ImageView) findViewById(R.id.focus);
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies this page's userId into the loaded User before handing it to the
                // presenter, so the follow change targets the user shown here.
                user.setUserId(userId);
                presenter.changeFocus(user);
            }
        });
        anchorNameView = (LabelTextView) findViewById(R.id.anchor_name);
        describeNumView = (TextView) findViewById(R.id.anchor_describe_num);
        playNumView = (TextView) findViewById(R.id.anchor_play_num);
        describeNumView.setText(getString(R.string.user_no_focus));
        playNumView.setText(getString(R.string.user_no_fans));

        // Both count views go through onClick, which opens the follow or fans list.
        describeNumView.setOnClickListener(this);
        playNumView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initViewPager() {
        // The pager is built only on the first call. updateUser runs again on every reload, such
        // as after login, and later calls keep the existing adapter and listeners.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.anchor_view_pager);
            fragmentCache = new HashMap<>();
            pagerAdapter = new UserSpacePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabGroup = (RadioGroup) findViewById(R.id.anchor_choose);
            assert tabGroup != null;
            // The first button starts checked and styled as selected, to match pager position 0.
            RadioButton childAt0 = (RadioButton) tabGroup.getChildAt(0);
            childAt0.setChecked(true);
            childAt0.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            childAt0.setBackgroundDrawable(getSystem(ColorProvider.class).getDrawable(R.drawable.bg_anchor_choose));

            // Child 3 is the fourth button. For anchors it gets the check_anchor background with
            // transparent text; for others it gets 15 dp side margins.
            RadioButton childAt = (RadioButton) tabGroup.getChildAt(3);
            if (isAnchor()) {
                childAt.setTextColor(getResources().getColor(R.color.color_transparency));
                childAt.setBackgroundResource(R.drawable.check_anchor);
            } else {
                RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) childAt.getLayoutParams();
                int pad = ToastUtils.dpToPx(15.0F);
                params.setMargins(pad, 0, pad, 0);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // For anchors getCount is 3, so the fourth button is never driven from the
                    // pager; only non-anchors check and restyle it here.
                    if (position == 3) {
                        if (!isAnchor()) {
                            RadioButton childAt = (RadioButton) tabGroup.getChildAt(position);
                            childAt.setChecked(true);
                            updateTabState(position);
                        }
                    } else {
                        // Checking the button also fires the RadioGroup listener below. That
                        // listener records currentTab and points the pager at the page already
                        // shown.
                        RadioButton childAt = (RadioButton) tabGroup.getChildAt(position);
                        childAt.setChecked(true);
                        updateTabState(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                        // Each known button id maps to one pager position,
                                                        // and that position is recorded in currentTab.
                                                        switch (checkedId) {
                                                            case R.id.anchor_main_page:
                                                                currentTab = 0;
                                                                viewPager.setCurrentItem(0);
                                                                updateTabState(0);
                                                                break;
                                                            case R.id.anchor_video:
                                                                currentTab = 1;
                                                                viewPager.setCurrentItem(1);
                                                                updateTabState(1);
                                                                break;
                                                            case R.id.play_list:
                                                                currentTab = 2;
                                                                viewPager.setCurrentItem(2);
                                                                updateTabState(2);
                                                                break;
                                                            case R.id.anchor_msg:
                                                                // Anchors have no fourth page. The button opens
                                                                // ActivityAnchorZone with anchor_id, then re-checks
                                                                // the button at currentTab; for example, from tab 1,
                                                                // button 1 is checked and restyled again.
                                                                if (isAnchor()) {
                                                                    Bundle mBundle = new Bundle();
                                                                    mBundle.putString("anchor_id", user.anchor_id);
                                                                    ToastUtils.startActivity(ActivityUserSpace.this, ActivityAnchorZone.class, mBundle);
                                                                    RadioButton childAt1 = (RadioButton) tabGroup.getChildAt(currentTab);
                                                                    childAt1.setChecked(true);
                                                                    updateTabState(currentTab);
                                                                } else {
                                                                    // Non-anchors get the fourth page. currentTab is
                                                                    // left as it was in this branch.
                                                                    viewPager.setCurrentItem(3);
                                                                    updateTabState(3);
                                                                }
                                                                break;
                                                            default:
                                                                // Any other id falls back to page 0.
                                                                updateTabState(0);
                                                                viewPager.setCurrentItem(0);
                                                                break;
                                                        }
                                                    }
                                                }
            );

        }

    }

    @Override
    public void jumpActivity() {
        ToastUtils.startActivity(this, ActivityLogin.class);
    }

    @Override
    public void updateUser(User user, boolean isMySelf) {
        // A null user is ignored, and the page keeps what it showed before.
        if (user != null) {
            this.user = user;
            this.isMySelf = isMySelf;
            // The follow button is made visible only for other users and is never hidden again
            // here.
            if (!isMySelf) focusButton.setVisibility(View.VISIBLE);
            TextView anchor_zan_num = (TextView) findViewById(R.id.anchor_zan_num);
            anchorNameView.setText(user.nickname);
            // The like text is set inside a try, so a failure there doesn't stop the rest of the
            // header from filling.
            try {
                anchor_zan_num.setText("获赞 : " + user.like_num);
            } catch (Exception e) {
                e.printStackTrace();
            }

            anchorNameView.setLabelImg(user.approve_title_icon);
            // level goes through Integer.parseInt, so a non-numeric level throws
            // NumberFormatException out of updateUser.
            anchorNameView.setLevel(Integer.parseInt(user.level));
            anchorNameView.setTextColor(user.nickname_color);
            describeNumView.setText(String.valueOf(getString(R.string.user_focus_num) + user.follow_num));
            playNumView.setText(String.valueOf(getString(R.string.user_fans_num) + user.fans_num));
            // Called here rather than in onCreate because isAnchor and getCount need the loaded
            // user.
            initViewPager();
            CircularImage anchor_UserPhoto = (CircularImage) findViewById(R.id.anchor_photo);
            anchor_UserPhoto.setSkinUri(user.approve_icon);
            ImageView anchor_bg = (ImageView) findViewById(R.id.anchor_bg);
            getSystem(ImageLoader.class).displayImage(this, anchor_UserPhoto, user.image, R.drawable.default_img,
                    R.drawable.default_img, R.drawable.default_img);
            getSystem(ImageLoader.class).displayImage(this, anchor_bg, user.background, R.drawable.user_space_bg,
                    R.drawable.user_space_bg, R.drawable.user_space_bg);
            // Passing true draws the follow icon and the fans label without changing the count.
            updateFocusState(true);
        }
    }

    @Override
    public void updateFocusState(boolean isRefresh) {
        // follow_status "1" means followed. Any other value, including null, shows the
        // follow-prompt icon.
        updateFocusCount("1".equals(user.follow_status), isRefresh);
    }

    /**
     * When first is false, the fans count moves with the new state. For example, after a follow,
     * fans_num 10 goes through AppUtils.addNumber with 1 and the label shows the result; an
     * unfollow uses subtractNumber instead.
     */
    private void updateFocusCount(boolean bool, boolean first) {
        if (bool) {
            focusButton.setImageResource(R.drawable.ico_kj_yiguanzhu);
            if (!first) {
                user.fans_num = AppUtils.addNumber(user.fans_num, 1L);
            }
        } else {
            focusButton.setImageResource(R.drawable.ico_kj_jiaguznhu);
            if (!first) {
                user.fans_num = AppUtils.subtractNumber(user.fans_num, 1L);
            }
        }
        playNumView.setText(String.valueOf(getString(R.string.user_fans_num) + user.fans_num));
    }

    @Override
    public void showViewDialog() {
        AppUtils.showLoadingDialog(this);
    }

    @Override
    public void dimissViewDialog() {
        AppUtils.dismissLoadingDialog();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The follow count asks the presenter for relation list 1 and swaps in FollowFragment
            // in place of FansFragment; the fans count does the reverse with list 2. Errors from
            // the swap are only logged.
            case R.id.back:
                onBackPressed();
                break;
            case R.id.anchor_describe_num:
                //关注和粉丝列表
                presenter.loadRelationList(1, userId);
                try {
                    switchFragment(1,
                            com.evtalor.threebears.fragment.module.user.FansFragment.class,
                            com.evtalor.threebears.fragment.module.user.FollowFragment.class);
                } catch (Exception e1) {
                    Logger.log("ActivityUserSpace", "e1=" + e1);
                }
                break;
            case R.id.anchor_play_num:
                presenter.loadRelationList(2, userId);
                try {
                    switchFragment(2,
                            com.evtalor.threebears.fragment.module.user.FollowFragment.class,
                            com.evtalor.threebears.fragment.module.user.FansFragment.class);

                } catch (Exception e2) {
                    Logger.log("ActivityUserSpace", "e2=" + e2);
                }
                break;
            default:
                break;
        }
    }

    private void switchFragment(int i, final Class<? extends Fragment> hideFragment,
                                Class<? extends Fragment> showFragment) {

        // Type 1 marks the follow list as shown and type 2 the fans list. Other values leave both
        // flags unchanged.
        if (i == 1) {
            isFollowShow = true;
            isFansShow = false;
        } else if (i == 2) {
            isFansShow = true;
            isFollowShow = false;
        }

        // Uses the same id, isMySelf and isBlock arguments the tab fragments get, so it reads
        // user.is_block and needs a loaded user.
        Bundle bundle = new Bundle();
        bundle.putString("id", userId);
        bundle.putBoolean("isMySelf", isMySelf);
        bundle.putBoolean("isBlock", "1".equals(user.is_block));
        // The other list is removed before the requested one is added into
        // user_container_description, so at most one of the two sits in the container after this
        // call.
        getSystem(FragmentManagerHelper.class).removeFragment((Context) this, hideFragment,
                R.anim.fragment_out_from_y);
        getSystem(FragmentManagerHelper.class).addFragment(this,
                R.id.user_container_description, showFragment, false,
                bundle, R.anim.fragment_in_from_y);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any event posted with this tag reloads the same userId, so the follow state reflects the new
     * login.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User us) {
        presenter.loadUser(userId);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open fans or follow list first; the activity itself goes back only when
        // neither is open.
        if (isFansShow) {//粉丝列表显示
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this,
                    com.evtalor.threebears.fragment.module.user.FansFragment.class, R.anim.fragment_out_from_y);
            isFansShow = false;
        } else if (isFollowShow) {
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this,
                    com.evtalor.threebears.fragment.module.user.FollowFragment.class, R.anim.fragment_out_from_y);
            isFollowShow = false;
        } else {
            // Collects the live activities whose simple class name matches this one. When more
            // than three are found, all but the last in the provider's order are finished; for
            // example, with 5 found, indexes 0 to 3 are finished and index 4 stays.
            List<Activity> livingActivities = getSystem(ActivityProvider.class).getActivities();
            List<Activity> find = new ArrayList<>();
            for (Activity item : livingActivities) {
                if (item.getClass().getSimpleName().equals(this.getClass().getSimpleName())) {
                    find.add(item);
                }
            }
            if (find.size() > 3) {
                for (int i = 0; i < find.size(); i++) {
                    if (i != find.size() - 1) {
                        getSystem(ActivityProvider.class).finishActivity(find.get(i));
                    }
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Restyles buttons 0 to getCount()-1: the selected one gets the main colour and selection
     * background, the rest get default text on white. For anchors getCount is 3, so button 3 keeps
     * its check_anchor look.
     */
    private void updateTabState(int position) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            if (i == position) {
                RadioButton childAt = (RadioButton) tabGroup.getChildAt(i);
                childAt.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                childAt.setBackgroundDrawable(getSystem(ColorProvider.class).getDrawable(R.drawable.bg_anchor_choose));
            } else {
                RadioButton childAt = (RadioButton) tabGroup.getChildAt(i);
                childAt.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                childAt.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.color_white));
            }
        }
    }

    public boolean isAnchor() {
        // An anchor is a loaded user whose anchor_id isn't "0"; a null anchor_id also counts as an
        // anchor.
        return user != null && !"0".equals(user.anchor_id);
    }

    /**
     * Serves the tab pages from fragmentCache and creates each one on first request with the
     * shared arguments bundle.
     */
    class UserSpacePagerAdapter extends EmptyPagerAdapter {
        public UserSpacePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBlock", "1".equals(user.is_block));
                bundle.putString("id", userId);
                bundle.putBoolean("isMySelf", isMySelf);
                // Positions map to UserSpaceFragment, UserPostFragment, UserMessageFragment and
                // UserPlayListFragment in order. Any position outside 0..3 returns null.
                switch (position) {
                    case 0:
                        fragment = new UserSpaceFragment();
                        fragment.setArguments(bundle);
                        fragmentCache.put(0, fragment);
                        break;
                    case 1:
                        fragment = new UserPostFragment();
                        fragment.setArguments(bundle);
                        fragmentCache.put(1, fragment);
                        break;
                    case 2:
                        fragment = new UserMessageFragment();
                        fragment.setArguments(bundle);
                        fragmentCache.put(2, fragment);
                        break;
                    case 3:
                        fragment = new UserPlayListFragment();
                        fragment.setArguments(bundle);
                        fragmentCache.put(3, fragment);
                        break;
                    default:
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Anchors get 3 pages (4 titles minus 1) and everyone else gets 4.
            return isAnchor() ? tabTitles.length - 1 : tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
