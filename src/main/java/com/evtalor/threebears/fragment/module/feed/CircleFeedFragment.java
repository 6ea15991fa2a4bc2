/*
 * Shows a paged feed of SocialGround items for one circle or topic, chosen by the "id", "type" and
 * "isTopic" arguments. onCreateView reads those arguments, builds the views and adapter, then
 * makes the first load. After that, the refreshLayout pull-to-refresh and load-more callbacks call
 * loadData, whose response replaces or extends the adapter's list. The adapter borrows the video
 * view, media controller and floating action button from the host activity. Share and like actions
 * on an item send requests and then update that item's counters in the model and in its row view.
 * EventBus registration starts in onCreateView and ends in onDestroy, and in between a
 * "loginCallBack" event reloads page 1.
 */
package com.evtalor.threebears.fragment.module.feed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityCircle;
import com.evtalor.threebears.activity.explorer.ActivityExplorerHotAnser;
import com.evtalor.threebears.activity.explorer.ActivityTopicInfo;
import com.evtalor.threebears.adapter.SocialGroundAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.GameStatusListRequest;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.threebears.view.SwipRecycle;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CircleFeedFragment extends BaseFragment {
    /**
     * Holds the paging state, current page and page size, that every feed request copies.
     */
    private SwipRecycle refreshLayout;
    private SocialGroundAdapter adapter;
    /**
     * targetId and type come from the arguments and go into every feed request; targetId is also
     * handed to the adapter as the red packet source id.
     */
    private String targetId;
    private String type;
    /**
     * Shown while the adapter has items and hidden when it reports empty.
     */
    private View parentView;
    /**
     * Selects the "topicDynamic" request instead of "circleDynamic".
     */
    private boolean isTopic = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registration is paired with unregister in onDestroy, so the login subscriber can fire at
        // any point in between.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_cheese_list, container, false);
        // The fragment must be created with an arguments bundle; getArguments() is null otherwise
        // and these reads throw. Missing keys leave targetId and type null.
        targetId = getArguments().getString("id");
        type = getArguments().getString("type");
        isTopic = getArguments().getBoolean("isTopic", false);
        // Views and adapter have to exist before the first load, since loadData reads paging from
        // refreshLayout and its callbacks use the adapter.
        initViews();
        // The first load passes refresh true, so the response replaces whatever the adapter holds.
        loadData(true);
        return rootView;
    }

    /**
     * Puts a new item at the top of the list without a network request; it does nothing if called
     * before initViews has built the adapter.
     */
    public void updateGround(SocialGround socialGround) {
        if (adapter != null) {
            adapter.prependGround(socialGround);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the fragment is hidden, the adapter's attached video is detached; any exception is
        // printed and swallowed so the visibility change still completes.
        if (!visible && adapter != null) {
            try {
                adapter.detachVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reload() {
        // Page goes back to 1 before the refresh because loadData sends whatever page refreshLayout
        // currently holds.
        refreshLayout.setPage(1);
        loadData(true);
    }

    /**
     * Builds one feed request and sends it; refresh true replaces the adapter data and false
     * appends to it. The page and page size are read from refreshLayout at call time and sent as
     * strings, so page 2 with size 20 goes out as "2" and "20".
     */
    private void loadData(final boolean refresh) {
        VideoListRequest request = null;
        if (isTopic) {
            request = new VideoListRequest("Find",
                    "topicDynamic");
        } else {
            request = new VideoListRequest("Find",
                    "circleDynamic");
        }
        request.setMode(0);
        request.id = targetId;
        request.type = type;
        request.page = "" + refreshLayout.getPage();
        request.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).send(getActivity(), request,
                new BaseRequestCallback<List<SocialGround>>() {

                    @Override
                    public void onSuccess(List<SocialGround> socialGrounds,
                                          ResponseError error) {
                        super.onSuccess(socialGrounds, error);
                        // A response that arrives with no adapter is dropped, and stopRefresh is
                        // skipped with it.
                        if (adapter != null) {
                            if (refresh) {
                                adapter.setData(socialGrounds);
                            } else {
                                adapter.appendData(socialGrounds);
                            }
                            refreshLayout.stopRefresh();
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        refreshLayout.stopRefresh();
                        // On failure the existing items stay, but the adapter still receives an
                        // appendData call with an empty list.
                        adapter.appendData(new ArrayList<SocialGround>());

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Turns off the swipe spinner in addition to the stopRefresh calls in the
                        // success and error paths.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
    private void initViews() {
        refreshLayout= (SwipRecycle) rootView.findViewById(R.id.swipe_refresh_widget);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        parentView = rootView.findViewById(R.id.parent_view);
        // Pull-down reloads through loadData(true); reaching the end appends through
        // loadData(false).
        refreshLayout.setOnAutoListenner(new SwipRecycle.OnAutoListener() {
            @Override
            public void onRefresh(SwipeRefreshLayout mSwipeRefreshLayout) {
                loadData(true);
            }

            @Override
            public void onLoadMore(SwipeRefreshLayout mSwipeRefreshLayout) {
                loadData(false);
            }
        });

        // The host must be ActivityCircle or ActivityTopicInfo; any other activity fails the cast
        // in the else branch. The first argument of setRedPacketSource records which of the two it
        // is.
        if (getActivity() instanceof ActivityCircle) {
            ActivityCircle activity = ((ActivityCircle) getActivity());
            adapter = new SocialGroundAdapter(activity, recyclerView, activity.mVideoView, activity.mMediaPlayerController);
            adapter.setRedPacketSource(true,targetId);
        } else {
            ActivityTopicInfo activity = ((ActivityTopicInfo) getActivity());
            adapter = new SocialGroundAdapter(activity, recyclerView, activity.mVideoView, activity.mMediaPlayerController);
            adapter.setRedPacketSource(false,targetId);
        }
        // Keeps parentView's visibility in step with whether the adapter's list is empty.
        adapter.setEmptyCallback(new SocialGroundAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged(boolean empty) {

                if (!empty) {
                    parentView.setVisibility(View.VISIBLE);
                }else {
                    parentView.setVisibility(View.GONE);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        if(getActivity() instanceof ActivityCircle) {
            // The floating action button comes from the same host activity as the video view.
            adapter.setFab(((ActivityCircle) getActivity()).mFloatingActionButton);
        }else {
            adapter.setFab(((ActivityTopicInfo) getActivity()).mFloatingActionButton);
        }

        adapter.setActionListener(new SocialGroundAdapter.OnItemActionListener() {
            @Override
            public void onItemShare(final View view, final SocialGround ground, int position) {
                ShareInfo shareInfo = new ShareInfo();
                // type "35" is a short video, "43" a red packet, anything else a topic message
                if ("35".equals(ground.type)) {
                    // When topic_title is empty, the title is built from string resources around
                    // the poster's nickname; otherwise topic_title is used as is.
                    shareInfo.title = (TextUtils.isEmpty(ground.topic_title) ? getString(R.string.To_share_the) + ground.nickname + getString(R.string.A_small_video) : ground.topic_title);
                    shareInfo.url = String.format("https://api.video.example/h5/v/sv.html?svid=%s", ground.join_id);
                    shareInfo.content = ground.content;
                    // Both this branch and the red packet branch read join_info, so items of these
                    // two types are expected to carry it.
                    shareInfo.imageUrl = ground.join_info.image;
                } else if("43".equals(ground.type)){
                    shareInfo.title = (ground.nickname +getString(R.string.in_app) +
                            getString(R.string.app_name) +getString(R.string.send_a_red_bag) );
                    shareInfo.url="http://api.video.example/h5/hongbao/index.html?id="+ground.join_id;
                    shareInfo.content = getString(R.string.join_in_app);
                    shareInfo.imageUrl = ground.join_info.image;
                }else {
                    shareInfo.title = (TextUtils.isEmpty(ground.topic_title) ? getString(R.string.To_share_the) + ground.nickname + getString(R.string.The_dynamics_of_the) : ground.topic_title);
                    shareInfo.url = String.format("http://api.video.example/h5/topic/topic.html?tid=%s", ground.id);
                    shareInfo.content = ground.content;
                    shareInfo.imageUrl = ground.cate_image;
                }


                getSystem(LoginNavigator.class).showShareDialog(getActivity(), shareInfo, new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int mode) {
                        super.onShare(mode);
                        if ("35".equals(ground.type)) {
                            getSystem(UserManager.class).shareShortVideo(ground.join_info.id, new ResultCallback() {
                                @Override
                                public void onResult(boolean success, String error) {
                                    AppUtils.hideLoading();
                                    // The returned message is toasted whether or not the share
                                    // succeeded.
                                    showToast(error);
                                    if (success) {
                                        // The incremented count is stored on the item and also
                                        // written into this row's share_nums view, so the screen
                                        // and the model agree without a reload.
                                        ground.share_num = AppUtils.addToCount(ground.share_num, 1L);
                                        ((TextView) view.findViewById(R.id.share_nums)).setText(ground.share_num);
                                    }
                                }
                            });
                        } else {
                            getSystem(UserManager.class).shareTopicMessage(getActivity(), ground.id, new ResultCallback() {
                                @Override
                                public void onResult(boolean success, String error) {
                                    showToast(error);
                                    AppUtils.hideLoading();
                                    if (success) {
                                        ground.share_num = AppUtils.addToCount(ground.share_num, 1L);
                                        ((TextView) view.findViewById(R.id.share_nums)).setText(ground.share_num);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onItemPost(View view, SocialGround ground, final int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", ground.id);
                bundle.putString("title", ground.cate_title);
                ToastUtils.startActivity(getActivity(), ActivityExplorerHotAnser.class, bundle);
            }

            @Override
            public void onItemZan(final View view, final SocialGround socialGround, int position) {
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    getSystem(LoginNavigator.class).navigateToLogin(getActivity());
                } else {
                    AppUtils.showLoading(getActivity());
                    GameStatusListRequest request = new GameStatusListRequest("User", "topicMessageLike");
                    request.id = socialGround.id;
                    // "1" here matches the like_status the success branch writes locally.
                    request.status = "1";
                    getSystem(HttpService.class).send(getActivity(), request,
                            new BaseRequestCallback<String>() {

                                @Override
                                public void onSuccess(String s, ResponseError error) {
                                    super.onSuccess(s, error);
                                    showToast(error.message);
                                    // On success the item is marked liked, its like_num grows by
                                    // one, and this row's icon and count are updated in place.
                                    socialGround.like_status = "1";
                                    socialGround.like_num = AppUtils.addToCount(socialGround.like_num, 1L);
                                    TextView textView = (TextView) view.findViewById(R.id.zan_nums);
                                    ((ImageView) view.findViewById(R.id.image_zan)).setImageResource(R.drawable.icon_ding1);
                                    textView.setText(socialGround.like_num);
                                }

                                @Override
                                public void onError(ResponseError error) {
                                    super.onError(error);
                                    showToast(error.message);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    AppUtils.hideLoading();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the media controller that the adapter received from the host activity in
        // initViews.
        adapter.getMediaController().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The tag must match the one the login flow posts under; the User payload itself is not read.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        // Refreshes the feed after a login. Like reload(), this resets the page to 1.
        refreshLayout.setPage(1);
        loadData(true);
    }
}
