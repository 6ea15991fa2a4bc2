/*
 * Renders a multi-image feed record: a title, an optional byline, an image-count badge and up to
 * three thumbnails taken from the first children of mLlImages. The ImageLoader is fetched once per
 * holder and reused on every bind. A tap marks the record viewed in ViewHistorySystem, then opens
 * a screen picked by record type and, for type 5, by the info's type field.
 */
package com.evtalor.threebears.adapter.vh;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityImageNews;
import com.evtalor.threebears.activity.circle.ActivitySocialInfo;
import com.evtalor.threebears.model.SocialInfo;
import com.evtalor.threebears.model.resp.RecordItem;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.model.resp.VideoInfo;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ViewHistorySystem;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.percent.PercentLinearLayout;

public class ImgsViewHolder extends BaseFeedViewHolder {

    @BindView(R.id.tv_user_name)
    public TextView mTvUserName;
    @BindView(R.id.tv_article_title)
    public TextView mTvArticleTitle;
    @BindView(R.id.tv_img_num)
    public TextView mTvImgNum;
    @BindView(R.id.ll_images)
    PercentLinearLayout mLlImages;
    /**
     * Looked up once in the constructor instead of on every bind.
     */
    ImageLoader imageLoader;

    public ImgsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        imageLoader = ServiceLocator.getInstance().getSystem(ImageLoader.class);
    }

    @Override
    public void bind(LayoutInflater inflater, Context context, final RecordItem item) {
        super.bind(inflater, context, item);

        final VideoInfo videoInfo = item.getInfo();
        // Type 6 hides the byline, and type 5 shows source_web, the comment count and the publish
        // time. For any other type neither branch runs, so the byline and title keep what an
        // earlier bind set on this recycled holder.
        if (item.getRecordType() == 6){
            mTvUserName.setVisibility(View.GONE);
            mTvArticleTitle.setText(AppUtils.formatTitle(videoInfo.title));
        }else
        if (item.getRecordType() == 5){
            mTvUserName.setVisibility(View.VISIBLE);
            mTvUserName.setText(context.getString(R.string.main_video_holder_text, videoInfo.source_web, videoInfo.comment_num, videoInfo.publish_time));
            mTvArticleTitle.setText(AppUtils.formatTitle(videoInfo.title));
        }
        // A null or empty image_num hides the badge; otherwise a value of "12" is shown as "12图".
        if (TextUtils.isEmpty(videoInfo.image_num)) {
            mTvImgNum.setVisibility(View.GONE);
        } else {
            mTvImgNum.setVisibility(View.VISIBLE);
            mTvImgNum.setText(videoInfo.image_num + "图");
        }
        mLlImages.setVisibility(View.VISIBLE);
        // When AppUtils.isEmpty reports no images, the loop is skipped and the thumbnails keep
        // their state from the previous bind.
        if (!AppUtils.isEmpty(videoInfo.images)) {
            int size = videoInfo.images.size();
            // Walks exactly three child slots. With two images, slots 0 and 1 load images.get(0)
            // and images.get(1), while slot 2 is hidden because 2 > 2 - 1. Images past the third
            // are not shown.
            for (int i = 0; i < 3; i++) {
                ImageView childAt = (ImageView) mLlImages.getChildAt(i);
                if (i > size - 1) {
                    childAt.setVisibility(View.GONE);
                } else {
                    childAt.setVisibility(View.VISIBLE);
                    imageLoader.load(context, childAt, videoInfo.images.get(i), R.drawable.default_img);
                }
            }
        }
        // Activated state marks titles whose record id is already in the view history.
        mTvArticleTitle.setActivated(ServiceLocator.getInstance().getSystem(ViewHistorySystem.class).contains(item.getId()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvArticleTitle.setActivated(true);
                ServiceLocator.getInstance().getSystem(ViewHistorySystem.class).addHistory(item.getId());
                // Type 5 acts only when info is non-null, and type 6 converts the info to RespAd
                // for LoginNavigator. Other types only record the visit.
                if (item.getRecordType() == 5) {
                    if (item.getInfo() != null) {
                        // type "1" opens the social detail page, any other the image news page
                        if ("1".equals(item.getInfo().type)) {
                            Bundle data = new Bundle();
                            data.putSerializable("info", AppUtils.convert(videoInfo, SocialInfo.class));
                            ToastUtils.startActivity(
                                            context,
                                    ActivitySocialInfo.class, data);
                        } else {
                            Bundle data = new Bundle();
                            // The image news screen receives the record id rather than the info
                            // id, plus images_count under "nums".
                            data.putString("id",item.getRecordId());
                            data.putString("nums", videoInfo.images_count);
                            ToastUtils.startActivity(context, ActivityImageNews.class, data);
                        }

                    }
                } else if (item.getRecordType() == 6) {
                    ServiceLocator.getInstance().getSystem(LoginNavigator.class).navigate(context, AppUtils.convert(videoInfo, RespAd.class));
                }
            }
        });
    }
}
