/*
 * Shows one user post: a WebView at the top of a paged comment list renders the post page, with a
 * comment bar below. onCreate reads the post fields from the intent, builds the page and share
 * query strings, then wires the header, the list and the bottom fragment before loading the page.
 * Comments and post details are requested only once the page finishes loading, and the details
 * then refresh the like, favourite and share data. EventBus events drive the login refresh,
 * posting a comment and scroll toggling, so the activity registers in onCreate and unregisters in
 * onDestroy.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.CommentAdapter;
import com.evtalor.threebears.fragment.module.player.CommentReplyFragment;
import com.evtalor.threebears.fragment.module.player.PlayerBottomFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Comment;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.GameStatusListRequest;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ReportDialog;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityTheme extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Starts as the page prefix ending in '?'; onCreate appends the uc, id, cate_id and isNight
     * query, and the WebView loads this full string.
     */
    private String baseUrl = "http://api.video.example/h5/fx_info/post.html?";
    /**
     * Same query as baseUrl but without the uc parameter; showShareDialog appends to it when
     * building the shared address.
     */
    private String shareUrl;

    /**
     * Set when a CommentReplyFragment is added for a reply; onBackPressed checks it so back
     * removes that fragment instead of leaving the screen.
     */
    boolean commentOpen = false;
    /**
     * Toggle state for scrollComment: false means the next event jumps to the comments, true means
     * it jumps back to the top.
     */
    boolean scrolledToComment = false;

    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    /**
     * Not bound by Butter Knife: initWebView takes it from the inflated header layout.
     */
    WebView webView;

    private View headerView;
    private CommentAdapter commentAdapter;
    private TextView likeView;
    private AutoLoadRefreshLayout refreshLayout;
    private TextView favView;
    private String themeId;
    private PlayerBottomFragment bottomFragment;
    private String imageUrl;
    private String title;
    private String content;
    /**
     * Post status from the intent. When absent it becomes "2", the only value that enables like,
     * favourite, share and the comment bar.
     */
    private String status;
    /**
     * Kept as a string; updateStatusViews overwrites it with the count from the server.
     */
    private String likeNum;
    private String commentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // Registered first so the @Subscriber methods receive login, comment and scroll events for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
        // Butter Knife must bind mListView and mProgressBar before initView, which adds the header
        // and adapter to the list.
        ButterKnife.bind(this);
        themeId = getIntent().getStringExtra("id");
        String cateId = getIntent().getStringExtra("cid");
        imageUrl = getIntent().getStringExtra("image");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        status = getIntent().getStringExtra("status");
        likeNum = getIntent().getStringExtra("like_num");

        // A missing status or like count falls back to "2" and "0", so an intent carrying only an
        // id still shows an enabled post with a zero like label.
        if (TextUtils.isEmpty(status)) {
            status = "2";
        }
        if (TextUtils.isEmpty(likeNum)) {
            likeNum = "0";
        }
        commentNum = getIntent().getStringExtra("num");

        // The cate_id part is added only when a category came in. Example: id "42" and cid "7"
        // give a shareUrl ending in "id=42&cate_id=7&isNight=" plus the night-mode value, and
        // baseUrl gets a uc parameter placed before the same id part.
        String cate = TextUtils.isEmpty(cateId) ? "" : "&cate_id=" + Uri.encode(cateId);
        shareUrl = baseUrl + "id=" + Uri.encode(themeId) + cate + "&isNight=" + getSystem(ColorProvider.class).getNightMode() ;

        baseUrl = baseUrl + "uc=" + getSystem(SearchHistoryManager.class).getUc(2) + "&id=" + Uri.encode(themeId) + cate + "&isNight=" + getSystem(ColorProvider.class).getNightMode() ;

        // initView ends by loading baseUrl, so both addresses have to be built before this call.
        initView(true);
    }

    //视频详情请求
    private void loadVideoInfo() {
        // Requests the post details for themeId; the response refreshes the like and favourite
        // views, the share data and the comment count.
        VideoListRequest request = new VideoListRequest("Bbs", "bbsInfo");
        request.id = themeId;
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<Video>() {
            @Override
            public void onSuccess(Video video, ResponseError error) {
                super.onSuccess(video, error);
                // Any exception thrown by the steps below is caught and printed, so the steps
                // after the failing one are skipped and the screen keeps its earlier values.
                try {
                    //状态设置
                    updateStatusViews(video.collect_status, video.like_num, video.like_status);

                    //分享
                    title = video.title;
                    // With no gallery, or an empty one, the share image becomes "", and
                    // showShareDialog then uses its default image.
                    imageUrl = video.gallery == null || video.gallery.size() < 1 ? "" : video.gallery.get(0);
                    content = video.intro;
                    // The substring up to and including the first '?' drops the query appended in
                    // onCreate, so the share address is rebuilt from the bare page prefix with the
                    // server's cate_id. Example: a prefix ending "post.html?uc=…&id=42" is cut to
                    // "post.html?" and becomes "post.html?id=42&cate_id=7&isNight=…".
                    shareUrl = baseUrl.substring(0, baseUrl.indexOf('?') + 1) + "id=" + Uri.encode(themeId) + "&cate_id=" + Uri.encode(video.cate_id) + "&isNight=" + getSystem(ColorProvider.class).getNightMode() ;

                    String cate = TextUtils.isEmpty(video.cate_id) ? "" : video.cate_id;
                    baseUrl = baseUrl + "uc=" + getSystem(SearchHistoryManager.class).getUc(2) + "&id=" + Uri.encode(themeId) + Uri.encode(cate) + "&isNight=" + getSystem(ColorProvider.class).getNightMode() ;

                    //评论数
                    commentNum = video.comment_num;
                    // bottomFragment is created only when status is "2", in setupBottomFragment.
                    bottomFragment.setCommentNum(commentNum);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //根据请求详情的返回结果设置view
    private void updateStatusViews(final String fav, final String likeCount, final String like_status) {
        if ("1".equals(fav)) {
            favView.setTextColor(getResources().getColor(R.color.main_color));
            favView.setText("已收藏");
            favView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ztt_shoucanglan, 0, 0, 0);
        } else {
            favView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_gray));
            favView.setText("收藏");
            favView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ztt_shoucanghui, 0, 0, 0);
        }

        if ("1".equals(like_status)) {
            likeView.setText(likeCount);
            // Both branches store the server count in likeNum, which the like click handler reads.
            likeNum = likeCount;
            likeView.setTextColor(getResources().getColor(R.color.main_color));
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ztt_dianzanlan, 0, 0, 0);
        } else {
            likeView.setText(likeCount);
            likeNum = likeCount;
            likeView.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_gray));
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ztt_dianzanhui, 0, 0, 0);
        }
    }

    //注册一个用户登录响应事件
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        // After login, paging restarts from the first page so the list is replaced, and the
        // details are fetched again to show this user's like and favourite state.
        refreshLayout.resetPaging();
        loadComments();
        loadVideoInfo();
    }

    private void initView(boolean showComment) {
        // 设置状态栏占位
        View line = this.findViewById(R.id.theme_line);
        // The status bar spacer gets the status bar height only from KitKat on; below that it
        // collapses to zero.
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ToastUtils.getStatusBarHeight(this) : 0;
        ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
        // The existing LayoutParams object is changed in place. Because this runs in onCreate
        // before the first layout, the new height applies without a setLayoutParams call.
        layoutParams.height = statusBarHeight;

        // 设置顶部的两个点击
        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.share).setOnClickListener(this);

        // Order matters: initHeader inflates the header and creates the WebView, setupCommentList
        // adds that header to the list, and the final load call needs the WebView.
        initHeader();

        setupCommentList();

        setupBottomFragment();

        // Comments and details are not requested here; onPageFinished starts them once this page
        // has loaded.
        webView.loadUrl(baseUrl);
    }

    private void setupBottomFragment() {
        // Only a post with status "2" gets the bottom comment bar; otherwise R.id.comment is left
        // empty.
        if (TextUtils.equals(status, "2")) {
            // The fragment receives a Video carrying only id "gone" and the comment count from the
            // intent.
            Video bbs = new Video();
            bbs.id = "gone";
            bbs.comment_num = commentNum;
            bottomFragment = PlayerBottomFragment.newInstance(bbs);
            getSystem(FragmentManagerHelper.class).replaceFragment(this, R.id.comment,
                    bottomFragment);
        }
    }

    private void setupCommentList() {
        commentAdapter = new CommentAdapter(this);
        // The post's comments are user-publish comments: report and like go to their actions.
        commentAdapter.setMyList(true);
        commentAdapter.setReplyListener(new CommentAdapter.ReplyListener() {
            @Override
            public void onReply(Comment comment) {
                // Marks the reply fragment as open so the back key closes it first.
                commentOpen = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBBS", true);
                bundle.putString("id", themeId);
                bundle.putSerializable("comment", comment);
                // The reply fragment learns through isBBS that this is a post comment, and it gets
                // the post id and the comment being answered.
                getSystem(FragmentManagerHelper.class).addFragment(ActivityTheme.this, R.id.flash_container,
                        CommentReplyFragment.class, false, bundle, R.anim.fragment_in);
            }
        });

        // The header is added before setAdapter, as older ListView versions require. It takes
        // position 0, which scrollComment relies on.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(commentAdapter);
        // Relies on the layout placing the ListView directly inside an AutoLoadRefreshLayout; any
        // other parent makes this cast fail.
        refreshLayout = (AutoLoadRefreshLayout) mListView.getParent();

        refreshLayout.setEmptyViewEnable(false);
        // Refresh and load-more both call loadComments; the page number comes from the layout's
        // own paging state.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View itemView, int position) {
                loadComments();
            }

        });
    }


    /**
     * Requests one page of this post's comments, using the layout's page count and page size.
     */
    private void loadComments() {
        VideoListRequest request = new VideoListRequest("Base", "userPublishCommentList");
        request.id = themeId;
        request.type = "bbs";
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> comments, ResponseError error) {
                super.onSuccess(comments, error);
                // The layout receives the page result before the first-page check. A first page
                // replaces the adapter items, and later pages append to them.
                refreshLayout.setLoadOver(comments);
                if (refreshLayout.isFirstPage()) {
                    commentAdapter.setItems(comments);
                } else
                    commentAdapter.addItems(comments);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure only the layout's load is finished; the items already shown stay.
                refreshLayout.finishLoad();
            }
        });
    }

    private void initHeader() {
        headerView = View.inflate(this, R.layout.header_theme_webview, null);
        headerView.findViewById(R.id.value).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.line).setVisibility(View.VISIBLE);

        // For any other status the comment count label is hidden with INVISIBLE, which keeps its
        // space in the header.
        if (!TextUtils.equals(status, "2")) {//2审核
            headerView.findViewById(R.id.comment_value).setVisibility(View.INVISIBLE);
        }

        likeView = (TextView) headerView.findViewById(R.id.zan_bbs);
        // Shows the intent's like count until updateStatusViews replaces it with the server value.
        likeView.setText(likeNum);
        likeView.setOnClickListener(this);

        favView = (TextView) headerView.findViewById(R.id.fav_bbs);
        favView.setOnClickListener(this);

        headerView.findViewById(R.id.share_bbs).setOnClickListener(this);

        initWebView();
    }

    private void initWebView() {
        // The WebView lives inside the list header, so it scrolls together with the comments.
        webView = (WebView) headerView.findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        // File access is off, while JavaScript, DOM storage, app cache and geolocation are turned
        // on for the page.
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation stores go in private app directories (mode 0) created by
        // getDir.
        settings.setAppCachePath(this.getDir("appcache", 0).getPath());
        settings.setDatabasePath(this.getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // createInstance runs before getInstance so that there is an instance to sync.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links with the "fxtv" scheme are handed to another app through a browsable
                // ACTION_VIEW intent; a failure is only logged.
                if (!TextUtils.isEmpty(url) && TextUtils.equals("fxtv", Uri.parse(url).getScheme())) {
                    try {
                        openExternalUrl(url);
                    } catch (Exception e) {
                        Logger2.d("ActivityTheme", "shouldOverrideUrlLoading: Exception=" + url);
                    }
                }
                // Returning true for every link keeps all navigation out of this WebView, so the
                // post page stays loaded and other schemes are ignored.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Runs on each finished page load, so comments and details are requested after the
                // post page is shown.
                loadComments();
                loadVideoInfo();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView web, int progress) {
                mProgressBar.setProgress(progress);
                // Progress runs from 0 to 100: the bar shows while the value is below 100 and
                // hides at 100.
                if (mProgressBar != null && progress != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void openExternalUrl(String url) {
        try {
            // NEW_TASK starts the target in its own task; if no activity can handle the link, the
            // exception is logged.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Logger2.d("ActivityTheme", "shouldOverrideUrlLoading: Exception=" + url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
        if (webView != null && headerView != null) {
            // The WebView is destroyed and then taken out of the header.
            webView.destroy();
            ((ViewGroup) headerView).removeView(webView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Forwards the activity's resume and pause to the WebView.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and share come from the top bar; zan_bbs, fav_bbs and share_bbs come from the
        // header.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.share:
                showShareDialog(true);
                break;

            case R.id.zan_bbs://点赞
                // Liking requires status "2"; unlike favouriting, no login check happens before
                // the call.
                if (TextUtils.equals(status, "2")) {
                    getSystem(UserManager.class).interactUserPublish(themeId, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, String result) {
                            // The result text is shown whether or not the like succeeded.
                            showToast(result);
                            if (success) {
                                // The label shows AppUtils.addNumber(likeNum, 1L) and switches to
                                // the liked color and icon; likeNum itself is not changed.
                                String beforeNum = AppUtils.addNumber(likeNum, 1L);
                                likeView.setText(beforeNum);
                                likeView.setTextColor(getResources().getColor(R.color.main_color));
                                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ztt_dianzanlan, 0, 0, 0);
                            }
                        }
                    });
                } else {
                    showToast("审核暂未通过，无法使用相关功能");
                }
                break;
            case R.id.fav_bbs://收藏
                // Checks run in order: the status gate, then login (opening ActivityLogin when
                // logged out), and only then the favourite request.
                if (!TextUtils.equals(status, "2")) {
                    showToast("审核暂未通过，无法使用相关功能");
                    break;
                }
                if (!getSystem(UserManager.class).isLoggedIn()) {
                    //未登录，跳登陆页面
                    ToastUtils.startActivity(this, ActivityLogin.class);
                    break;
                }
                collectTheme();
                break;

            // The header share button passes false for showTop, while the top bar button passes
            // true.
            case R.id.share_bbs:
                //分享
                showShareDialog(false);
                break;

        }
    }

    //分享弹窗
    private void showShareDialog(boolean showTop) {
        // Sharing is blocked the same way as like and favourite for any status other than "2".
        if (!TextUtils.equals(status, "2")) {
            showToast("审核暂未通过，无法使用相关功能");
            return;
        }
        ShareInfo info = new ShareInfo();
        info.title = title;
        info.url = shareUrl + "&app_share=1";
        info.content = getString(R.string.share_content);
        // An empty image, for example from a post without a gallery, falls back to a fixed default
        // image.
        info.imageUrl = TextUtils.isEmpty(imageUrl) ? "http://img2.video.example/Public/upload/gallery/anchor/2016/03/16/56e8bfc572faa.jpg" : imageUrl;
        ReportDialog dialog = new ReportDialog(ActivityTheme.this, themeId, info, new ShareDialog.OnShareListener() {
            @Override
            public void onShare(int type) {
                // Each share also sends a shareBbs request for the post, and its response is not
                // handled.
                super.onShare(type);
                VideoListRequest request = new VideoListRequest("Bbs", "shareBbs");
                request.id = themeId;
                ((HttpService) ActivityTheme.this.getSystem(HttpService.class)).
                        request(this, request, new BaseRequestCallback() {
                        });
            }
        }, showTop);
        // The dialog window is stretched to the display width and anchored at the bottom before it
        // is shown.
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point outSize = new Point();
        d.getSize(outSize);
        lp.width = outSize.x;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Triggered by the play_comment_success event with the typed text, which is posted as a
     * comment on this post.
     */
    @Subscriber(tag = "play_comment_success")
    private void sendComment(String content) {
        getSystem(UserManager.class).commentUserPublish(themeId, "bbs", content, new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                if (success) {
                    showToast(getString(R.string.notice_publish_success));
                    // On success the result string is parsed as the new Comment's JSON, and its
                    // top_num starts at "0".
                    Comment comment = new Gson().fromJson(result, Comment.class);
                    comment.top_num = "0";
                    List items = commentAdapter.getItems();
                    // If the adapter has no list yet, a new one is set. Otherwise the comment is
                    // inserted at index 0 of the adapter's own list and the adapter is notified,
                    // so it appears first.
                    if (items == null) {
                        items = new ArrayList();
                        items.add(comment);
                        commentAdapter.setItems(items);
                    } else {
                        items.add(0, comment);
                        commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(result);
                }
            }
        });

    }


    private void collectTheme() {
        // Sends a collectUserPublish request with a single Game entry holding the post id, status
        // "1" and type "7".
        GameStatusListRequest request = new GameStatusListRequest("User", "collectUserPublish");
        Game game = new Game();
        game.id = themeId;
        game.status = "1";
        game.type = "7";
        List<Game> collectedGames = new ArrayList<>();
        collectedGames.add(game);
        request.list = collectedGames;
        ServiceLocator.getInstance().getSystem(HttpService.class).request(ActivityTheme.this, request, new BaseRequestCallback() {

            // On success the favourite view gets the same collected look that updateStatusViews
            // uses for "1".
            @Override
            public void onSuccess(Object o, ResponseError responseError) {
                super.onSuccess(o, responseError);
                ToastUtils.showToast("收藏成功");
                favView.setTextColor(getResources().getColor(R.color.main_color));
                favView.setText("已收藏");
                favView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_ztt_shoucanglan, 0, 0, 0);
            }

            @Override
            public void onFailure(ResponseError responseError) {
                super.onFailure(responseError);
                // Failures show the server's error message.
                ToastUtils.showToast(responseError.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to ActivityResultHandler after the default handling.
        getSystem(ActivityResultHandler.class).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open reply fragment is removed first; only when none is open does back fall through
        // to the default behavior.
        if (commentOpen) {
            commentOpen = false;
            getSystem(FragmentManagerHelper.class).removeFragment((Context) this, CommentReplyFragment.class, R.anim.fragment_out);
        } else
            super.onBackPressed();
    }

    @Subscriber(tag = "scroll_comment")
    private void scrollComment(String content) {
        // Position 1 is the first row after the WebView header at 0. The first event jumps to the
        // comments, and the next one jumps back to the top.
        if (!scrolledToComment) {
            mListView.setSelection(1);
            scrolledToComment = true;
        } else {
            scrolledToComment = false;
            mListView.setSelection(0);
        }
    }
}
