/*
 * Binds the views of a MainShortVideoAdapter.ViewHolder by resource id, then clears them again.
 * The constructor looks up each required view in the source through the Finder, casts it to the
 * field's type and stores it in the holder. unbind nulls the same fields and drops the holder
 * reference, so a second unbind call fails.
 */
package com.evtalor.threebears.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * The class Main short video adapter $ view holder binder.
 *
 * @param <T> the type parameter
 */
public class ViewHolderBinder<T extends MainShortVideoAdapter.ViewHolder> implements Unbinder {
        /**
         * Set to null by unbind; a null value means the bindings were already cleared.
         */
        protected T target;

        /**
         * Each quoted field name is only the description the Finder uses when a required view is
         * absent or has a different type.
         */
        public ViewHolderBinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mSocialBg = finder.findRequiredViewAsType(source, R.id.social_bg, "field 'mSocialBg'", ImageView.class);
            target.mPlayVideo = finder.findRequiredViewAsType(source, R.id.play_video, "field 'mPlayVideo'", ImageView.class);
            target.mSocialTitle = finder.findRequiredViewAsType(source, R.id.social_title, "field 'mSocialTitle'", TextView.class);
            target.mTvUpTime = finder.findRequiredViewAsType(source, R.id.tv_up_time, "field 'mTvUpTime'", TextView.class);
            target.mVideoLayout = finder.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", RelativeLayout.class);
            target.mIvHead = finder.findRequiredViewAsType(source, R.id.img, "field 'mIvHead'", CircularImage.class);
            target.mTvName = finder.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", LabelTextView.class);
            target.mTvPlayNum = finder.findRequiredViewAsType(source, R.id.tv_play_num, "field 'mTvPlayNum'", TextView.class);
            // The ids line_post, line_share, img, name, parent and social_bg bound here are the
            // ones VideoItemClickListener2 switches on.
            target.mTvCommentNum = finder.findRequiredViewAsType(source, R.id.line_post, "field 'mTvCommentNum'", TextView.class);
            target.mTvShare = finder.findRequiredViewAsType(source, R.id.line_share, "field 'mTvShare'", TextView.class);
            target.mParent = finder.findRequiredViewAsType(source, R.id.parent, "field 'mParent'", ViewGroup.class);
            target.mTvVideoDuration = finder.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'mTvVideoDuration'", TextView.class);
            target.mAdView = finder.findRequiredViewAsType(source, R.id.item_ad_view, "field 'mAdView'", AdView.class);
        }

        @Override
        public void unbind() {
            // Reads the field into a local first so the null check and every clear below act on
            // the same holder.
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mSocialBg = null;
            target.mPlayVideo = null;
            target.mSocialTitle = null;
            target.mTvUpTime = null;
            target.mVideoLayout = null;
            target.mIvHead = null;
            target.mTvName = null;
            target.mTvPlayNum = null;
            target.mTvCommentNum = null;
            target.mTvShare = null;
            target.mParent = null;
            target.mTvVideoDuration = null;
            target.mAdView = null;

            // Clearing the reference is what makes a repeated unbind reach the
            // IllegalStateException above.
            this.target = null;
        }
    }
