/*
 * Binds TopicReply items into list rows showing text, time, author, a ding icon and a like count,
 * and routes taps through a TopicReplyClickListener made for each row. Taps on the avatar or name
 * open the author's space, and the ding icon calls the listener after a login check. A tap on a
 * view with any other id, such as the row itself, opens a shared options popup whose buttons are
 * routed through the same listener class. Report, zan, ding and copy are not done here but handed
 * to the TopicReplyListener set by the host.
 */
package com.evtalor.threebears.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.model.TopicReply;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.widget.emojicon.EmojiconTextView;

public class TopicReplyAdapter extends ListBaseAdapter<TopicReply> {

    private Context context;

    public TopicReplyAdapter(Context context) {
        this.context = context;
    }

    /**
     * Receives every reply action; when it is null, taps that need it do nothing apart from the
     * login check and closing the popup.
     */
    private TopicReplyListener listener;

    /**
     * onDing is called both from the row's ding icon and from the popup's option_copy button.
     */
    public interface TopicReplyListener {
        void onReport(String answerId, int position);

        void onZan(String answerId);

        void onDing(String answerId, View view, int position);

        void onCopy(int position);
    }

    public void setListener(TopicReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicReplyViewHolder holder;
        if (convertView == null) {
            // A new row is inflated only when there is no view to recycle; recycled rows carry
            // their holder as a tag.
            convertView = View.inflate(context, R.layout.item_activity_anchor_act_answer, null);
            holder = new TopicReplyViewHolder();
            holder.content = (EmojiconTextView) convertView.findViewById(R.id.answer_content);
            holder.publishTimeView = (TextView) convertView.findViewById(R.id.answer_publish_time);
            holder.avatar = (CircularImage) convertView.findViewById(R.id.answer_user_pic);
            holder.nameView = (LabelTextView) convertView.findViewById(R.id.answer_name);
            holder.dingIcon = (ImageView) convertView.findViewById(R.id.ding_reply);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.ding_like_nums);
            // The like count is made visible when the row is created and is not hidden again.
            holder.likeCountView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (TopicReplyViewHolder) convertView.getTag();
        }

        TopicReply reply = getItem(position);
        // Built per bind so the row acts on this reply and position even after the view is
        // recycled.
        TopicReplyClickListener listener = new TopicReplyClickListener(reply, position);

