/*
 * Builds the community tab: a RecyclerView of posts whose adapter header holds a row of hot
 * categories, a list of pinned top posts and a sort selector. The post list pages through
 * AutoLoadRefreshLayout, which supplies the page number and size for each bbsList request and
 * decides whether a result replaces or extends the adapter's items. The sortType field is shared
 * by the list and top-post requests, so choosing a sort reloads both. Login and logout events also
 * reset paging and reload both. The host activity must implement VideoPlaybackView, whose video is
 * paused when the tab is hidden.
 */
package com.evtalor.threebears.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.CollectionUtils;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityAllTypes;
import com.evtalor.threebears.activity.explorer.ActivityBbsInfo;
import com.evtalor.threebears.activity.explorer.ActivitySendBbs;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.activity.search.ActivitySearch;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter.SocialAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.player.VideoPlaybackView;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.SocialSortDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 社区页面
 */

public class FragmentTabSocial extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView editTopicView;
    private SocialAdapter socialAdapter;
    private ViewGroup headerLayout;
    private LinearLayout typeLayout;
    private AutoLoadRefreshLayout refreshLayout;
    private TextView latestReplyView;
    /**
     * Created on first use in showTypeDialog and reused after that.
     */
    private SocialSortDialog typeDialog;
    /**
     * The host activity, set in onAttach.
     */
    private VideoPlaybackView videoPlayer;
    /**
     * Sort key sent with both bbsList and bbsTopList; starts as reply and is replaced by the type
     * picked in the sort dialog.
     */
    private String sortType = "reply";
    /**
     * Header container for top-post rows, looked up once in loadTopVideos.
     */
    private ViewGroup parentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_social, container, false);
        // Paired with the unregister in onDestroyView. The order of the calls below matters:
        // initRecyclerView creates refreshLayout, headerLayout and typeLayout, which the three
        // loads read or fill.
        EventBus.getDefault().register(this);
        initTopBar();
        initRecyclerView();
        loadVideoList();
        loadTopVideos();
        loadGameTypes();
        return rootView;
    }

    /**
     * Fetches categories with cache saving and reading both on, and adds a tile for each one whose
     * is_hot equals "1"; tapping a tile opens ActivityBbsInfo with the category id taken from the
     * view tag. An empty or null result adds nothing.
     */
    private void loadGameTypes() {
        SearchRequest2 request = new SearchRequest2("Bbs", "bbsCate");
        request.setSaveCache(true).setReadCache(true);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Game>>() {

            @Override
            public void onSuccess(List<Game> result, ResponseError error) {
                super.onSuccess(result, error);
                if (CollectionUtils.isEmpty(result)) return;
                for (Game game : result) {
                    if ("1".equals(game.is_hot)) {
                        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.item_type_game, null);
                        ImageView rimage = (ImageView) view.findViewById(R.id.rimage);
                        TextView rvalue = (TextView) view.findViewById(R.id.rvalue);
                        getSystem(ImageLoader.class).displayImage(FragmentTabSocial.this, rimage, game.image, R.drawable.default_img3);
                        rvalue.setText(game.title);
                        view.setTag(game.id);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String id = v.getTag().toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                ToastUtils.startActivity(getContext(), ActivityBbsInfo.class, bundle);
                            }
                        });
                        typeLayout.addView(view);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
                    }
                }
                // The More tile is added only when the row holds exactly three children: starting
                // from an empty row, three hot categories give four tiles, while two or four give
                // no More tile.
                if (typeLayout.getChildCount() == 3) {// 更多分类
                    LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.item_type_game, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.rimage);
                    TextView textView = (TextView) view.findViewById(R.id.rvalue);

                    imageView.setImageResource(R.drawable.pic_sq_gengduo);
                    textView.setText("更多");

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.startActivity(getActivity(), ActivityAllTypes.class);
                        }
                    });
                    typeLayout.addView(view);
                    ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failed request hides the whole category row.
                typeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the top-post rows before requesting, so a reload after a sort change replaces the old
     * rows instead of adding to them.
     */
    private void loadTopVideos() {
        // headerLayout must already exist, so initRecyclerView has to run first.
        if (parentLayout == null) {
            parentLayout = (ViewGroup) headerLayout.findViewById(R.id.parent_layout);
        }
        parentLayout.removeAllViews();
        VideoListRequest request = new VideoListRequest("Bbs", "bbsTopList");
        request.sort = sortType;
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> result, ResponseError error) {
                super.onSuccess(result, error);
                if (result != null) {
                    // Each row's title TextView carries its Video as a tag and uses this
                    // fragment's onClick, which reads that tag.
                    for (int i = 0; i < result.size(); i++) {
                        Video video = result.get(i);
                        View view = View.inflate(getContext(), R.layout.item_heaeder_social, null);
                        TextView textView = (TextView) view.findViewById(R.id.top_title);
                        textView.setText(ToastUtils.formatText(video.title));
                        textView.setTag(video);
                        textView.setOnClickListener(FragmentTabSocial.this);
                        parentLayout.addView(view);
                    }
                    // The divider is shown once at least one top post arrives.
                    if (result.size() > 0) {
                        headerLayout.findViewById(R.id.header_line).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * Wires the new-post and search buttons and stretches the toolbar under the status bar.
     */
    private void initTopBar() {
        rootView.findViewById(R.id.edit_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发表新帖
                UserManager system = getSystem(UserManager.class);
                // A logged-out user is sent to ActivityLogin instead of the post editor.
                if (!system.isLoggedIn()) {
                    ToastUtils.startActivity(getContext(), ActivityLogin.class);
                    return;
                }
                ToastUtils.startActivity(getContext(), ActivitySendBbs.class);
            }
        });
        View toolbar = rootView.findViewById(R.id.toolbar);
        int toolbar_height = toolbar.getLayoutParams().height;
        int statusBarHeight = 0;
        // On API 19 and up the toolbar grows by the status bar height, and the title and search
        // icon are padded down by the same amount: a 48 px toolbar with a 24 px status bar becomes
        // 72 px with 24 px top padding. Below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = ToastUtils.getStatusBarHeight(getContext());
        }
        rootView.findViewById(R.id.title).setPadding(0, statusBarHeight, 0, 0);
        toolbar.getLayoutParams().height = statusBarHeight + toolbar_height;
        ImageView search = (ImageView) rootView.findViewById(R.id.search);
        search.setPadding(0, statusBarHeight, 0, 0);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 搜索
                ToastUtils.startActivity(getActivity(), ActivitySearch.class);
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        editTopicView = (ImageView) rootView.findViewById(R.id.edit_topic);
        // refreshLayout is the RecyclerView's direct parent; the layout must keep that nesting or
        // this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        socialAdapter = new SocialAdapter(getContext());
        // Gives the header to the adapter before the adapter is attached to the RecyclerView.
        initHeaderView();
        recyclerView.setAdapter(socialAdapter);
        socialAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens ActivityTheme with the post's id, title, category, first gallery image if
                // any, intro and counts; onClick builds the same keys for top posts.
                Bundle bundle = new Bundle();
                bundle.putString("id", socialAdapter.getItem(position).id);
                bundle.putString("title", socialAdapter.getItem(position).title);
                bundle.putString("cid", socialAdapter.getItem(position).cate_id);
                if (socialAdapter.getItem(position).gallery != null && socialAdapter.getItem(position).gallery.size() > 0) {
                    bundle.putString("image", socialAdapter.getItem(position).gallery.get(0));
                }
                bundle.putString("content", socialAdapter.getItem(position).intro);
                bundle.putString("num", socialAdapter.getItem(position).comment_num);
                bundle.putString("like_num", socialAdapter.getItem(position).like_num);
                ToastUtils.startActivity(getContext(), ActivityTheme.class, bundle);
            }
        });
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onLoadMore(AutoLoadRefreshLayout layout, View loadView, int remainCount) {
                // Both load more and refresh call loadVideoList; the page count held by
                // refreshLayout decides which page is requested.
                loadVideoList();
            }

            @Override
            public void onRefresh() {
                loadVideoList();
            }
        });
    }

    /**
     * Requests one page of bbsList with the current sort. The first page replaces the adapter's
     * items, later pages are appended, and the result is then passed to setLoadOver. On failure
     * the loading state is ended and the server message is shown.
     */
    private void loadVideoList() {
        VideoListRequest request = new VideoListRequest("Bbs", "bbsList");
        request.sort = sortType;
        // Page size and page number are sent as strings built from refreshLayout's counters.
        request.pagesize = "" + refreshLayout.getPageSize();
        request.page = "" + refreshLayout.getPageCount();
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> result, ResponseError error) {
                super.onSuccess(result, error);
                if (refreshLayout.isFirstPage()) {
                    socialAdapter.setItems(result);
                } else {
                    socialAdapter.addItems(result);
                }
                refreshLayout.setLoadOver(result);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                refreshLayout.finishLoad();
                showToast(error.message);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VideoPlaybackView; any other activity makes attaching throw
        // ClassCastException.
        if (context instanceof VideoPlaybackView) {
            videoPlayer = (VideoPlaybackView) context;
        } else {
            throw new ClassCastException(context + " must implements " + VideoPlaybackView.class);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the host's video; showing records a main_menu event.
        if (hidden) {
            if (videoPlayer != null) videoPlayer.pauseVideo();
        }
        if (!hidden) {
            getSystem(StatisticsService.class).recordEvent("main_menu", "12", null);
        }
    }

    private void initHeaderView() {
        // Inflated without a parent and handed to the adapter as its header; the category row and
        // the sort label are found inside it.
        headerLayout = (ViewGroup) View.inflate(getContext(), R.layout.header_social, null);
        socialAdapter.addHeader(headerLayout);
        typeLayout = (LinearLayout) headerLayout.findViewById(R.id.type_layout);
        latestReplyView = (TextView) headerLayout.findViewById(R.id.latest_reply);
        latestReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择排序方式
                View parent = (View) v.getParent();
                showTypeDialog(parent);
            }
        });
    }

    /**
     * Builds the sort dialog once and places it at the top right of the window, offset 10 px
     * horizontally and 70 dp, converted to pixels, vertically.
     */
    private void showTypeDialog(View v) {
        if (typeDialog == null) {
            typeDialog = new SocialSortDialog(getContext(), new SocialSortDialog.SortListener() {
                @Override
                public void onSortSelected(String name, String type) {
                    // Updates the label and sortType, then reloads top posts; paging is reset
                    // before loadVideoList, so the list request asks for the first page and
                    // replaces the old items.
                    latestReplyView.setText(name);
                    sortType = type;
                    typeDialog.dismiss();
                    loadTopVideos();
                    refreshLayout.resetPaging();
                    loadVideoList();
                }
            });
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = typeDialog.getWindow().getAttributes();
            Point outPoint = new Point();
            display.getSize(outPoint);
            params.gravity = Gravity.RIGHT | Gravity.TOP;
            params.x += 10;
            params.y += ToastUtils.dip2px(getActivity(), 70);
            typeDialog.getWindow().setAttributes(params);
        }
        typeDialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            Video data = (Video) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putString("id", data.id);
            bundle.putString("title", data.title);
            if (data.gallery != null && data.gallery.size() > 0) {
                bundle.putString("image", data.gallery.get(0));
            }
            bundle.putString("content", data.intro);
            bundle.putString("num", data.comment_num);
            bundle.putString("cid", data.cate_id);
            bundle.putString("like_num", data.like_num);
            ToastUtils.startActivity(getContext(), ActivityTheme.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        // Paging restarts, so the reload replaces the list; top posts reload too, but the category
        // row does not.
        refreshLayout.resetPaging();
        loadVideoList();
        loadTopVideos();
    }

    @Subscriber(tag = "action_logout")
    private void logout(String action) {
        // Same reload as on login.
        refreshLayout.resetPaging();
        loadVideoList();
        loadTopVideos();
    }
}
