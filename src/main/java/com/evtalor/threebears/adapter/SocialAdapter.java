/*
 * Fills RecyclerView rows with Video posts: avatar, name label, title, text, time line, like and
 * comment counts, and a picture strip. The constructor works out square sizes for three-column and
 * two-column thumbnails from the screen width. bindItemView builds the strip for each row and
 * routes taps through SocialClickListener: avatar and name open the poster's user space, pictures
 * open the image pager at their index. A like tap calls UserManager and, on success, updates the
 * Video in place and refreshes the list.
 */
package com.evtalor.threebears.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerImagePager;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.widget.emojicon.EmojiconTextView;

public class SocialAdapter extends HeadFootRecyclerAdapter<SocialAdapter.ViewHolder, Video> {
    /**
     * Used for inflation, image loading and launching screens; onClick casts it to Activity for
     * the image pager, so an Activity should be passed.
     */
    private Context context4;
    /**
     * Computed once in the constructor. If the screen is 1080 px wide and dp2px(84) returns 252,
     * this is (1080 - 252) / 3 = 276 px.
     */
    private int threeColWidth;
    /**
     * With the same 1080 px screen and dp2px(79) returning 237, this is (1080 - 237) / 2 = 421 px,
     * since integer division drops the half.
     */
    private int twoColWidth;
    /**
     * When true, the time line reads "category  ·  create_time"; otherwise it shows only the time.
     */
    private boolean showCategory = true;

    public SocialAdapter(Context context) {
        super(R.layout.item_social_layout);
        this.context4 = context;
        threeColWidth = (ToastUtils
                .getScreenWidth() - ToastUtils.dp2px(84)) / 3;
        twoColWidth = (ToastUtils
                .getScreenWidth() - ToastUtils.dp2px(79)) / 2;
    }

