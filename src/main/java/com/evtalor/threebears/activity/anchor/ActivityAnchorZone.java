/*
 * Builds an anchor's zone page. onCreate reads the intent extras, sets up the header, asks
 * AnchorBiz for the anchor and registers for login events. When the anchor arrives, updateAnchor
 * fills the header and, the first time only, builds a pager whose four tab fragments are cached by
 * position and take their arguments from anchorId, anchor and skipType. Swipes and RadioGroup
 * checks keep each other in step, and updateTabState paints the selected tab. The subscribe button
 * calls AnchorBiz.follow and moves the shown count locally, and a login reloads the anchor.
 */
package com.evtalor.threebears.activity.anchor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.biz.AnchorBiz;
import com.evtalor.threebears.fragment.module.anchor.AnchorAlbumFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorIntroduceFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorMessageFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorRecommendFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorShopFragment;
import com.evtalor.threebears.fragment.module.anchor.AnchorVideoFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * An anchor's zone: a header with name, avatar, video and subscriber counts and the subscribe
 * button over a pager of four tabs (recommend, videos, albums, message board). The intro and the
 * shop slide in as fragments on top of the page.
 */
public class ActivityAnchorZone extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * At most one of isIntroduce and isShop is true. AnchorRecommendFragment sets them when it
     * opens the intro or the shop, and the overlay or onBackPressed clears them. While one is set,
     * Back closes that overlay instead of leaving the page.
     */
    public boolean isIntroduce = false;
    public boolean isShop = false;
    /**
     * Made in onCreate before the first load, and its follow state feeds updateFocusCount.
     */
    private AnchorBiz anchorBiz;
    private TextView describeNumView;
    private TextView playNumView;
    private LabelTextView anchorNameView;
    private ImageView focusButton;
    /**
     * Stays null until the first anchor arrives, and it stays set after that, so later reloads
     * keep the existing pager and fragments.
     */
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private ZonePagerAdapter pagerAdapter;
    /**
     * Keyed by tab position 0 to 3, so getItem builds each tab's fragment only once.
     */
    private HashMap<Integer, Fragment> fragmentCache;
    /**
     * anchorId is sent to Anchor/info and given to every tab, while anchorName and skipType may be
     * null.
     */
    private String anchorId, anchorName, skipType;
    /**
     * Null until the first successful load, so changeFocus does nothing before then.
     * updateFocusCount changes its order_num in place.
     */
    private Anchor anchor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_anchor_space);
        // Starters put "anchor_id"; "anchor_name" and "skipType" are optional.
        anchorId = getIntent().getStringExtra("anchor_id");
        anchorName = getIntent().getStringExtra("anchor_name");
        skipType = getIntent().getStringExtra("skipType");
        // The header views must exist before loadAnchor, because its callbacks write into them.
        initViews();

        anchorBiz = new AnchorBiz();
        loadAnchor();
        // The login handler reloads the anchor, so the subscription state matches the account.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        ((RadioButton) findViewById(R.id.anchor_main_page)).setText(getString(R.string.anchor_main_page));
        ((RadioButton) findViewById(R.id.anchor_video)).setText(getString(R.string.anchor_video));
        ((RadioButton) findViewById(R.id.play_list)).setText(getString(R.string.album));
        ((RadioButton) findViewById(R.id.anchor_msg)).setText(getString(R.string.user_message));
        focusButton = (ImageView) findViewById(R.id.focus);
        focusButton.setOnClickListener(this);
        anchorNameView = (LabelTextView) findViewById(R.id.anchor_name);
        describeNumView = (TextView) findViewById(R.id.anchor_describe_num);
        playNumView = (TextView) findViewById(R.id.anchor_play_num);
        // The name from the starter, if any, shows until Anchor/info answers.
        if (anchorName != null) {
            anchorNameView.setText(anchorName);
        }
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void loadAnchor() {
        // Both callbacks close the dialog, so it never outlives the request.
        AppUtils.showLoadingDialog(this);
        anchorBiz.loadAnchorInfo(anchorId, this, new AnchorBiz.AnchorInfoCallback() {
            @Override
            public void onSuccess(Anchor anchor) {
                AppUtils.dismissLoadingDialog();
                updateAnchor(anchor);
            }

            @Override
            public void onError(ResponseError responseError) {
                AppUtils.dismissLoadingDialog();
                // On failure the header keeps whatever the starter's name put there, and no pager
                // is built.
                showToast(responseError.message);
            }
        });
    }

    /**
     * A null anchor is ignored, and the previous header stays.
     */
    private void updateAnchor(Anchor anchor) {
        if (anchor != null) {
            this.anchor = anchor;
            anchorNameView.setText(anchor.name);
            // The line is the anchor_video_nums label, then the than_1 string, then
            // anchor.video_num.
            describeNumView.setText(String.valueOf(getString(R.string.anchor_video_nums)
                    + getString(R.string.than_1) + anchor.video_num));
            // The subscribe button is shown unless the logged-in user is this anchor.
            UserManager userManager = getSystem(UserManager.class);
            // Logged out, the button shows, so a tap can lead to login. Logged in, canSubscribe
            // decides.
            if (!userManager.isLoggedIn() || userManager.canSubscribe(anchor.id)) {
                focusButton.setVisibility(View.VISIBLE);
            } else {
                focusButton.setVisibility(View.GONE);
            }
            // Must come after this.anchor is set, because getItem reads it.
            initViewPager();
            CircularImage anchorPhoto = (CircularImage) findViewById(R.id.anchor_photo);
            getSystem(ImageLoader.class).displayImage(this, anchorPhoto, anchor.image, R.drawable.default_img,
                    R.drawable.default_img, R.drawable.default_img);
            // true means the count comes straight from the anchor data, with no ±1.
            updateFocusCount(true);
        }
    }

    /**
     * first=false means a toggle just happened, so order_num is moved by one locally. For
     * example, 12 subscribers becomes 13 after subscribing. Logged out, the anchor shows as not
     * subscribed.
     */
    private void updateFocusCount(boolean first) {
        // The button shows as subscribed only when AnchorBiz reports a follow and order_status is
        // "1". Both conditions are read fresh on every call.
        if (anchorBiz.isFollowed() && "1".equals(anchor.order_status)) {
            focusButton.setImageResource(R.drawable.ico_kj_yiguanzhu);
            if (!first) {
                anchor.order_num = AppUtils.addNumber(anchor.order_num, 1L);
            }
        } else {
            focusButton.setImageResource(R.drawable.ico_kj_jiaguznhu);
            if (!first) {
                anchor.order_num = AppUtils.subtractNumber(anchor.order_num, 1L);
            }
        }
        // The count line is rebuilt from order_num each time, so it always shows the latest local
        // value.
        playNumView.setText(String.valueOf(getString(R.string.anchor_order_nums)
                + getString(R.string.than_1) + anchor.order_num));
    }

    /**
     * Runs only on the first updateAnchor call, guarded by viewPager.
     */
    private void initViewPager() {
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.anchor_view_pager);
            fragmentCache = new HashMap<>();
            // fragmentCache is created before the adapter is set, because setAdapter can make the
            // pager call getItem.
            pagerAdapter = new ZonePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabGroup = (RadioGroup) findViewById(R.id.anchor_choose);
            RadioButton childAt0 = (RadioButton) tabGroup.getChildAt(0);
            // The first tab is checked before the RadioGroup listener is attached, so this initial
            // check does not call setCurrentItem.
            childAt0.setChecked(true);
            updateTabState(0);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The page position is used as a child index, so the buttons in anchor_choose
                    // must be in the same order as the pages.
                    RadioButton childAt = (RadioButton) tabGroup.getChildAt(position);
                    childAt.setChecked(true);
                    updateTabState(position);
                }
            });
            // A swipe checks the matching button, which calls back into this listener.
            // setCurrentItem is then given the page already shown.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The default case handles anchor_main_page, and any other id goes to page 0
                    // as well.
                    switch (checkedId) {
                        case R.id.anchor_video:
                            viewPager.setCurrentItem(1);
                            updateTabState(1);
                            break;
                        case R.id.play_list:
                            viewPager.setCurrentItem(2);
                            updateTabState(2);
                            break;
                        case R.id.anchor_msg:
                            viewPager.setCurrentItem(3);
                            updateTabState(3);
                            break;
                        default:
                            viewPager.setCurrentItem(0);
                            updateTabState(0);
                            break;
                    }
                }
            });
        }
    }

    private void updateTabState(int position) {
        // This loop runs over getCount, which is 4, so tabGroup needs at least four RadioButton
        // children in page order.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            RadioButton childAt = (RadioButton) tabGroup.getChildAt(i);
            if (i == position) {
                // The selected tab gets the main color and the bg_anchor_choose background. Every
                // other tab gets the default text color on white.
                childAt.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                childAt.setBackgroundDrawable(getSystem(ColorProvider.class).getDrawable(R.drawable.bg_anchor_choose));
            } else {
                childAt.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
                childAt.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.color_white));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.focus:
                changeFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Subscribing needs a login. UserManager switches order_status when the server agrees, and
     * the button and count follow it.
     */
    private void changeFocus() {
        // A tap before the first successful load is ignored.
        if (anchor == null) {
            return;
        }
        if (!getSystem(UserManager.class).isLoggedIn()) {
            // After a login, the loginCallBack event reloads the anchor, and the user can then tap
            // again.
            getSystem(LoginNavigator.class).startLogin(this);
            return;
        }
        AppUtils.showLoadingDialog(this);
        anchorBiz.follow(anchor, new AnchorBiz.FollowCallback() {
            @Override
            public void onFollowSuccess(String msg) {
                AppUtils.dismissLoadingDialog();
                // false means a toggle just succeeded, so the count moves by one. A subscribe
                // raises it by one, and any other state lowers it by one.
                updateFocusCount(false);
                showToast(msg);
            }

            @Override
            public void onFollowFailure(String msg) {
                // On failure the button and the count stay as they were.
                AppUtils.dismissLoadingDialog();
                showToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only events posted with the tag "loginCallBack" reach this method. The User it receives is
     * not read.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User us) {
        loadAnchor();
    }

    @Override
    public void onBackPressed() {
        // An open intro or shop is closed first, and Back goes no further.
        if (isIntroduce) {
            // The open fragment is removed with the fragment_out_from_y animation, and the flag is
            // then cleared.
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this,
                    AnchorIntroduceFragment.class, R.anim.fragment_out_from_y);
            isIntroduce = false;
        } else if (isShop) {
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this,
                    AnchorShopFragment.class, R.anim.fragment_out_from_y);
            isShop = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This is an inner class because getItem reads the activity's fields fragmentCache, anchorId,
     * anchor and skipType.
     */
    class ZonePagerAdapter extends EmptyPagerAdapter {
        public ZonePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments are read when the fragment is first created: every tab gets the anchor
            // id under "id", the recommend tab also the anchor (for its shop), and the video tab
            // the skipType it passes on to the player.
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("id", anchorId);
                switch (position) {
                    case 0:
                        bundle.putSerializable("anchor", anchor);
                        // The intro is null whenever the anchor is null.
                        bundle.putString("intro", anchor == null ? null : anchor.intro);
                        fragment = new AnchorRecommendFragment();
                        break;
                    case 1:
                        bundle.putString("skipType", skipType);
                        fragment = new AnchorVideoFragment();
                        break;
                    case 2:
                        fragment = new AnchorAlbumFragment();
                        break;
                    case 3:
                        fragment = new AnchorMessageFragment();
                        break;
                    // Positions outside 0 to 3 return null and are never cached.
                    default:
                        break;
                }
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    // The cached fragment is returned on every later call, together with the
                    // arguments it was first given.
                    fragmentCache.put(position, fragment);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count must match both the four RadioGroup buttons and the cases in getItem.
            return 4;
        }
    }
}
