/*
 * Shows the comments on a video, with an optional featured editor comment as a list header, and
 * lets a logged-in user post a comment on the video or reply to one comment. onViewCreated runs
 * initView (title bar, input bar, list) and then loadComments(true). Both kinds of post share one
 * CommentDialog, and the commentingOnVideo flag picks sendComment or sendReply at the moment the
 * text is sent. After a successful post, paging is reset and the first page is reloaded. The
 * video's mIsShortVideo flag chooses between the short-video and regular endpoints for posting,
 * replying and listing. Scrolling down the list hides the text and comment bars, and scrolling up
 * or reaching the top shows them again.
 */
package com.evtalor.threebears.fragment.module.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.DebugLog;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.PlayCommentAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Comment;
import com.evtalor.threebears.model.Editor;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.CategoryTypeRequest;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.CommentDialog;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class FlashCommentFragment extends BaseFragment {
    private Video video;
    View header;
    private ListView commentList;
    private PlayCommentAdapter commentAdapter;
    private CommentDialog inputDialog;
    private View textLayout;
    private View commentLayout;
    private boolean commentingOnVideo;
    private AutoLoadRefreshLayout refreshLayout;
    private String TAG = "FragmentPlayerFlashComment";
    private Comment selectedComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here, but initList, loadComments and updateHeader all dereference
        // video, so "key_video" is needed in practice.
        if (getArguments() != null) {
            video = (Video) getArguments().getSerializable("key_video");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_player_flash_comment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        loadComments(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only entering landscape dismisses the input dialog and the adapter's popup; a change to
        // portrait leaves them as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            hideInput();
            if (commentAdapter != null && commentAdapter.popupWindow != null){
                commentAdapter.popupWindow.dismiss();
            }
        }
    }

    public void hideInput(){
        // Does nothing when the dialog was never created or is not showing.
        if (inputDialog != null && inputDialog.isShowing()){
            inputDialog.dismiss();
        }
    }

    private void initView() {
        TextView tvMore = (TextView) rootView.findViewById(R.id.tv_more);
        tvMore.setCompoundDrawablesWithIntrinsicBounds(null, null, getSystem(ColorProvider.class).getDrawable(R.drawable.cancel_text), null);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.comments);
        tvMore.setVisibility(View.VISIBLE);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FlashFragmentHost) getActivity()).hideFlashFragment();
            }

        });
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //阻止穿越
            }
        });

        initTextLayout();
        initList();
    }

    private void initTextLayout() {
        textLayout = rootView.findViewById(R.id.layout_text);
        commentLayout = rootView.findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentInput();
            }
        });
    }

    /**
     * Not logged in opens the login screen instead. commentingOnVideo = true sends the dialog text
     * to sendComment, which posts a new comment on the video itself.
     */
    public void showCommentInput() {
        if (getSystem(UserManager.class).isLoggedIn()) {
            commentingOnVideo = true;
            showInputDialog();
        } else {
            ToastUtils.startActivity(getContext(), ActivityLogin.class);
        }
    }

    private void showInputDialog(){
        // The dialog and its listener are created once. commentingOnVideo is read at send time,
        // so whichever path set it last before showing decides the target.
        if (inputDialog == null) {
            inputDialog = new CommentDialog();
            inputDialog.setSendListener(new CommentDialog.OnSendListener() {
                @Override
                public void onSend(View v, String text) {
                    if (commentingOnVideo) {
                        sendComment(text);
                    } else {
                        sendReply(text);
                    }
                }
            });
        }
        inputDialog.show(getFragmentManager(), "");
    }

    /**
     * Replies to selectedComment. With nothing selected the text is dropped silently.
     */
    private void sendReply(String text){
        if(selectedComment != null){
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean isSucess, String info) {
                    // A successful reply shows a toast, resets paging and reloads the first page;
                    // a failure shows the server's info text.
                    if (isSucess) {
                        //回复成功
                        showToast(getString(R.string.conmment_successfully));
                        refreshLayout.resetPaging();
                        loadComments(true);
                    }else {
                        showToast(info);
                    }
                }
            };
            if (video.mIsShortVideo) {
                getSystem(UserManager.class).replyShortComment(selectedComment.id, text, callback);
            } else {
                getSystem(UserManager.class).replyComment(selectedComment.id, text, callback);
            }
        }
    }

    private void sendComment(String text){
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean isSucess, String info) {
                // Unlike a reply, a successful comment shows no toast and only reloads the list
                // from the first page.
                if (isSucess) {
                    refreshLayout.resetPaging();
                    loadComments(true);
                }else {
                    showToast(info);
                }
            }
        };
        if (video.mIsShortVideo){
            getSystem(UserManager.class).commentShortVideo(video.id,text,callback);
        }else {
            getSystem(UserManager.class).commentVideo(video.id, text, callback);
        }
    }

    /**
     * refresh true replaces the rows and scrolls to the top, and false appends them. The page
     * number is read from refreshLayout when the request is built, which is why the posting paths
     * call resetPaging before asking for a refresh.
     */
    private void loadComments(final boolean refresh) {
        BaseRequestCallback callback = new BaseRequestCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> data, ResponseError error) {
                super.onSuccess(data, error);

                refreshLayout.setLoadOver(data);
                if (refresh) {
                    commentAdapter.setItems(data);
                    commentList.smoothScrollToPosition(0);
                } else {
                    commentAdapter.addItems(data);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failure only ends the loading state; rows already shown stay.
                refreshLayout.finishLoad();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        };
        // The request starts with the short-video comment API and switches to VideoCommentList for
        // regular videos. Page and page size are sent as decimal strings.
        CategoryTypeRequest request = new CategoryTypeRequest("Base", "videoShortCommentList");
        request.id = video.id;
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";
        if (!video.mIsShortVideo) {
            request.setApi("VideoCommentList");
        }
        getSystem(HttpService.class).request(getContext(), request, callback);
    }

    private void initList() {
        commentList = (ListView) rootView.findViewById(R.id.listView);
        // The layout must make an AutoLoadRefreshLayout the ListView's direct parent.
        refreshLayout = (AutoLoadRefreshLayout) commentList.getParent();
        refreshLayout.setEmptyText(getString(R.string.No_comments));
        // Header order is the featured comment header, if any, followed by a blank spacer whose
        // height is R.dimen.indicator_max_height.
        updateHeader();
        commentAdapter = new PlayCommentAdapter(getActivity(),video.mIsShortVideo);
        commentAdapter.setTopicId(video.id);
        commentList.setAdapter(commentAdapter);
        View view = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.indicator_max_height));
        view.setLayoutParams(lp);
        commentList.addHeaderView(view);

        // Pull-to-refresh reloads the first page and load-more appends the next one; the page
        // argument passed in is not used, since loadComments reads the page from refreshLayout.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadComments(true);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View container, int page) {
                loadComments(false);
            }
        });
        commentAdapter.setReportListener(new PlayCommentAdapter.OnReportListener() {
            @Override
            public void onReport(Comment commt, int floor) {
                // Tapping reply on a comment selects it and clears commentingOnVideo, so the
                // dialog's send goes to sendReply.
                commentingOnVideo = false;
                selectedComment = commt;
                showInputDialog();
            }
        });
        refreshLayout.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Starts at 0 and holds the previous first visible position, so the sign of the change
            // gives the scroll direction.
            private int lastFirstVisible;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleCount, int totalCount) {
                // Only a change of the first visible position counts. An increase hides both bars
                // and a decrease shows them: e.g. 3 to 5 hides them and 5 to 4 shows them. The
                // visibility checks avoid setting a state that is already in place.
                if (lastFirstVisible != firstVisibleItem) {
                    if (firstVisibleItem > lastFirstVisible && textLayout.getVisibility() != View.GONE) {
                        DebugLog.log(TAG, "onScroll: 向上滚动，隐藏内容");
                        textLayout.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.GONE);
                    } else if (firstVisibleItem < lastFirstVisible && textLayout.getVisibility() != View.VISIBLE) {
                        DebugLog.log(TAG, "onScroll: 向下滚动，显示头和尾");
                        textLayout.setVisibility(View.VISIBLE);
                        commentLayout.setVisibility(View.VISIBLE);
                    }
                    lastFirstVisible = firstVisibleItem;
                }
                // Reaching the top always brings the bars back, even when the first visible
                // position did not change, e.g. after a reload scrolls to position 0.
                if (firstVisibleItem == 0 && textLayout.getVisibility() != View.VISIBLE) {
                    textLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the scroll listener, which refers to textLayout and commentLayout from the
        // destroyed view.
        if (refreshLayout != null){
            refreshLayout.setOnScrollListener(null);
        }
    }



    /**
     * Adds or removes the featured header to match video.fx_comment. An existing header is reused
     * and only its contents are rebound, so switching from a video that has a featured comment to
     * one without removes the header.
     */
    private void updateHeader() {
        if (video.fx_comment == null) {
            if (header!=null){
                commentList.removeHeaderView(header);
                header = null;
            }
        } else {
            if (header == null){
                header = View.inflate(getActivity(), R.layout.header_video_comment, null);
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //屏蔽穿透
                    }
                });
                commentList.addHeaderView(header);
            }
            final Editor edi = video.fx_comment;
            LabelTextView tvName = (LabelTextView)header.findViewById(R.id.tv_user_name);
            CircularImage imgHead = (CircularImage)header.findViewById(R.id.fx_image);
            ((TextView)header.findViewById(R.id.fx_comment)).setText(edi.comment);
            tvName.setText(edi.name);
            tvName.setLabelImg(edi.approve_title_icon);
            imgHead.setSkinUri(edi.approve_icon);
            getSystem(ImageLoader.class).loadImage(this,imgHead,edi.image,R.drawable.default_img);
        }
    }


    @Override
    public void onCreateData(Bundle bundle) {
        super.onCreateData(bundle);

        // The bundle parameter is not used; the video is read again from the fragment's arguments,
        // and then the header and comments follow that video.
        video = (Video) getArguments().getSerializable("key_video");
        updateHeader();
        loadComments(true);
    }
}