    @Override
    public ViewHolder newViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.img)
        CircularImage mUserPic;
        @BindView(R.id.name)
        LabelTextView mName;
        @BindView(R.id.tv_time)
        TextView mTitle;
        @BindView(R.id.title)
        EmojiconTextView mContent;
        @BindView(R.id.time)
        TextView mTime;
        @BindView(R.id.zan)
        TextView mZan;
        @BindView(R.id.comment)
        TextView mComment;
        @BindView(R.id.pic_layout)
        LinearLayout mPicLayout;
        @BindView(R.id.good_item)
        ImageView mGoodItem;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


    }

    @Override
    public void bindItemView(final ViewHolder holder, int position, int viewType) {
        final Video video = getItem(position);
        getService(ImageLoader.class).load(context4, holder.mUserPic, video.user_image,
                R.drawable.icon_user_default, R.drawable.icon_user_default,
                R.drawable.icon_user_default);
        holder.mName.setText(video.nickname);
        holder.mName.setLabelImg(video.approve_title_icon);
        holder.mName.setLevel(video.level);
        holder.mName.setTextColor(video.nickname_color);
        holder.mUserPic.setSkinUri(video.approve_icon);
        // A single listener serves both the avatar and the name, and both open the poster's user
        // space.
        SocialClickListener socialClickListener = new SocialClickListener(video, position);
        holder.mUserPic.setOnClickListener(socialClickListener);
        holder.mName.setOnClickListener(socialClickListener);
        holder.mTitle.setText(ToastUtils.formatText(video.title));

        holder.mContent.setText(ToastUtils.formatText(video.intro));
        if (showCategory) {
            holder.mTime.setText(video.cate_title + "  ·  " + video.create_time);
        } else {
            holder.mTime.setText(video.create_time);
        }
        // A like_status of "0" shows the grey icon; any other value shows the blue, already-liked
        // one.
        if ("0".equals(video.like_status)) {
            holder.mZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_social_ding, 0, 0, 0);
        } else {
            holder.mZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_social_ding_blue, 0, 0, 0);
        }
        if ("0".equals(video.is_good)) {
            holder.mGoodItem.setVisibility(View.GONE);
        } else {
            holder.mGoodItem.setVisibility(View.VISIBLE);
        }
        holder.mZan.setText(video.like_num);
        holder.mZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success it marks the post liked and adds 1 to like_num, so "12" becomes "13".
                // notifyDataSetChanged then rebinds the row, switching the icon and the count.
                getService(UserManager.class).interactUserPublish(video.id, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        ToastUtils.showMessage(msg);
                        if (success) {
                            video.like_status = "1";
                            video.like_num = AppUtils.increment(video.like_num, 1);
                            notifyDataSetChanged();
                        }

                    }
                });
            }
        });

        holder.mComment.setText(video.comment_num);
        // Rows are recycled, so views left by an earlier post are cleared before the strip is
        // rebuilt.
        holder.mPicLayout.removeAllViews();
        int length = 0;
        try {
            //防止gallery出现异常
            length = video.gallery.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Three or more pictures use the three-image layout with only the first three shown, plus
        // a label with the total image count. One or two pictures are built by hand at the larger
        // two-column size.
        if (length > 2) {
            ViewGroup view = (ViewGroup) View.inflate(context4, R.layout.item_three_image, null);
            ImageView image1 = (ImageView) view.findViewById(R.id.image_first);
            ImageView image2 = (ImageView) view.findViewById(R.id.image_second);
            ImageView image3 = (ImageView) view.findViewById(R.id.image_third);
            TextView imgNums = (TextView) view.findViewById(R.id.image_nums);
            imgNums.setText(video.image_num + "图");

            bindGalleryImage(image1, 1, video.gallery.get(0), video, 0);
            bindGalleryImage(image2, 1, video.gallery.get(1), video, 1);
            bindGalleryImage(image3, 1, video.gallery.get(2), video, 2);

            holder.mPicLayout.addView(view);

        } else {

            if (length < 1) {

                // No pictures leaves only bottom padding; one or two adds 10 dp above as well.
                holder.mPicLayout.setPadding(0, 0, 0, ToastUtils.dp2px(10));
            } else {
                holder.mPicLayout.setPadding(0, ToastUtils.dp2px(10), 0, ToastUtils.dp2px(10));
            }

            for (int i = 0; i < length; i++) {
                ImageView view = new ImageView(context4);
                // Ids 0 and 1 do not match R.id.img or R.id.name, so a tap on these pictures falls
                // to the image pager branch.
                view.setId(i);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first picture gets a 5 dp right margin, separating it from the second.
                if (i < 1) {
                    params.setMargins(0, 0, ToastUtils.dp2px(5), 0);
                }
                // Layout params must be set before bindGalleryImage, which writes the width and
                // height into getLayoutParams(); a new ImageView has none.
                view.setLayoutParams(params);
                bindGalleryImage(view, 2, video.gallery.get(i), video, i);
                holder.mPicLayout.addView(view);
            }
        }


    }


    class SocialClickListener implements View.OnClickListener {

        private Video video;

        private int position;

        public SocialClickListener(Video _video, int _position) {
            this.video = _video;
            this.position = _position;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The case is chosen by the tapped view's id. The avatar and name go to the user space
            // with the uid; any other view opens the gallery pager at this listener's position.
            switch (v.getId()) {
                case R.id.img:
                case R.id.name:
                    bundle.putString("userId", video.uid);
                    AppUtils.startActivity(context4, ActivityUserSpace.class, bundle);
                    break;
                default:
                    bundle.putStringArrayList("URLs", video.gallery);
                    // The key is spelled "postion"; the image pager must read it under exactly
                    // that key.
                    bundle.putInt("postion", position);
                    ActivityExplorerImagePager.launch((Activity) context4, v, bundle);
                    break;
            }
        }
    }

    /**
     * An image value of 1 sizes the view as a three-column square; any other value makes it a
     * two-column square. Each picture gets its own listener carrying its gallery index.
     */
    private void bindGalleryImage(ImageView view, int image, String url,
                                  Video video, int position) {
        view.getLayoutParams().width = image == 1 ? threeColWidth : twoColWidth;
        view.getLayoutParams().height = image == 1 ? threeColWidth : twoColWidth;
        loadImage(url, view);
        SocialClickListener listener = new SocialClickListener(video, position);
        view.setOnClickListener(listener);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    private void loadImage(String url, ImageView imageView) {
        // Glide first shows a thumbnail at 0.1 of the full size; default_img stands in while
        // loading, on error and for a null url.
        com.bumptech.glide.Glide.with(context4).load(url).centerCrop().thumbnail(0.1f).placeholder(R.drawable.default_img).error(R.drawable.default_img).fallback(R.drawable.default_img)
                .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView, 0));
    }

}
