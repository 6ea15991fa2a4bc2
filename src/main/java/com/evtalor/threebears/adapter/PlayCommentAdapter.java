/*
 * Binds Comment items into list rows and handles taps on them: opening the author's space, liking,
 * opening replies, and an options popup for report, copy and delete. Each getView call builds a
 * CommentClickListener that holds that row's comment and position, and every tap on the row,
 * avatar, name, like count or reply count is routed through it by view id. Network actions go
 * through UserManager, and the endpoint is chosen by bbsMode (set later by setter) and
 * isShortVideo (fixed at construction). A successful like updates the comment and its row in
 * place; a successful delete removes the item and refreshes the whole list.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.fragment.module.player.CommentReplyFragment;
import com.evtalor.threebears.fragment.module.player.FlashFragmentHost;
import com.evtalor.threebears.model.Comment;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

public class PlayCommentAdapter extends ListBaseAdapter<Comment> {

    private Context context;
    /**
     * Selects the short-video endpoints for like, report and delete when bbsMode is off, and is
     * passed to the reply fragment as "isShort".
     */
    private boolean isShortVideo;
    private LayoutInflater inflater;

    public PlayCommentAdapter(Context context, boolean isShortVideo) {
        this.context = context;
        this.isShortVideo = isShortVideo;
        inflater = LayoutInflater.from(context);
    }

    /**
     * When true, like, report and delete go to the user-published (bbs) endpoints, and
     * isShortVideo is not consulted for them.
     */
    private boolean bbsMode = false;
    /**
     * Only used when opening the reply fragment, where it is passed as "id" and to updateComment;
     * it may still be null if setTopicId was never called.
     */
    private String topicId;
    /**
     * When set, it takes over the reply-count tap, so the reply fragment is not opened, and it is
     * also told after a report from the popup.
     */
    private OnActionDoneListener actionListener;

    public void setBbsMode(boolean bbsMode) {
        this.bbsMode = bbsMode;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setActionListener(OnActionDoneListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Told which comment and list position were reported from the popup; a null listener means a
     * report only notifies actionListener.
     */
    private OnReportListener reportListener;

    public void setReportListener(OnReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public interface OnReportListener {
        public void onReport(Comment comment, int position);
    }

    public interface OnActionDoneListener {
        public void onActionDone();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A new row is inflated only when there is no view to recycle; a recycled row already
        // carries its holder as its tag, so the lookups by id run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_video_play_comment_listview, null);
            holder = new CommentViewHolder();
            holder.avatar = (CircularImage) convertView
                    .findViewById(R.id.user_pic);
            holder.likeCount = (TextView) convertView
                    .findViewById(R.id.dian_zan);
            holder.nameView = (LabelTextView) convertView
                    .findViewById(R.id.user_name);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.comment);
            holder.publishTimeView = (TextView) convertView
                    .findViewById(R.id.publish_time);
            holder.replyCountView = (TextView) convertView
                    .findViewById(R.id.reply_num);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        final Comment comment = getItem(position);

        // A comment addressed to someone is shown as the reply label plus a blue "@name:" prefix
        // before the decoded text, e.g. to_user "Ann" gives the label, then "@Ann:", then the
        // content; otherwise only the decoded content is shown.
        if (!TextUtils.isEmpty(comment.to_user)) {
            Spanned spannedText = Html.fromHtml(
                    context.getString(R.string.reply) + "<font color='#26a9e1'>@"
                            + comment.to_user + ":</font>" +
                            ToastUtils.decodeContent(comment.content)
            );
            holder.contentView.setText(spannedText);
        } else {
            holder.contentView.setText(ToastUtils.decodeContent(comment.content));
        }
        holder.nameView.setText(comment.nickname);
        holder.nameView.setLevel(comment.level);
        holder.nameView.setTextColor(comment.nickname_color);
        holder.avatar.setSkinUri(comment.approve_icon);

        // The time is followed by a separator so it reads as one line with the reply count beside
        // it.
        holder.publishTimeView.setText(comment.create_time + " · ");
        // A null, empty or "0" reply_num gets a transparent background and the bare label; any
        // other value, such as "12", is put in front of the label on a grey rounded background.
        if (!"0".equals(comment.reply_num) && !TextUtils.isEmpty(comment.reply_num)) {
            holder.replyCountView.setBackgroundResource(R.drawable.shape_rectangle_circular_gray);
            holder.replyCountView.setText(comment.reply_num + "回复");
        } else {
            holder.replyCountView.setBackgroundResource(R.color.color_transparency);
            holder.replyCountView.setText("回复");
        }


        ServiceLocator.getInstance().getService(ImageLoader.class)
                .displayImage(context, holder.avatar, comment.image, R.drawable.default_img);

        // A liked comment gets the filled thumb icon, any other the plain one, so a recycled row
        // never keeps the previous comment's icon.
        if (AppUtils.isTrue(comment.top_status)) {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_ic_zan_1, 0, 0, 0);
        } else {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_ic_zan, 0, 0, 0);
        }
        holder.likeCount.setText(comment.top_num);
        holder.nameView.setLabelImg(comment.approve_title_icon);
        holder.avatar.setSkinUri(comment.approve_icon);

        // One listener per bind carries this comment and position, so a recycled row never acts on
        // the comment it showed before.
        CommentClickListener listener = new CommentClickListener(comment, holder.likeCount, position);
        holder.replyCountView.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);
        holder.nameView.setOnClickListener(listener);
        holder.likeCount.setOnClickListener(listener);
        // The row itself also gets the listener; its id is matched against layout_comment in
        // onClick to open the options popup.
        convertView.setOnClickListener(listener);

        return convertView;
    }


    class CommentViewHolder {
        CircularImage avatar;
        TextView likeCount;
        LabelTextView nameView;
        TextView contentView;
        TextView publishTimeView;

        TextView replyCountView;
    }

    class CommentClickListener implements View.OnClickListener {
        private Comment comment;
        private TextView likeView;
        private int position;

        public CommentClickListener(Comment comment, TextView likeView, int position) {
            this.comment = comment;
            this.likeView = likeView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the ids listed below react; a tap on a view with any other id does nothing.
            switch (v.getId()) {
                case R.id.user_pic:
                case R.id.user_name:
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", comment.uid);
                    AppUtils.startActivity(context, ActivityUserSpace.class, bundle);
                    break;
                case R.id.dian_zan:
                    likeComment(comment, likeView);
                    break;
                // Shows the popup anchored on the tapped row, for this row's comment and position.
                case R.id.layout_comment:
                    showOptionPopup(v, comment, position);
                    break;
                case R.id.reply_num:
                    // A set actionListener replaces the default of opening the reply fragment.
                    if (actionListener != null) {
                        actionListener.onActionDone();
                    } else {
                        // The adapter's context must implement FlashFragmentHost, or the cast
                        // below fails; the opened fragment then gets the comment, topic id and
                        // video type both as arguments and through updateComment.
                        Bundle args = new Bundle();
                        args.putString("id", topicId);
                        args.putSerializable("comment", comment);
                        args.putBoolean("isShort", isShortVideo);
                        ((FlashFragmentHost) context).showFlashFragment(CommentReplyFragment.class, args)
                                .updateComment(comment, topicId, isShortVideo);
                    }
                    break;
            }
        }
    }

    /**
     * Created on first use and then reused for every row, so its content view and the views in it
     * are shared between comments.
     */
    public PopupWindow popupWindow;

    private void showOptionPopup(View v, Comment comment, int position) {
        if (popupWindow == null) {
            View view = inflater.inflate(R.layout.pop_option, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparency));
            // Measuring with 0 for both specs measures the content at its natural size; this runs
            // once, and the size is read back later for positioning.
            view.measure(0, 0);
        }
        View viewPopup = popupWindow.getContentView();
        // Built anew on every show so the popup's buttons act on the comment and position of the
        // row just tapped.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.option_report:
                        if (reportListener != null) {
                            reportListener.onReport(comment, position);
                        }
                        if (actionListener != null) {
                            actionListener.onActionDone();
                        }
                        break;
                    case R.id.option_zan:
                        // The option_zan button files a report for the comment, not a like.
                        reportComment(comment);
                        break;
                    case R.id.copy:
                        AppUtils.copyToClipboard(comment.content, context);
                        break;
                    case R.id.option_copy:
                        UserManager userManager = ServiceLocator.getInstance().getService(UserManager.class);
                        // A logged-out user is sent to login, and the return skips the dismiss
                        // below, so the popup stays open.
                        if (!userManager.isLoggedIn()) {
                            ToastUtils.startActivity(context, ActivityLogin.class);
                            return;
                        }

                        // The author deletes their own comment; for anyone else the button likes
                        // it, updating the like view found inside the anchored row.
                        if (comment.uid.equals(userManager.user.getUid()))
                            deleteComment(comment);
                        else
                            likeComment(comment, (TextView) v.findViewById(R.id.dian_zan));
                        break;

                }
                // Every other path closes the popup after its action.
                popupWindow.dismiss();
            }
        };
        viewPopup.findViewById(R.id.option_report).setOnClickListener(listener);
        viewPopup.findViewById(R.id.option_zan).setOnClickListener(listener);
        TextView copyView = (TextView) viewPopup.findViewById(R.id.option_copy);

        UserManager userManager = ServiceLocator.getInstance().getService(UserManager.class);

        // Hidden again on each show because the popup is reused; only a logged-in author sees the
        // option, relabelled as delete, with its divider.
        copyView.setVisibility(View.GONE);
        viewPopup.findViewById(R.id.line2).setVisibility(View.GONE);

        if (userManager.isLoggedIn()) {
            if (userManager.user.getUid().equals(comment.uid)) {
                copyView.setText(context.getString(R.string.delete));
                copyView.setVisibility(View.VISIBLE);
                viewPopup.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            }
        }

        copyView.setOnClickListener(listener);
        viewPopup.findViewById(R.id.copy).setOnClickListener(listener);

        // The popup is centred over the anchor and raised by its own height less 30 px, e.g. an
        // anchor at x 100, width 400 with a 200 px wide popup gives x 100 + 200 - 100 = 200, and
        // an anchor top of 500 with a 120 px tall popup gives y 410.
        final int popupWidth = viewPopup.getMeasuredWidth();
        final int popupHeight = viewPopup.getMeasuredHeight();
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight + 30);
    }

    /**
     * Routing, as for like: short video to the short-comment report, other video comments to the
     * video report, bbs to the bbs report. The callback only toasts the server message.
     */
    private void reportComment(final Comment comment) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                AppUtils.showToast(msg);
            }
        };
        if (!bbsMode) {
            if (isShortVideo) {
                ServiceLocator.getInstance().getService(UserManager.class).reportShortVideoComment(comment.id, callback);
            } else {
                ServiceLocator.getInstance().getService(UserManager.class).reportVideoComment(comment.id, callback);
            }
        } else {
            ServiceLocator.getInstance().getService(UserManager.class).reportUserPublishComment(comment.id, callback);
        }
    }

    /**
     * Takes the like view from the caller and updates it directly when the request succeeds,
     * without rebinding the list.
     */
    private void likeComment(final Comment comment, final TextView likeView) {
        // A comment already liked (top_status 1) only gets a toast and sends no request.
        if (comment.top_status == 1) {
            AppUtils.showToast("已点赞");
        } else {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    AppUtils.showToast(msg);
                    // Only on success is the comment marked liked, its count raised by one and the
                    // view given the new count and filled icon; on failure only the server message
                    // is shown.
                    if (success) {
                        comment.top_status = 1;
                        comment.top_num = AppUtils.addToNumber(comment.top_num, 1L);
                        likeView.setText(comment.top_num);
                        likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_ic_zan_1, 0, 0, 0);
                    }
                }
            };
            // Same routing as report: bbs first, then short video, then other videos, which passes
            // an empty second argument.
            if (!bbsMode) {
                if (isShortVideo) {
                    ServiceLocator.getInstance().getService(UserManager.class).interactShortVideoComment(comment.id, callback);
                } else {
                    ServiceLocator.getInstance().getService(UserManager.class).interactVideoComment(comment.id, "", callback);
                }
            } else {
                ServiceLocator.getInstance().getService(UserManager.class).interactUserPublishComment(comment.id, callback);
            }
        }
    }

    /**
     * Deletes on the server by comment id plus a type string chosen by mode: "user_bbs_comment"
     * for bbs, "video_short_comment" for short videos, "video_comment" otherwise.
     */
    private void deleteComment(final Comment comment) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                AppUtils.showToast(msg);
                if (success) {
                    // The deleted comment is removed from the backing list by object and the list
                    // is refreshed; on failure the list is left unchanged.
                    getItems().remove(comment);
                    PlayCommentAdapter.this.notifyDataSetChanged();
                }
            }
        };
        if (bbsMode) {
            ServiceLocator.getInstance().getService(UserManager.class).deleteUserComment(comment.id, "user_bbs_comment", callback);
        } else {
            if (isShortVideo)
                ServiceLocator.getInstance().getService(UserManager.class).deleteUserComment(comment.id, "video_short_comment", callback);
            else
                ServiceLocator.getInstance().getService(UserManager.class).deleteUserComment(comment.id, "video_comment", callback);
        }
    }

}
