/*
 * Shows the posts of one forum category. It first reads the category id, from jump parameters or
 * else from the intent extra "id", and builds the list and header views. It then sends three "Bbs"
 * requests: a paged post list that fills a SocialAdapter below a header view, a top list, and the
 * category info that fills the title, intro and image views. The sortOrder and cateId fields are
 * shared by these requests. Choosing a sort in the dialog, or a "loginCallBack" event, resets
 * paging and requests the lists again.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter.SocialAdapter;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.SocialSortDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 主题列表
 */

public class ActivityBbsInfo extends BaseFragmentActivity implements OnClickListener {
    // 最新回复的view
    private TextView latestReplyView;
    private AutoLoadRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SocialAdapter adapter;
    private ViewGroup headerView;
    /**
     * Created on first use in showSortDialog and kept, so later taps reshow the same dialog with
     * its position already set.
     */
    private SocialSortDialog sortDialog;
    /**
     * Sent as the sort parameter of both list requests; starts as "reply" and is replaced by the
     * type chosen in the sort dialog.
     */
    private String sortOrder = "reply";
    private TextView titleView, introView;
    private ImageView picView;
    /**
     * Found lazily inside headerView on the first loadTopList call, so initHeader must have run
     * before it.
     */
    private ViewGroup topLayout;
    private ImageView editTopicView;
    /**
     * Category id sent as id in the info and top-list requests and as cate_id in the post list;
     * stays null if the jump parameters lack "activity_id".
     */
    private String cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_info);
        // 读取传入的参数
        readIntentId();

        bindClickListeners();

        // Must precede loadBbsList and loadTopList: they use refreshLayout, adapter and
        // headerView, which are only assigned here.
        initViews();

        loadBbsList();

        loadTopList();

        loadCateInfo();

    }

    /**
     * 加载分类
     */
    private void loadCateInfo() {
        VideoListRequest request = new VideoListRequest("Bbs","cateInfo");
        request.id = cateId;
        // The response is parsed as a Game; only its image, title and intro are used, and a null
        // result leaves the views untouched.
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<Game>() {
            @Override
            public void onSuccess(Game data, ResponseError error) {
                super.onSuccess(data, error);
                if(data!=null){
                    try {
                        // Falls back to the default user icon as the placeholder resource; any
                        // exception in filling the views is printed and ignored.
                        getSystem(ImageLoader.class).load(ActivityBbsInfo.this,picView,data.image, R.drawable.icon_user_default);
                        titleView.setText(data.title);
                        introView.setText(ToastUtils.formatText(data.intro));
                    }catch (Exception e){
                        e.printStackTrace();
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
     * 获取页面跳转的参数
     */
    private void readIntentId() {
        // Jump parameters take priority; only when they are null is the normal intent extra read.
        JSONObject jsonObject = getSystem(LoginNavigator.class).getJumpParams((Context) this);
        if (jsonObject != null) {
            try {
                cateId = jsonObject.getString("activity_id");
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(R.string.inner_jump_failed);
                // Finishing does not return from onCreate, so the later view setup and requests
                // still run with cateId left null.
                android.support.v4.app.ActivityCompat.finishAfterTransition(this);
            }
        } else { // 普通跳转
            cateId = getIntent().getStringExtra("id");
        }
    }

    private void loadTopList() {
        if (topLayout == null) {
            topLayout = (ViewGroup) headerView.findViewById(R.id.parent_layout);
        }
        // Clears the top layout before the request, so a reload after a sort change or login does
        // not stack old entries.
        topLayout.removeAllViews();
        VideoListRequest request = new VideoListRequest("Bbs", "bbsTopList");
        request.sort = sortOrder;
        request.id = cateId;
        getSystem(HttpService.class).request(ActivityBbsInfo.this, request
                , new BaseRequestCallback<List<Video>>() {

                    @Override
                    public void onSuccess(List<Video> data, ResponseError error) {
                        super.onSuccess(data, error);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                    }
                });
    }

    private void loadBbsList() {
        VideoListRequest request = new VideoListRequest("Bbs", "bbsList");
        request.cate_id = cateId;
        request.sort = sortOrder;
        // Page size and page number come from the refresh layout's paging state and are sent as
        // strings, e.g. a page size of 10 becomes "10".
        request.pagesize = refreshLayout.getPageSize() + "";
        request.page = refreshLayout.getPageCount() + "";
        getSystem(HttpService.class).request(ActivityBbsInfo.this, request
                , new BaseRequestCallback<List<Video>>() {

                    @Override
                    public void onSuccess(List<Video> data, ResponseError error) {
                        super.onSuccess(data, error);
                        // On the first page the adapter's items are replaced, so a refresh or new
                        // sort discards old posts; later pages are appended.
                        if (refreshLayout.isFirstPage()) {
                            adapter.setItems(data);
                        } else {
                            adapter.addItems(data);
                        }
                        // The received list is handed back to the refresh layout, which uses it to
                        // end the current load.
                        refreshLayout.setLoadOver(data);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        // Ends the load on failure too, then shows the server message from the
                        // error.
                        refreshLayout.finishLoad();
                        showToast(error.message);
                    }
                });
    }

    private void bindClickListeners() {
        findViewById(R.id.edit_topic).setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                // Users who are not logged in are sent to the login screen instead of the post
                // editor.
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    ToastUtils.startActivity(ActivityBbsInfo.this, ActivityLogin.class);
                    return;
                }

                ToastUtils.startActivity(ActivityBbsInfo.this, ActivitySendBbs.class);
            }
        });

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        introView = (TextView) findViewById(R.id.name_intro);
        titleView = (TextView) findViewById(R.id.name_title);
        picView = (ImageView) findViewById(R.id.pic);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        editTopicView = (ImageView) findViewById(R.id.edit_topic);
        // The refresh layout is taken as the direct parent of the RecyclerView, so the layout file
        // must keep that nesting.
        refreshLayout = (AutoLoadRefreshLayout) recyclerView.getParent();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SocialAdapter(this);
        // 添加头部
        initHeader();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // Copies the clicked post's id, category, title, intro, comment and like counts
                // into the bundle for the topic screen.
                bundle.putString("id",adapter.getItem(position).id);
                bundle.putString("cid",adapter.getItem(position).cate_id);
                bundle.putString("title",adapter.getItem(position).title);
                // Only the first gallery entry is passed as "image", and only when the gallery is
                // non-null and non-empty.
                if(adapter.getItem(position).gallery!=null
                        &&adapter.getItem(position).gallery.size()>0)
                bundle.putString("image",adapter.getItem(position).gallery.get(0));
                bundle.putString("content",adapter.getItem(position).intro);
                bundle.putString("num",adapter.getItem(position).comment_num);
                bundle.putString("like_num",adapter.getItem(position).like_num);
                ToastUtils.startActivity(ActivityBbsInfo.this,
                        ActivityTheme.class,bundle);
            }
        });

        // Both pull-to-refresh and load-more call the same loader; the refresh layout's page
        // counter decides which page is requested.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadBbsList();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshView, View v, int state) {
                loadBbsList();
            }
        });
    }

    private void initHeader() {
        headerView = (ViewGroup) View.inflate(this, R.layout.header_social, null);
        // The type selector in the shared social header is hidden on this screen.
        headerView.findViewById(R.id.type_layout).setVisibility(View.GONE);
        adapter.addHeader(headerView);

        latestReplyView = (TextView) headerView.findViewById(R.id.latest_reply);
        latestReplyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label's parent, not the label itself, is passed as the anchor for the sort
                // dialog.
                View anchorView = (View) v.getParent();
                showSortDialog(anchorView);
            }
        });
    }

    /**
     * 展示排序的对话框
     *
     * @param anchorView
     */
    private void showSortDialog(View anchorView) {
        if (sortDialog == null) {
            sortDialog = new SocialSortDialog(this, new SocialSortDialog.SortListener() {
                @Override
                public void onSortSelected(String name, String type) {
                    // The label shows the chosen sort's display name, while the type string
                    // becomes the request sort value.
                    latestReplyView.setText(name);
                    sortOrder = type;
                    sortDialog.dismiss();

                    loadTopList();
                    // 2,重置加载更多的数量
                    refreshLayout.resetPaging();

                    loadBbsList();
                }
            });
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = sortDialog.getWindow().getAttributes();
            Point p = new Point();

            display.getSize(p);
            // The dialog is pinned to the top-right corner, offset 10 pixels in from the right and
            // 160dp down, converted to pixels for the screen density.
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.x += 10;
            layoutParams.y += ToastUtils.dpToPx(this, 160.0F);
            sortDialog.getWindow().setAttributes(layoutParams);
        }
        sortDialog.show();
    }

    @Override
    public void onClick(View v) {
        try {
            // Expects the clicked view's tag to be a Video; a missing or different tag throws and
            // is caught below, so the click does nothing.
            Video video = (Video) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putString("id",video.id);
            bundle.putString("title",video.title);
            // As in the list item click, only the first gallery image is sent, and only if one
            // exists.
            if(video.gallery!=null && video.gallery.size()>0){
                bundle.putString("image",video.gallery.get(0));
            }
            bundle.putString("content",video.intro);
            bundle.putString("num",video.comment_num);
            bundle.putString("cid",video.cate_id);
            bundle.putString("like_num",video.like_num);
            ToastUtils.startActivity(this,ActivityTheme.class,bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 监听登录
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        // After login, paging is reset and both lists are requested again, so the post list is
        // replaced from the first page.
        refreshLayout.resetPaging();
        loadBbsList();
        loadTopList();
    }
}
