/*
 * Shows a paged list of comments on the news item whose id arrives in the intent, and lets the
 * user post a comment, reply to one, top it, report it or copy its text. onCreate reads the
 * extras, builds the list and a bottom fragment, loads the first page and, unless told not to,
 * opens the input dialog. Every load goes through loadComments, which takes the page number and
 * size from the refresh layout, so paging state lives in that layout: the first page replaces the
 * items and later pages append. One CommentDialog sends either a new comment or a reply, depending
 * on publishAsComment and replyToCommentId, which the adapter's onReport callback sets. The
 * activity is registered on EventBus from onCreate to onDestroy, so it reloads after a login event
 * and also posts a comment on the "play_comment_success" tag.
 */
package com.evtalor.threebears.activity.circle;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.TopicReplyAdapter;
import com.evtalor.threebears.fragment.module.player.PlayerBottomFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.TopicReply;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.CommentDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 资讯的评论列表
 */
public class ActivityInfoCommentList extends BaseToolBarActivity {
    /**
     * Parent of the list view, taken by a cast in setupListView; it holds the page count, the page
     * size and the first-page state that loadComments reads.
     */
    private AutoLoadRefreshLayout refreshLayout;
    /**
     * Created on the first call to showCommentInputDialog and reused afterwards, so its send
     * listener is attached only once.
     */
    private CommentDialog           commentInputDialog;
    private PlayerBottomFragment    bottomFragment;
    private TopicReplyAdapter commentAdapter;
    private String                  topicId;
    /**
     * Text from the "nums" extra, or "0" when it is missing or empty; it is used only to seed the
     * comment count in the bottom fragment.
     */
    private String                  commentCount;
    /**
     * One-shot flag: showCommentInputDialog clears it after the first opening, so only that
     * opening uses the emoji show type.
     */
    private boolean                 showEmojiOnOpen;
    /**
     * Set by the adapter's onReport callback and read by replyToComment when the dialog is in
     * reply mode.
     */
    private String                  replyToCommentId;
    // 是作为评论发布，还是用于回复某一个评论
    private boolean publishAsComment = true;

    @Override
    public String initToolBar(Toolbar toolbar) {
        // The string returned here is handed to the base toolbar activity as the screen title.
        return getString(R.string.social_info_commnet_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_info);
        // Registering before any load lets the "loginCallBack" and "play_comment_success"
        // subscribers receive events for as long as the screen lives; onDestroy undoes this.
        EventBus.getDefault().register(this);
        topicId = getIntent().getStringExtra("id");// 根据id拿评论
        commentCount = getIntent().getStringExtra("nums");// 获取底部评论栏里的评论数目
        // TextUtils.isEmpty is true for both null and "", so a missing extra and an empty one both
        // become "0".
        commentCount = TextUtils.isEmpty(commentCount) ? "0" : commentCount;
        showEmojiOnOpen = getIntent().getBooleanExtra("isEmoji", false);
        // Defaults to false when the extra is absent, so the input dialog opens unless the caller
        // passes true.
        boolean isNotShow = getIntent().getBooleanExtra("isNotShow", false);//是否要弹出输入弹框
        // Must run before loadComments, because loadComments reads refreshLayout for paging and
        // setupListView is what assigns it.
        setupViews();
        loadComments();
        if (!isNotShow) {
            showCommentInputDialog();
        }
    }

    private void setupViews() {
        setupListView();
        setupBottomFragment();
    }

    private void setupBottomFragment() {
        // The Video object only carries the comment count into PlayerBottomFragment.newInstance;
        // its id is the fixed value "gone".
        Video video = new Video();
        video.id = "gone";
        video.comment_num = commentCount;
        bottomFragment = PlayerBottomFragment.newInstance(video);
        //设置底部的 增加 动态评论数
        getSystem(FragmentManagerHelper.class).replaceFragment(this, R.id.comment,
                                                  bottomFragment);
    }

