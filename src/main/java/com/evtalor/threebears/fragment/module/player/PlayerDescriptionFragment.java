/*
 * Fills the panel under the player with a video's title and topic link, date and plays, intro,
 * like and comment counts, tags, uploader or anchor, follow button, lottery entry and ads, and
 * handles taps on them. bindData does all the filling. It runs from onViewCreated and again from
 * onCreateData when a new video arrives, so it resets views rather than adding to them. Short
 * videos use the uploader and follow state, while regular videos use the anchor and its
 * subscription state. Likes and follows change the shared video object and the views in request
 * callbacks, except the short-video follow, which flips its state before sending.
 */
package com.evtalor.threebears.fragment.module.player;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.activity.other.ActivityLabelListVideo;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.AdLogRequest;
import com.evtalor.threebears.model.request.FollowRequest;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.model.resp.VideoTag;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.FlowLayoutView;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.threebears.view.ViewFilter;
import com.evtalor.threebears.view.circular.CircularImage;

import org.simple.eventbus.EventBus;

public class PlayerDescriptionFragment extends BaseFragment {

    private static final String TAG = PlayerDescriptionFragment.class
            .getSimpleName();
    /**
     * Read from the key_video argument in onCreateView and replaced by onCreateData; the click
     * handlers and callbacks read and change this same object.
     */
    private Video video;
    @BindView(R.id.tv_order_num)
    TextView mTvOrderNum;
    @BindView(R.id.iv_player_anchor)
    CircularImage mIvPlayerAnchor;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_commit)
    TextView mTvCommit;
    @BindView(R.id.tv_like)
    TextView mTvLike;
    @BindView(R.id.tv_share)
    TextView mTvShare;
    @BindView(R.id.iv_arrow)
    ImageView mIvArrow;
    @BindView(R.id.tv_anchor_name)
    TextView mTvAnchorName;
    @BindView(R.id.tv_review)
    TextView mTvReview;
    @BindView(R.id.tv_lottery)
    TextView mTvLottery;
    @BindView(R.id.wrap_layout)
    FlowLayoutView mFlowLayoutView;
    @BindView(R.id.bt_order)
    Button mBtOrder;
    @BindView(R.id.ad_view)
    AdView mAdView;

    public static PlayerDescriptionFragment newInstance(Video video) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_video", video);
        PlayerDescriptionFragment playerDescriptionFragment = new PlayerDescriptionFragment();
        playerDescriptionFragment.setArguments(bundle);
        return playerDescriptionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_player_desc, container, false);
        video = (Video) getArguments().getSerializable("key_video");
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindData();
    }

    private void bindData() {
        // Returns early when the views are not bound yet; onViewCreated calls it again once they
        // are.
        if (video == null || mTvShare == null || mTvTitle == null || mTvDate == null)
            return;
        mTvShare.setVisibility(video.mIsShortVideo ? View.VISIBLE : View.GONE);
        if (video.topic != null) {
            // Fallback colour placed after '#' if reading main_color throws; otherwise the string
            // from getColorString is used with its first two characters removed.
            String color = "26a9e1";
            try {
                color = AppUtils.getColorString(R.color.main_color).substring(2);
            } catch (Exception e) {
            }
            // The topic title is wrapped in a font tag in that colour and the video title follows
            // it directly, so Html.fromHtml renders both as one text.
            String topic = String.format("<font color='#%s'>%s</font>%s", color, video.topic.title, video.title);
            mTvTitle.setText(Html.fromHtml(topic));
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", video.topic.id);
                    AppUtils.startActivity(getContext(), ActivityTopicInfo.class, bundle);
                }
            });
        } else {
            mTvTitle.setText(video.title);
            // Clearing the listener matters because bindData reruns for each new video, and a
            // video without a topic would otherwise keep the old topic's click target.
            mTvTitle.setOnClickListener(null);
        }
        // Joins the publish time and the play count, with full-width spaces between them.
        mTvDate.setText(video.publish_time + "　　　　" + video.play_num + "次播放");
        mTvContent.setText(video.intro);
        mTvCommit.setText(video.comment_num);
        mTvLike.setText(video.top_num);
        // The arrow shows only when there is an intro to expand, which matches the length check in
        // the ll_top_title click.
        mIvArrow.setVisibility(TextUtils.isEmpty(video.intro) ? View.GONE : View.VISIBLE);
        updateLikeState();
        updateTags();
        // Short videos show the uploader's fans count, coloured nickname, avatar and approval
        // icon. Regular videos show the anchor's name, image and order count only when anchor is
        // present.
        if (video.mIsShortVideo) {
            mTvOrderNum.setText(String.format(getString(R.string.play_fans_num), video.fans_num));
            mTvAnchorName.setText(video.nickname);
            AppUtils.setTextColor(mTvAnchorName, video.nickname_color);
            getSystem(ImageLoader.class).loadImage(this, mIvPlayerAnchor, video.user_avatar, R.drawable.icon_user_default);
            mIvPlayerAnchor.setSkinUri(video.approve_icon);
        } else if (video.anchor != null) {
            mTvAnchorName.setText(video.anchor.name);
            getSystem(ImageLoader.class).loadImage(this, mIvPlayerAnchor, video.anchor.image, R.drawable.icon_user_default);
            mTvOrderNum.setText(String.format(getResources().getString(R.string.play_order_num), video.anchor.order_num));
        }
        updateFollowButton();

        mTvReview.setVisibility(video.fx_comment == null ? View.GONE : View.VISIBLE);
        // 抽奖显示
        mTvLottery.setVisibility(null == video.lottery ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_title_label).setVisibility(null == video.lottery ? View.GONE : View.VISIBLE);
        // A logged-in user never sees the button on their own video, and it is also hidden when
        // the user id is empty; for logged-out users its visibility is left unchanged.
        if (getSystem(UserManager.class).isLoggedIn()) {
            final String userId = getSystem(UserManager.class).user.getUserId();
            if (TextUtils.isEmpty(userId)) {
                mBtOrder.setVisibility(View.GONE);
            } else {
                mBtOrder.setVisibility(userId.equals(video.uid) ? View.GONE : View.VISIBLE);
            }
        }
        mAdView.setAdData(video.ad);
        // 设置广告点击事件
        mAdView.setOnOverrideClickListener(new ViewFilter() {
            @Override
            public boolean accept(View v, int index) {
                // index selects from video.ad, the same list passed to setAdData above.
                RespAd ad = video.ad.get(index);
                AdLogRequest adRequest = new AdLogRequest();
                adRequest.ad_id = ad.getId();
                adRequest.cate_id = ad.getCate_id();
                adRequest.location = ad.getLocation();
                adRequest.position_id = "500";
                adRequest.type = "click";
                adRequest.anchor_id = video.anchor == null ? video.anchor_id : video.anchor.id;
                adRequest.other = video.id;
                ServiceLocator.getInstance().getService(HttpService.class).sendRequest(null, adRequest, null);
                return false;
            }
        });
    }

    private void updateTags() {
        // Old tag views are removed first so rebinding does not stack tags; a list that
        // AppUtils.isEmpty rejects leaves the layout empty.
        mFlowLayoutView.removeAllViews();
        if (AppUtils.isEmpty(video.video_tag))
            return;
        for (int i = 0; i < video.video_tag.size(); i++) {
            final VideoTag tag = video.video_tag.get(i);
            // Each tag gets its own label inflated with the inherited inflater; tapping it reports
            // a tags statistic with the tag and video ids, then opens that tag's video list.
            TextView view = (TextView) inflater.inflate(
                    R.layout.view_play_label, mFlowLayoutView, false);
            view.setText(tag.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSystem(StatisticsService.class).report("tags", tag.id, "0", video.id);
                    ActivityLabelListVideo.launch(getContext(), tag);
                }
            });
            mFlowLayoutView.addView(view);
        }
    }

    @Override
    public void onCreateData(Bundle extras) {
        super.onCreateData(extras);
        // Swaps in the video from extras and refills the whole panel through bindData.
        video = (Video) extras.getSerializable("key_video");
        bindData();
    }

    @OnClick
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.ll_top_title:// 简介展开收起
            {
                // A hidden intro opens only when it has text, so an empty intro stays GONE with
                // the arrow off; a shown intro always collapses and turns the arrow off.
                if (mTvContent.getVisibility() == View.GONE) {
                    if (mTvContent.getText().length() > 0) {
                        mTvContent.setVisibility(View.VISIBLE);
                        mIvArrow.setActivated(true);

                    }
                } else {
                    mTvContent.setVisibility(View.GONE);
                    mIvArrow.setActivated(false);
                }
                break;
            }
            case R.id.tv_commit: // 滚动到评论
            case R.id.tv_review:
                EventBus.getDefault().post("", "scroll_comment");
                break;
            case R.id.tv_like: // 点赞
            {
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    getSystem(LoginNavigator.class).toLogin(getActivity());
                    return;
                }
                // An already liked video returns here, so this button can add a like but never
                // remove one.
                if (AppUtils.isStatusOn(video.top_status)) {
                    return;
                }
                // Nothing changes on failure. On success the like status is flipped, the count is
                // passed through AppUtils.addNumber with 1, and the returned message is shown.
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String data) {
                        if (!success)
                            return;
                        video.top_status = AppUtils.toggleStatus(video.top_status);
                        updateLikeState();
                        video.top_num = AppUtils.addNumber(video.top_num, 1L);
                        mTvLike.setText(video.top_num);
                        showToast(data);
                    }
                };
                // Short videos and regular videos use different UserManager calls; the regular
                // call passes "1" with the id.
                if (video.mIsShortVideo) {
                    getSystem(UserManager.class).shortVideoInteract(video.id, callback);
                } else {
                    getSystem(UserManager.class).interactVideo(video.id, "1", callback);
                }
                break;
            }
            case R.id.tv_share: // 短视频分享
            {
                if (video.mIsShortVideo) {
                    share();
                }
                break;
            }
            // The hosting context must implement FlashFragmentHost, or the cast below throws
            // ClassCastException.
            case R.id.tv_lottery:// 进入抽奖界面
            {
                ((FlashFragmentHost) getContext()).showFlashFragment(FlashLotteryFragment.class);
                break;
            }
            case R.id.iv_player_anchor:
            case R.id.tv_anchor_name:// 点击头像进入用户或主播空间
            {
                // Short videos open the uploader's user space by uid. Regular videos open the
                // anchor zone marked as coming from the player, and a video with no anchor does
                // nothing.
                bundle = new Bundle();
                if (video.mIsShortVideo) {
                    bundle.putString("userId", video.uid);
                    ToastUtils.startActivity(getActivity(), ActivityUserSpace.class, bundle);
                } else if (video.anchor != null) {
                    bundle.putString("anchor_id", video.anchor.id);
                    bundle.putString("anchorFrom", "player");
                    ToastUtils.startActivity(getActivity(), ActivityAnchorZone.class, bundle);
                }
                break;
            }
            case R.id.bt_order: // 点击订阅或关注
            {
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    getSystem(LoginNavigator.class).toLogin(getActivity());
                    return;
                }
                ResultCallback followCallback;
                followCallback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String data) {
                        // On success the button is refreshed from the video state and a
                        // user_follow statistic is reported. On failure the short-video status
                        // flipped before sending is flipped back and the message is shown.
                        if (success) {
                            updateFollowButton();
                            getSystem(StatisticsService.class).report("user_follow", video.uid, "1", "1");
                        } else {
                            if (video.mIsShortVideo) {
                                video.follow_status = AppUtils.toggleStatus(video.follow_status);
                            }
                            showToast(data);
                        }
                    }
                };
                followCallback.enabled = true;
                // A short-video follow is sent only when the user is not already following. The
                // status is flipped before sending, so the request item carries the new value.
                if (video.mIsShortVideo) {
                    if (!AppUtils.isStatusOn(video.follow_status)) {
                        FollowRequest request = new FollowRequest("User", "follow");
                        request.follow = new FollowRequest.FollowItem[1];
                        FollowRequest.FollowItem item = request.new FollowItem();
                        item.id = video.uid;
                        item.status = video.follow_status = AppUtils.toggleStatus(video.follow_status);
                        request.follow[0] = item;
                        getSystem(HttpService.class).sendRequest(getActivity(), request,
                                followCallback);
                    }
                } else {
                    // A regular video hands its anchor to UserManager to toggle the subscription;
                    // this is skipped when AppUtils.isEmpty rejects the anchor.
                    if (!AppUtils.isEmpty(video.anchor)) {
                        getSystem(UserManager.class).toggleAnchorOrderInActivity(followCallback,
                                video.anchor);
                    }
                }
                break;
            }
        }

    }

    private void updateLikeState() {
        mTvLike.setActivated(AppUtils.isActive(video.top_status));
    }

    /**
     * The label and the enabled state follow the same flag, so once following or subscribed the
     * button is disabled and cannot undo it. A regular video with no anchor leaves the button
     * unchanged.
     */
    private void updateFollowButton() {
        if (video.mIsShortVideo) {
            if (AppUtils.isStatusOn(video.follow_status)) {
                mBtOrder.setText(R.string.play_follow);
            } else {
                mBtOrder.setText(R.string.play_add_follow);
            }
            mBtOrder.setEnabled(!AppUtils.isStatusOn(video.follow_status));
        } else if (video.anchor != null) {
            if (AppUtils.isStatusOn(video.anchor.order_status)) {
                mBtOrder.setText(R.string.play_order);
            } else {
                mBtOrder.setText(R.string.play_add_order);
            }
            mBtOrder.setEnabled(!AppUtils.isStatusOn(video.anchor.order_status));
        }
    }

    /**
     * Shares the title, page address and cover image through LoginNavigator. After a share, short
     * videos also report a video_share statistic with the share type, and every share then calls
     * shareShortVideo and shows its message.
     */
    public void share() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = video.title;
        shareInfo.url = shareUrl();
        shareInfo.content = getString(R.string.share_content);
        shareInfo.imageUrl = video.image;

        getSystem(LoginNavigator.class).share(getActivity(),
                shareInfo, new ShareDialog.OnShareListener() {

                    @Override
                    public void onShare(int share_type) {
                        super.onShare(share_type);
                        if (video.mIsShortVideo) {
                            ServiceLocator.getInstance().getService(StatisticsService.class).report("video_share", "" + video.id, "" + share_type, "2");
                        }
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(boolean success, String msg) {
                                showToast(msg);
                            }
                        };
                        getSystem(UserManager.class).shareShortVideo(
                                video.id, callback);
                    }

                });
    }

    /**
     * Puts the id into the short-video page as svid or into the regular video page as vid,
     * depending on mIsShortVideo.
     */
    private String shareUrl() {
        return video.mIsShortVideo ? String.format(
                "https://api.videosite.example/h5/v/sv.html?svid=%s", video.id)
                : String.format(
                "https://api.videosite.example/h5/v/v3.html?vid=%s",
                video.id);
    }
}