        if (reply != null) {
            if (!TextUtils.isEmpty(reply.to_user)) {
                // A reply to someone is shown as a grey label, a blue "@name:" and then grey
                // decoded content; e.g. to_user "Ann" gives the label, then "@Ann:", then the
                // text.
                Spanned spannedText = Html.fromHtml(
                        "<font color='#323232'>" + context.getString(R.string.reply) + "</font><font color='#26a9e1'>@"
                                + reply.to_user
                                + ":</font><font color='#323232'>"
                                + ToastUtils.decodeContent(reply.content)
                                + "</font>");
                holder.content.setText(spannedText);
            } else {
                holder.content.setText(ToastUtils.decodeContent(reply.content));
            }
            holder.publishTimeView.setText(reply.create_time);
            holder.nameView.setText(reply.nickname);

            // top_status is compared as a string, so only "1" shows the filled ding icon.
            if ("1".equals(reply.top_status)) {
                holder.dingIcon.setImageResource(R.drawable.icon_ding1);
            } else {
                holder.dingIcon.setImageResource(R.drawable.icon_ding0);
            }
            ImageLoader imageLoader = (ImageLoader) getService(ImageLoader.class);
            imageLoader.displayImage(context, holder.avatar, reply.image, R.drawable.default_img, R.drawable.default_img,
                    R.drawable.default_img);

            holder.likeCountView.setText(String.valueOf(reply.top_num));
            holder.nameView.setLabelImg(reply.approve_title_icon);
            holder.nameView.setLevel(reply.level);
            holder.nameView.setTextColor(reply.nickname_color);
            holder.avatar.setSkinUri(reply.approve_icon);
            holder.dingIcon.setOnClickListener(listener);
            holder.avatar.setOnClickListener(listener);
            holder.nameView.setOnClickListener(listener);
            // The row's own id matches no case in onClick, so a row tap falls to the default
            // branch and opens the popup.
            convertView.setOnClickListener(listener);
        }
        return convertView;
    }

    class TopicReplyClickListener implements View.OnClickListener {

        private TopicReply reply;
        private int position;

        public TopicReplyClickListener(TopicReply reply, int position) {
            this.reply = reply;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // listener here is the adapter's TopicReplyListener field, not this click listener.
            switch (v.getId()) {
                case R.id.answer_user_pic:
                case R.id.answer_name:
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", reply.uid);
                    ToastUtils.startActivity(context, ActivityUserSpace.class, bundle);
                    break;
                case R.id.ding_reply:
                    // A logged-out user is sent to login and nothing else happens; the host
                    // activity must be an Activity for the cast.
                    if (!getService(UserManager.class).isLoggedIn()) {
                        getService(LoginNavigator.class).goToLogin((Activity) context);
                        return;
                    }
                    if (listener != null) {
                        listener.onDing(reply.id, v, position);
                    }
                    break;
                // This case and the ones below handle the popup's buttons; each returns before
                // dismissing when the user is logged out, which leaves the popup open.
                case R.id.option_report:
                    if (!getService(UserManager.class).isLoggedIn()) {
                        getService(LoginNavigator.class).goToLogin((Activity) context);
                        return;
                    }
                    if (listener != null) {
                        listener.onReport(reply.id, position);
                    }
                    popupWindow.dismiss();
                    break;
                case R.id.option_zan:
                    if (!getService(UserManager.class).isLoggedIn()) {
                        getService(LoginNavigator.class).goToLogin((Activity) context);
                        return;
                    }
                    if (listener != null) {
                        listener.onZan(reply.id);
                    }
                    popupWindow.dismiss();
                    break;
                case R.id.copy:
                    if (listener != null) {
                        listener.onCopy(position);
                    }
                    popupWindow.dismiss();
                    break;
                // Handled like ding, passing the popup button as the view.
                case R.id.option_copy:
                    if (!getService(UserManager.class).isLoggedIn()) {
                        getService(LoginNavigator.class).goToLogin((Activity) context);
                        return;
                    }
                    if (listener != null) {
                        listener.onDing(reply.id, v, position);
                    }
                    popupWindow.dismiss();
                    break;
                default:
                    // Any view whose id is not handled above opens the options popup.
                    showOptionPopup(v, reply, position);
                    break;
            }
        }
    }

    /**
     * Created on first use and reused for every row; buttons get new listeners each time it is
     * shown.
     */
    private PopupWindow popupWindow;

    private void showOptionPopup(View v, TopicReply reply, int position) {
        if (popupWindow == null) {
            View view = View.inflate(context, R.layout.pop_option, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparency));
            // Measured once at its natural size; the stored size is read on every show.
            view.measure(0, 0);
        }
        View viewPopup = popupWindow.getContentView();
        // Centred over the anchor and raised by its own height less 30 px, e.g. anchor x 100,
        // width 400, popup width 200 gives x 200; anchor top 500, popup height 120 gives y 410.
        final int popupWidth = viewPopup.getMeasuredWidth();
        final int popupHeight = viewPopup.getMeasuredHeight();
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - popupWidth / 2,
                location[1] - popupHeight + 30);
        // Rebinding after showing points every button at the reply and position of the row just
        // tapped.
        TopicReplyClickListener listener = new TopicReplyClickListener(reply, position);
        viewPopup.findViewById(R.id.option_report).setOnClickListener(listener);
        viewPopup.findViewById(R.id.option_zan).setOnClickListener(listener);
        viewPopup.findViewById(R.id.option_copy).setOnClickListener(listener);
        viewPopup.findViewById(R.id.copy).setOnClickListener(listener);
    }


    class TopicReplyViewHolder {
        EmojiconTextView content;
        TextView publishTimeView;
        TextView likeCountView;
        CircularImage avatar;
        LabelTextView nameView;
        ImageView dingIcon;
    }
}
