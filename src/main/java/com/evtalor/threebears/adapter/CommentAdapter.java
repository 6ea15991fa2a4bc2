/*
 * Binds comment rows for a list and handles the taps on each row's parts. getView fills a recycled
 * row from a Comment and attaches a fresh CommentClickListener that knows that row's comment and
 * position. A row click opens a shared options popup; the popup's buttons and the like-count view
 * lead to report, delete, like or copy actions. Each action goes through UserManager with a
 * ResultCallback that shows the server message as a toast. Only a successful delete changes the
 * list itself; a successful like updates the Comment and its like view in place. The isMyList flag
 * picks which endpoints report and like use, so set it before the user can tap.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.Comment;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * 评论 adapter
 */

public class CommentAdapter extends ListBaseAdapter<Comment> {
    private OptionListener optionListener;
    private ReplyListener replyListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Created on the first showOptionPopup call and reused afterwards; its buttons get a new
     * listener on every show.
     */
    public PopupWindow optionPopup;
    /**
     * This flag chooses between the user-publish and video endpoints in toggleComment and
     * likeComment.
     */
    private boolean isMyList;

    public interface OptionListener {
        void onOption(Comment item, int position);
    }

    /**
     * Called when the reply count is tapped and when the popup's option_report button is pressed.
     */
    public interface ReplyListener {
        void onReply(Comment item);
    }

    /**
     * The inflater comes from this context, so rows take their theme from the context passed in.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setMyList(boolean isMyList) {
        this.isMyList = isMyList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A null convertView means a new row: inflate it once and cache its child views in a
        // holder stored as the tag. A reused row reads the holder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_play_comment_listview, null);
            holder = new CommentViewHolder();
            holder.avatar = (CircularImage) convertView.findViewById(R.id.user_pic);
            holder.likeCount = (TextView) convertView.findViewById(R.id.dian_zan);
            holder.userName = (LabelTextView) convertView.findViewById(R.id.user_name);
            holder.content = (TextView) convertView.findViewById(R.id.comment);
            holder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            holder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
            holder.hotTag = (ImageView)convertView.findViewById(R.id.hot_rec); //热门
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        final Comment comment = getItem(position);

        // A non-empty to_user turns the text into "reply @name:" with the name in blue, followed
        // by the formatted content. The string goes through Html.fromHtml so the font tag is shown
        // as colour.
        if (!TextUtils.isEmpty(comment.to_user)) {
            Spanned reply = Html.fromHtml(context.getString(R.string.reply) + "<font color='#26a9e1'>@" + comment.to_user + ":</font>" + ToastUtils.formatContent(comment.content));
            holder.content.setText(reply);
        } else {
            holder.content.setText(ToastUtils.formatContent(comment.content));
        }

        // Both branches set visibility because a recycled row may still show the tag from its
        // earlier comment.
        if ("1".equals(comment.is_hot)) {  //热门标识  1 开启
            holder.hotTag.setVisibility(View.VISIBLE);
        }else{
            holder.hotTag.setVisibility(View.GONE);
        }

        holder.userName.setText(comment.nickname);
        holder.userName.setLevel(comment.level);
        holder.userName.setTextColor(comment.nickname_color);

        holder.publishTime.setText(comment.create_time + " · ");
        // A null, empty or "0" reply count shows the plain label on white. Any other value, such
        // as "3", shows "3回复" on the rounded grey shape.
        if ("0".equals(comment.reply_num) || TextUtils.isEmpty(comment.reply_num)) {
            holder.replyNum.setBackgroundColor(getService(ColorProvider.class).getColor(R.color.color_white));
            holder.replyNum.setText("回复");
        } else {
            holder.replyNum.setBackgroundDrawable(getService(ColorProvider.class).getDrawable(R.drawable.shape_rectangle_circular_gray));
            holder.replyNum.setText(comment.reply_num + "回复");
        }

        ServiceLocator.getInstance().getService(ImageLoader.class).loadImageWithPlaceholder(context, holder.avatar, comment.image, R.drawable.default_img);

        holder.avatar.setSkinUri(comment.approve_icon);
        // Whether the comment counts as liked is decided by AppUtils.isLiked from top_status. The
        // filled icon is used for liked and the outline icon otherwise.
        if (AppUtils.isLiked(comment.top_status)) {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_ic_zan_1, 0, 0, 0);
        } else {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_ic_zan, 0, 0, 0);
        }
        holder.likeCount.setText(comment.top_num);
        holder.userName.setLabelImg(comment.approve_title_icon);
        holder.avatar.setSkinUri(comment.approve_icon);

        // A new listener on each bind ties clicks to this position's comment, since the same row
        // view is reused for other items.
        CommentClickListener clickListener = new CommentClickListener(comment, holder.likeCount, position);
        holder.replyNum.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.userName.setOnClickListener(clickListener);
        holder.likeCount.setOnClickListener(clickListener);
        // The whole row shares the listener; its switch runs showOptionPopup only when the clicked
        // view's id is layout_comment.
        convertView.setOnClickListener(clickListener);

        return convertView;
    }


    /**
     * 显示弹出菜单
     */
    private void showOptionPopup(View view, final Comment item, final int position) {
        // The popup is built and measured only once, so the width and height read below stay the
        // same across later shows.
        if (optionPopup == null) {
            View contentView = inflater.inflate(R.layout.pop_option, null);
            optionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            optionPopup.setFocusable(true);
            optionPopup.setOutsideTouchable(true);
            Drawable drawable = this.context.getResources().getDrawable(R.color.color_transparency);
            optionPopup.setBackgroundDrawable(drawable);
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        // Copied into a final local so the listener can find this row's like view on a later
        // click.
        final View view1 = view;
        final View contentView = optionPopup.getContentView();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case runs the action, and then the popup is dismissed. The one exception is
                // the login redirect, which returns first and leaves the popup open.
                switch (v.getId()) {
                    case R.id.option_zan:
                        toggleComment(item);
                        break;
                    case R.id.option_report:
                        // option_report first reports to optionListener when one is set, then also
                        // hands the comment to replyListener.
                        if (optionListener != null) {
                            optionListener.onOption(item, position);
                        }
                        if (replyListener != null) {
                            replyListener.onReply(item);
                        }
                        break;
                    case R.id.option_copy:
                        UserManager userManager = ServiceLocator.getInstance().getService(UserManager.class);
                        // Deleting or liking needs a logged-in user. Otherwise the login screen is
                        // opened.
                        if (!userManager.isLoggedIn()) {
                            ToastUtils.startActivity(context, ActivityLogin.class);
                            return;
                        }
                        // On your own comment this button deletes it. On anyone else's it likes
                        // the comment, using the like view found in the row that opened the popup.
                        if (item.uid.equals(userManager.user.getUid())) {
                            deleteComment(item);
                        } else {
                            likeComment(item, (TextView) view1.findViewById(R.id.dian_zan));
                        }
                        break;
                    case R.id.copy:
                        AppUtils.copyText(item.content, context);
                        break;
                }
                optionPopup.dismiss();
            }
        };
        contentView.findViewById(R.id.option_report).setOnClickListener(clickListener);
        contentView.findViewById(R.id.option_zan).setOnClickListener(clickListener);
        TextView copyView = (TextView) contentView.findViewById(R.id.option_copy);