    private void setupListView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // Pads the bottom of the list by 50dp, converted to pixels by ToastUtils.dpToPx.
        listView.setPadding(0, 0, 0, ToastUtils.dpToPx(50.0F));
        commentAdapter = new TopicReplyAdapter(this);
        // Relies on the list view's direct parent being an AutoLoadRefreshLayout; with any other
        // parent this cast throws ClassCastException.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyText(getString(R.string.No_comments));
        // Refresh and load-more both call loadComments. Which page is fetched depends only on the
        // layout's page count at that moment.
        refreshLayout
                .setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

                    @Override
                    public void onRefresh() {
                        loadComments();
                    }

                    @Override
                    public void onLoadMore(AutoLoadRefreshLayout layout, View footerView,
                                           int listSize) {
                        loadComments();

                    }
                });
        listView.setAdapter(commentAdapter);
        commentAdapter.setListener(new TopicReplyAdapter.TopicReplyListener() {
            @Override
            public void onDing(final String id, View targetView, final int position) {
                // onDing tops the tapped comment. The position is captured now and used again when
                // the server answers.
                topComment(id, position);
            }

            @Override
            public void onReport(String id, int position) {
                // Puts the dialog into reply mode and records the target comment id before the
                // dialog opens, so the next send goes to replyToComment.
                publishAsComment = false;
                replyToCommentId = id;
                showCommentInputDialog();
            }

            @Override
            public void onZan(String id) {
                // The adapter's onZan callback is wired to reportComment.
                reportComment(id);
            }

            @Override
            public void onCopy(int position) {
                String result = "";
                // Any exception here, such as a bad position or an item that is not a TopicReply,
                // leaves result as "", so an empty string is copied.
                try {
                    TopicReply TopicReply = (TopicReply) commentAdapter
                            .getItem(position);
                    result = TopicReply.content;
                    result = ToastUtils.decodeText(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.copyToClipboard(result, ActivityInfoCommentList.this);

            }
        });
    }

    /**
     * Asks UserManager to act on the comment. On success it marks the item at the saved position
     * with top_status "1", replaces top_num with AppUtils.addToNumber(top_num, 1L), and redraws
     * the list.
     */
    private void topComment(String id, final int position) {
        getSystem(UserManager.class).interactNewsComment(id,
                                                     new ResultCallback() {
                                                         @Override
                                                         public void onResult(boolean
                                                                                   isSuccessful,
                                                                                   String message) {
                                                             // The server message is shown whether the call
                                                             // succeeded or failed.
                                                             showToast(message);
                                                             if (isSuccessful) {
                                                                 ((TopicReply) commentAdapter
                                                                          .getItem(position))
                                                                         .top_status =
                                                                         "1";
                                                                 ((TopicReply) commentAdapter
                                                                          .getItem(position)).top_num =
                                                                         AppUtils.addToNumber(((TopicReply) commentAdapter
                                                                                              .getItem(position)).top_num,
                                                                                            1L);
                                                                 commentAdapter
                                                                         .notifyDataSetChanged();
                                                             }
                                                         }
                                                     });

    }

    /**
     * Only forwards the id to UserManager and shows the returned message; the list itself is not
     * changed.
     */
    private void reportComment(String id) {

        getSystem(UserManager.class).reportNewsComment(id,
                                                     new ResultCallback() {
                                                         @Override
                                                         public void onResult(boolean
                                                                                   isSuccessful,
                                                                                   String message) {
                                                             showToast(message);
                                                         }
                                                     });
    }

    private void loadComments() {
        // Fetches one page of comments for topicId, with type fixed to "1". page and pagesize are
        // sent as strings built from the layout's counters.
        VideoListRequest request = new VideoListRequest("News",
                                                                          "comments");
        request.id = topicId;
        request.type = "1";
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        BaseRequestCallback<List<TopicReply>> callback = new BaseRequestCallback<List<TopicReply>>() {
            @Override
            public void onSuccess(List<TopicReply> result,
                                      ResponseError error) {
                super.onSuccess(result, error);
                // The result goes to the layout first. Then a first-page load replaces the
                // adapter's items and any later page is appended.
                refreshLayout.setLoadOver(result);
                if (refreshLayout.isFirstPage())
                    commentAdapter.setItems(result);
                else
                    commentAdapter.addItems(result);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure only the loading state is ended; the items already shown stay as they
                // are.
                refreshLayout.finishLoad();
            }
        };
        getSystem(HttpService.class).sendRequest(this,
                                                      request, callback);
    }

    /**
     * Builds the dialog on first use, then picks its show type and shows it.
     */
    private void showCommentInputDialog() {
        if (commentInputDialog == null) {
            commentInputDialog = new CommentDialog();
            commentInputDialog
                    .setSendListener(new CommentDialog.OnSendListener() {
                        @Override
                        public void onSend(View sendButton, String comment) {
                            // A send from the dialog is routed by publishAsComment: true posts a
                            // new comment on the topic, and false replies to replyToCommentId.
                            if (publishAsComment)
                                sendComment(comment);
                            else
                                replyToComment(comment);
                        }
                    });
        }

        // Show type 1 is used only while showEmojiOnOpen is set, which is at most once; every
        // other opening uses type 0.
        if (showEmojiOnOpen) {
            commentInputDialog.setShowType(1);
            showEmojiOnOpen = false;
        } else
            commentInputDialog.setShowType(0);
            // This call sits outside the if/else, so the dialog is shown in both branches.
            commentInputDialog.showDialog(getSupportFragmentManager(), "");
    }


    /**
     * Sends the reply text for replyToCommentId. On success the message is parsed as a JSON
     * TopicReply, added to the top of the list from getItems, and the adapter is notified; on
     * failure the message is shown.
     */
    private void replyToComment(String content) {
        getSystem(UserManager.class)
                .replyComment(replyToCommentId, content,
                                     new ResultCallback() {

                                         @Override
                                         public void onResult(boolean isSuccessful,
                                                                   String message) {
                                             if (isSuccessful) {

                                                 showToast(getString(R.string.notice_publish_success));
                                                 TopicReply topicReply = new Gson()
                                                         .fromJson(message,
                                                                             TopicReply.class);
                                                 // The new reply is given top_num "0" before it is
                                                 // displayed.
                                                 topicReply.top_num = "0";
                                                 List<TopicReply> comments = commentAdapter
                                                         .getItems();
                                                 comments.add(0, topicReply);
                                                 commentAdapter
                                                         .notifyDataSetChanged();
                                             } else
                                                 showToast(message);
                                         }
                                     });
    }

    /**
     * Posts the text as a comment on topicId. Because of the Subscriber tag it also runs when a
     * String is posted on EventBus with "play_comment_success", not only from the dialog.
     */
    @Subscriber(tag = "play_comment_success")
    private void sendComment(String comment) {
        getSystem(UserManager.class).commentNews(topicId,
                                                     comment,
                                                     new ResultCallback() {

                                                         @Override
                                                         public void onResult(boolean isSuccessful,
                                                                                   String message) {
                                                             if (isSuccessful) {

                                                                 showToast(getString(R.string.notice_publish_success));
                                                                 TopicReply
                                                                         comment =
                                                                         new Gson()
                                                                                 .fromJson(message,
                                                                                                     TopicReply.class);
                                                                 // The new comment is given top_num "0" before it is
                                                                 // inserted.
                                                                 comment.top_num = "0";

                                                                 //增加一条评论
                                                                 List<TopicReply> comments = commentAdapter
                                                                         .getItems();
                                                                 // getItems may be null before any page has loaded;
                                                                 // in that case a one-item list is installed with
                                                                 // setItems, otherwise the comment is inserted at
                                                                 // index 0 and the adapter is notified.
                                                                 if (comments ==
                                                                             null) {
                                                                     comments =
                                                                             new ArrayList<TopicReply>();
                                                                     comments.add(comment);
                                                                     commentAdapter
                                                                             .setItems(comments);
                                                                 } else {
                                                                     comments.add(0,
                                                                                  comment);
                                                                     commentAdapter
                                                                             .notifyDataSetChanged();
                                                                 }

                                                             } else
                                                                 showToast(message);
                                                         }
                                                     });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * After a login event the layout's paging is reset before reloading, so the list is fetched
     * again as a fresh load.
     */
    @Subscriber(tag = "loginCallBack")
    private void login(User user) {
        refreshLayout.resetPaging();
        loadComments();
    }
}
