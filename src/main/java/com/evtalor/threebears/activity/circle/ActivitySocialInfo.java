/*
 * Shows a news item as a web page header above a paged list of comments, and lets the user comment
 * on it, act on single comments and share it. onCreate builds the page URL. loadData then sets up
 * the web view header, the comment list and the bottom comment fragment, and loads the page. When
 * the page finishes, loadComments fetches a page of comments into MyAdapter. selectedPosition is
 * shared state: row taps and like buttons set it, and later callbacks read it to find their
 * comment. isReplyToNews decides whether the single reused CommentDialog posts a new comment or a
 * reply.
 */
package com.evtalor.threebears.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.bean.ShareInfo;
import com.evtalor.framework.system.ActivityResultHandler;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.fragment.module.player.PlayerBottomFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.SocialInfo;
import com.evtalor.threebears.model.TopicReply;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.CommentDialog;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.ShareDialog;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.evtalor.widget.emojicon.EmojiconTextView;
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

public class ActivitySocialInfo extends BaseToolBarActivity
        implements View.OnClickListener {
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.progressBar1)
    ProgressBar mProgressBar;
    /**
     * Lives inside headerView rather than the activity layout, so it is assigned in initWebView
     * instead of being bound; the null checks elsewhere cover calls made before that.
     */
    WebView webView;
    private SocialInfo socialInfo;
    private View headerView;
    private MyAdapter adapter;

    private TextView titleView;
    /**
     * Holds only the base address until onCreate appends the news id, the uc value and the
     * night-mode flag; after that it is the full page URL, which shareNews extends.
     */
    private String url = "http://api.app.example/h5/fx_info/?news_id=";
    private PopupWindow optionPopup;
    /**
     * Index into the adapter's items with the header row excluded; row taps and like buttons set
     * it, and the popup actions and async callbacks read it later.
     */
    private int selectedPosition;
    /**
     * True only when the logged-in user's uid equals the selected comment's uid; it switches the
     * popup's last option between delete and reply.
     */
    private boolean isOwnComment;
    private AutoLoadRefreshLayout refreshLayout;
    private PlayerBottomFragment bottomFragment;
    private CommentDialog replyDialog;
    /**
     * Read by the dialog's send listener at send time: true posts a new comment on the news, false
     * replies to the selected comment.
     */
    private boolean isReplyToNews;
    private float defaultScale = -1;
    private String logTag = "ActivitySocialInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_info);
        // Registered here and unregistered in onDestroy; the Subscriber methods below receive
        // events only in between.
        EventBus.getDefault().register(this);
        // Must run before initListView uses mListView and before the progress callback uses
        // mProgressBar.
        ButterKnife.bind(this);
        // The launching intent must carry a SocialInfo under "info"; without it the next line
        // throws on socialInfo.id.
        socialInfo = (SocialInfo) getIntent().getSerializableExtra("info");
        // Example: news id 42, uc value u and day mode give the base address followed by
        // "42&uc=u&isNight=false".
        url = url + socialInfo.id + "&uc=" + getSystem(SearchHistoryManager.class).getValue(2)+"&isNight="+getSystem(ColorProvider.class).isNightMode();
        //展示UI
        titleView.setText(socialInfo.title);

        loadData();
    }

    private void loadData() {
        // Order matters: initWebView creates the headerView that initListView adds to the list.
        // loadUrl comes last because onPageFinished calls loadComments, which needs the
        // refreshLayout and adapter set up in initListView.
        initWebView();
        initListView();
        addCommentFragment();
        DebugLog.debug(logTag,"initWebView: %s",url);
        webView.loadUrl(url);
    }

    private void addCommentFragment() {
        Video video = new Video();
        video.id = "gone";
        // A null or empty comment count becomes "0", so the bottom fragment always gets a number
        // string.
        video.comment_num = TextUtils.isEmpty(socialInfo.comment_num) ? "0" :
                socialInfo.comment_num;
        bottomFragment = PlayerBottomFragment.newInstance(video);
        // Places the fragment into the R.id.comment container of this layout.
        getSystem(FragmentManagerHelper.class).showFragment(this, R.id.comment,
                bottomFragment);
    }

    private void initWebView() {
        headerView = View.inflate(this, R.layout.header_theme_webview, null);
        webView = (WebView) headerView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", 0)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true without loading anything keeps the view on the article, so links
                // tapped inside the page do not navigate.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Comments are fetched only once the page is done. A reload started from the title
                // also lands here and requests the current page again.
                loadComments();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                DebugLog.debug(logTag,"onProgressChanged: "+i);
                mProgressBar.setProgress(i);
                // The bar stays visible for any value below 100 and is hidden once the page
                // reports 100.
                if (mProgressBar != null && i != 100) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initListView() {
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // The web header takes list position 0, which is why item taps subtract one.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the list position to an adapter index: tapping the first comment gives
                // i = 1 and selectedPosition 0.
                selectedPosition = i - 1;
                setUpToolBar(view);
            }
        });
        // Assumes the list's direct parent in the layout is an AutoLoadRefreshLayout; any other
        // parent throws ClassCastException here.
        refreshLayout = (AutoLoadRefreshLayout) mListView.getParent();
        // Pull-to-refresh is off, so onRefresh stays empty and only load-more paging starts new
        // requests.
        refreshLayout.setEnabled(false);
        refreshLayout.setEmptyViewEnable(false);
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout
                .OnPagingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View pagingView,
                          int page) {
                // Each load-more asks for the next page, using the page count the layout tracks.
                loadComments();
            }
        });
    }

    private void loadComments() {
        VideoListRequest request = new VideoListRequest("News", "comments");
        request.id = socialInfo.id;
        request.type = "1";
        // Page number and page size come from the refresh layout's paging state and are sent as
        // strings.
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).sendRequest(this, request, new
                BaseRequestCallback<List<TopicReply>>() {
                    @Override
                    public void onSuccess(List<TopicReply> data,
                                        ResponseError error) {
                        super.onSuccess(data, error);
                        // Lets the layout update its paging state from the returned list before
                        // the adapter is filled.
                        refreshLayout.setLoadOver(data);
                        // The first page replaces the list, so a paging reset clears older rows;
                        // later pages are appended.
                        if (refreshLayout.isFirstPage()) adapter.setItems
                                (data);
                        else adapter.addItems(data);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        // Ends the loading state without touching the items, so the current list
                        // stays as it was.
                        refreshLayout.finishLoad();
                    }
                });
    }

    @Override
    public String initToolBar(Toolbar mToolBar) {
        // Assigns titleView, which onCreate then fills with the news title.
        titleView = (TextView) mToolBar.findViewById(R.id.tool_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title reloads the page, which triggers loadComments again through
                // onPageFinished.
                if(webView != null)
                    webView.reload();
            }
        });
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_comment_text:
                // Without a login, the tap opens the login screen and no dialog appears.
                if (!getSystem(UserManager.class).isLoggedIn()) ToastUtils
                        .startActivity(this,
                        ActivityLogin.class);
                else {
                    // Marks the dialog for a new top-level comment before it is shown.
                    isReplyToNews = true;
                    showCommentDialog();
                }
                break;
        }
    }

    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        // After a login event, paging restarts so the next request loads the first page and
        // replaces the list.
        refreshLayout.resetPaging();
        loadComments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The web view is destroyed and detached from the header it was inflated into; the null
        // checks cover a destroy that happens before initWebView has run.
        if (webView != null && headerView != null) {
            webView.destroy();
            ((ViewGroup) headerView).removeView(webView);
        }
    }

    private void showCommentDialog() {
        // The dialog and its listener are created once and reused. The listener reads
        // isReplyToNews on each send, so the mode set just before showing decides the action.
        if (replyDialog == null) {
            replyDialog = new CommentDialog();
            replyDialog.setSendListener(new CommentDialog.OnSendListener() {
                @Override
                public void onSend(View view, String text) {
                    if (isReplyToNews) sendComment(text);
                    else replyToComment(text);
                }
            });
        }
        replyDialog.showDialog(getSupportFragmentManager(), "");
    }

    /**
     * Renders TopicReply items; positions here are adapter indexes without the header row.
     */
    class MyAdapter extends ListBaseAdapter<TopicReply> {
        @Override
        public View getView(final int position, View convertView, ViewGroup
                parent) {
            ViewHolder holder;
            // Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
            // hands that tag back.
            if (convertView == null) {
                convertView = ActivitySocialInfo.this.inflater.inflate(R.layout
                        .item_activity_social_info, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TopicReply reply = getItem(position);
            // A null item leaves a recycled row showing its earlier content.
            if (reply != null) {
                // When to_user is set, the text is built as HTML from a reply label, an @name part
                // in a second color and the decoded content, then rendered as spans.
                if (!TextUtils.isEmpty(reply.to_user)) {
                    Spanned text = Html.fromHtml(
                            "<font color='#323232'>" + getString(R.string
                            .reply) + "</font><font color='#26a9e1'>@" + reply
                            .to_user + ":</font><font color='#323232'>" +
                            ToastUtils.decode(reply.content) + "</font>");
                    holder.mComment.setText(text);
                } else {
                    holder.mComment.setText(ToastUtils.decode(reply.content));
                }
                holder.mPublishTime.setText(reply.create_time);
                // The like icon uses the filled drawable when top_status counts as true, and the
                // plain one otherwise.
                if (AppUtils.isTrue(reply.top_status)) {
                    holder.mDianZan.setCompoundDrawablesWithIntrinsicBounds(R
                            .drawable.play_ic_zan_1, 0, 0, 0);
                } else {
                    holder.mDianZan.setCompoundDrawablesWithIntrinsicBounds
                            (R.drawable.play_ic_zan, 0, 0, 0);
                }
                getService(ImageLoader.class).loadImage(ActivitySocialInfo.this,
                        holder.mUserPic, reply.image, R.drawable.default_img,
                        R.drawable.default_img, R.drawable.default_img);
                holder.mDianZan.setOnClickListener(new View.OnClickListener
                        () {
                    @Override
                    public void onClick(View v) {
                        // Likes need a login; otherwise the login screen opens and nothing is
                        // sent.
                        if (!getService(UserManager.class).isLoggedIn())
                            getService(LoginNavigator.class).showLogin
                                    (ActivitySocialInfo.this);
                        else {
                            // Stores the adapter index directly, with no header offset, so
                            // likeComment's callback updates this row.
                            selectedPosition = position;
                            likeComment(reply.id);
                        }
                    }
                });
                holder.mDianZan.setText(String.valueOf(reply.top_num));
                holder.mUserName.setText(reply.nickname);
                holder.mUserName.setLabelImg(reply.approve_title_icon);
                holder.mUserName.setLevel(reply.level);
                holder.mUserName.setTextColor(reply.nickname_color);
                holder.mUserPic.setSkinUri(reply.approve_icon);
                // A new listener on each bind carries this row's uid, so a recycled row never
                // opens the previous user's space.
                UserSpaceClickListener listener = new UserSpaceClickListener(reply.uid);
                holder.mUserPic.setOnClickListener(listener);
                holder.mUserName.setOnClickListener(listener);
            }
            return convertView;
        }

        /**
         * Its view fields are filled through ViewHolderUnbinder when the constructor binds this
         * holder to the row view.
         */
        public class ViewHolder {
            @BindView(R.id.user_pic)
            CircularImage mUserPic;
            @BindView(R.id.user_name)
            LabelTextView mUserName;
            @BindView(R.id.dian_zan)
            TextView mDianZan;
            @BindView(R.id.comment)
            EmojiconTextView mComment;
            @BindView(R.id.publish_time)
            TextView mPublishTime;
            @BindView(R.id.reply_num)
            TextView mReplyNum;
            @BindView(R.id.layout_comment)
            RelativeLayout mLayoutComment;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Sends a like for the comment id. On success the row at selectedPosition is marked liked and
     * its count goes up by one, so selectedPosition must still point at that row when the answer
     * arrives.
     */
    private void likeComment(String id) {
        if (!getSystem(UserManager.class).isLoggedIn())
            getSystem(LoginNavigator.class).showLogin(this);
        else
            getSystem(UserManager.class).interactNewsComment(id, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess,
                                         String reason) {
                    showToast(reason);
                    if (isSuccess) {
                        // The local item is changed instead of reloading; for example, a count of
                        // 5 becomes 6 through AppUtils.add.
                        adapter.getItem(selectedPosition).top_status = "1";
                        adapter.getItem(selectedPosition).top_num = AppUtils
                                .add(adapter.getItem
                                                (selectedPosition).top_num,
                                        1L);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Calls reportNewsComment for the given comment and only shows the server's reason; the list
     * is not changed.
     */
    private void thumbUpComment(String id) {
        if (!getSystem(UserManager.class).isLoggedIn())
            getSystem(LoginNavigator.class).showLogin(this);
        else
            getSystem(UserManager.class).reportNewsComment(id, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess,
                                         String reason) {
                    showToast(reason);
                }
            });
    }

    /**
     * Called both by the dialog for new comments and by the event bus under
     * "play_comment_success", with the text to post.
     */
    @Subscriber(tag = "play_comment_success")
    private void sendComment(String text) {
        getSystem(UserManager.class).commentNews(socialInfo.id, text, new
                ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess,
                                             String reason) {
                        if (isSuccess) {
                            showToast(getString(R.string.notice_publish_success));
                            // On success, the reason string carries the new comment as JSON, which
                            // is parsed into a TopicReply.
                            TopicReply reply = new Gson().fromJson(reason, TopicReply
                                    .class);
                            // New comments start with zero likes, whatever the JSON held.
                            reply.top_num = "0";
                            List<TopicReply> items = adapter.getItems();
                            // With no list yet, a new list holding only this comment is set;
                            // otherwise the comment goes to the top of the existing list.
                            if (items == null) {
                                items = new ArrayList<>();
                                items.add(reply);
                                adapter.setItems(items);
                            } else {
                                adapter.getItems().add(0, reply);
                                adapter.notifyDataSetChanged();
                            }
                        } else showToast(reason);
                    }
                });
    }

    /**
     * 滚动评论列表
     */
    boolean isScrolledDown = false;
    /**
     * Each event flips direction: the first scrolls down by the web view's measured height over
     * 1000 ms, and the next scrolls back up by the same amount.
     */
    @Subscriber(tag = "scroll_comment")
    private void scrollComment(String text) {
        if(!isScrolledDown){
            mListView.smoothScrollBy(webView.getMeasuredHeight(),1000);
            isScrolledDown = true;
        }else {
            mListView.smoothScrollBy(-webView.getMeasuredHeight(), 1000);
            isScrolledDown = false;
        }
    }

    /**
     * Replies to the comment at selectedPosition, which was set when the row was tapped. The
     * server's JSON answer is parsed and put at the top of the list with zero likes.
     */
    private void replyToComment(String text) {
        if (!getSystem(UserManager.class).isLoggedIn())
            getSystem(LoginNavigator.class).showLogin(this);
        else
            getSystem(UserManager.class).replyComment(adapter.getItem(selectedPosition).id, text, new
                    ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess,
                                                 String reason) {
                            if (isSuccess) {
                                showToast(getString(R.string.notice_publish_success));
                                TopicReply reply = new Gson().fromJson(reason,
                                        TopicReply
                                        .class);
                                reply.top_num = "0";
                                adapter.getItems().add(0, reply);
                                adapter.notifyDataSetChanged();
                            } else showToast(reason);
                        }
                    });
    }

    /**
     * Shows an options popup above the tapped row and wires its four actions to the comment at
     * selectedPosition.
     */
    private void setUpToolBar(View clickedView) {
        // The popup is built and measured once, then reused for later taps.
        if (optionPopup == null) {
            View view = inflater.inflate(R.layout.pop_option, null);
            optionPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            optionPopup.setFocusable(true);
            optionPopup.setOutsideTouchable(true);
            optionPopup.setBackgroundDrawable(getResources().getDrawable(R
                    .color.color_transparency));
            // Measuring with unspecified specs gives the content's natural size, which the
            // placement below needs before the popup has ever been shown.
            view.measure(0, 0);
        }

        View contentView = optionPopup.getContentView();
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] local = new int[2];
        clickedView.getLocationOnScreen(local);
        // Centers the popup horizontally on the row and places it just above, overlapping by 30
        // px. A row at x 0 and 720 wide with a 200-wide popup gives x 260; a row top of 500 with a
        // 100-high popup gives y 430.
        optionPopup.showAtLocation(clickedView, Gravity.NO_GRAVITY, local[0] +
                clickedView.getWidth() / 2 - width / 2, local[1] - height + 30);
        // Reset on each tap, so an earlier own-comment state does not carry over to another row or
        // to a logged-out user.
        isOwnComment = false;
        UserManager userManager = ServiceLocator.getInstance().getService(UserManager
                .class);
        if (userManager.isLoggedIn()) {
            String authUid = userManager.user.getUid();
            String commentUid = adapter.getItem(selectedPosition).uid;
            // equals is called on the logged-in uid, so a null commentUid just leaves isOwnComment
            // false.
            if (authUid.equals(commentUid)) isOwnComment = true;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.option_zan:
                        // option_zan sends through thumbUpComment for the selected comment.
                        thumbUpComment(adapter.getItem(selectedPosition).id);
                        break;
                    case R.id.copy:
                        String text = "";
                        // Any failure while reading or decoding leaves text empty, so an empty
                        // string is copied instead of crashing.
                        try {
                            text = adapter.getItem(selectedPosition).content;
                            text = ToastUtils.decode(text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppUtils.copyToClipboard(text, ActivitySocialInfo.this);
                        break;
                    case R.id.option_copy:
                        // option_copy sends a like for the selected comment.
                        likeComment(adapter.getItem(selectedPosition).id);
                        break;
                    case R.id.option_report:
                        // The label set below matches this branch: own comments are deleted, other
                        // comments are answered.
                        if (isOwnComment) {
                            getSystem(UserManager.class)
                                    .deleteUserComment(adapter.getItem
                                            (selectedPosition).id, "news_comment",
                                            new ResultCallback() {
                                @Override
                                public void onResult(boolean isSuccess, String reason) {
                                    showToast(reason);
                                    // On success, the selected item is removed and the list is
                                    // redrawn.
                                    if (isSuccess) {
                                        adapter.getItems().remove(adapter
                                                .getItem(selectedPosition));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            if (!getSystem(UserManager.class)
                                    .isLoggedIn()) {
                                getSystem(LoginNavigator
                                        .class)
                                        .showLogin(ActivitySocialInfo.this);
                                // Returning here skips the dismiss below, so the popup stays open
                                // while the login screen shows.
                                return;
                            }
                            else {
                                // Switches the shared dialog to reply mode before showing it.
                                isReplyToNews = false;
                                showCommentDialog();
                            }
                        }
                        break;
                }
                optionPopup.dismiss();
            }
        };
        TextView reportView = (TextView) contentView.findViewById(R.id
                .option_report);
        if (isOwnComment) reportView.setText(getString(R.string.delete));
        else reportView.setText(getString(R.string.reply));
        // One listener serves all four options and tells them apart by view id; the listeners are
        // set again on every tap, replacing those from the previous tap.
        reportView.setOnClickListener(listener);
        contentView.findViewById(R.id.option_zan).setOnClickListener(listener);
        contentView.findViewById(R.id.option_copy).setOnClickListener
                (listener);
        contentView.findViewById(R.id.copy).setOnClickListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one share action, always shown in the toolbar.
        menu.add(getString(R.string.share)).setIcon(R.drawable
                .icon_share_white).setOnMenuItemClickListener(new MenuItem
                .OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                shareNews();
                // Returning false leaves the click unconsumed after sharing has started.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void shareNews() {
        ShareInfo info = new ShareInfo();
        // Extends the full page URL with app_share=1 for the shared link.
        info.url = url + "&app_share=1";
        info.title = socialInfo.title;
        info.content = getString(R.string.fx_notice_ad);
        // Uses the first news image when there is one, otherwise a fixed image address.
        info.imageUrl = socialInfo.images == null || socialInfo.images.size() == 0 ?
                "http://img2.app.example/Public/upload/gallery/anchor/2016/03/16/56e8bfc572faa.jpg"
                : socialInfo.images.get(0);
        getSystem(LoginNavigator.class).share(this, info, new ShareDialog
                .OnShareListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the shared ActivityResultHandler after the base class has
        // handled them.
        ServiceLocator.getInstance().getService(ActivityResultHandler.class).onActivityResult(requestCode,
                resultCode, data);
    }

    //用户空间的点击事件
    class UserSpaceClickListener implements View.OnClickListener{

        private String userId;
        /**
         * Keeps the uid of the row it was made for and opens ActivityUserSpace with it under the
         * key "userId".
         */
        public  UserSpaceClickListener(String userId){
            this.userId = userId;
        }
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("userId",userId);
            ToastUtils.startActivity(ActivitySocialInfo.this, ActivityUserSpace.class,bundle);
        }
    }
}