        UserManager userManager = ServiceLocator.getInstance().getService(UserManager.class);
        // Hidden by default because the popup is shared between rows. The delete label and its
        // divider are shown only when the logged-in user wrote this comment.
        copyView.setVisibility(View.GONE);
        contentView.findViewById(R.id.line2).setVisibility(View.GONE);
        if (userManager.isLoggedIn() && userManager.user.getUid().equals(item.uid)) {
            copyView.setText(context.getString(R.string.delete));
            copyView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line2).setVisibility(View.VISIBLE);

        }
        copyView.setOnClickListener(clickListener);
        contentView.findViewById(R.id.copy).setOnClickListener(clickListener);

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Centres the popup over the row and places its bottom edge 30 px below the row's top. For
        // example, a row at x=0 that is 1080 wide with a popup 300 wide gives x = 0 + 540 - 150 =
        // 390.
        optionPopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - width / 2, location[1] - height + 30);
    }

    /**
     * 删除评论
     */
    private void deleteComment(final Comment item) {
        // The item is removed from the list and the list redrawn only when the server reports
        // success. The message is shown as a toast either way.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                AppUtils.showToast(message);
                if (success) {
                    getItems().remove(item);
                    notifyDataSetChanged();
                }
            }
        };
        UserManager userManager = ServiceLocator.getInstance().getService(UserManager.class);
        userManager.deleteUserComment(item.id, "user_bbs_comment", callback);

    }

    /**
     * 举报评论
     */
    private void toggleComment(final Comment item) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success, String message) {
                AppUtils.showToast(message);
            }
        };
        // The report goes to the user-publish endpoint when isMyList is set, and to the
        // video-comment endpoint otherwise. Only a toast follows.
        if (isMyList) {
            ServiceLocator.getInstance().getService(UserManager.class).reportUserPublishComment(item.id, callback);
        } else {
            ServiceLocator.getInstance().getService(UserManager.class).reportVideoComment(item.id, callback);
        }
    }

    /**
     * 点赞评论
     */
    private void likeComment(final Comment item, final TextView likeView) {
        // A top_status of 1 means this comment is already liked, so no request is sent.
        if (item.top_status == 1) {
            AppUtils.showToast("已点赞");
        } else {
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    AppUtils.showToast(message);
                    // On success the model is marked liked and its count goes up by one through
                    // AppUtils.addNumber. The given view is updated directly instead of redrawing
                    // the whole list.
                    if (success) {
                        item.top_status = 1;
                        item.top_num = AppUtils.addNumber(item.top_num, 1L);
                        likeView.setText(item.top_num);
                        likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_ic_zan_1, 0, 0, 0);
                    }
                }
            };
            if (isMyList) {
                ServiceLocator.getInstance().getService(UserManager.class).interactUserPublishComment(item.id, callback);
            } else {
                ServiceLocator.getInstance().getService(UserManager.class).interactVideoComment(item.id, "", callback);
            }
        }
    }


    class CommentViewHolder {
        ImageView hotTag;
        CircularImage avatar;
        TextView likeCount, content, publishTime, replyNum;
        LabelTextView userName;
    }

    /**
     * Holds the comment, like view and position from the bind it was made in. The reply, profile,
     * popup and like actions all work on that comment.
     */
    class CommentClickListener implements View.OnClickListener {
        private int position;
        private Comment comment;
        private TextView likeView;

        public CommentClickListener(Comment comment, TextView likeView, int position) {
            this.comment = comment;
            this.likeView = likeView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_num:
                    if (replyListener != null) {
                        replyListener.onReply(comment);
                    }
                    break;
                case R.id.user_pic:  //头像
                case R.id.user_name:
                    // Opens the author's space, passing the comment's uid under the "userId" key.
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", comment.uid);
                    AppUtils.startActivity(context, ActivityUserSpace.class, bundle);
                    break;
                case R.id.layout_comment:
                    showOptionPopup(v, comment, position);
                    break;
                case R.id.dian_zan: //点赞
                    likeComment(comment, likeView);
                    break;
            }
        }
    }
}
