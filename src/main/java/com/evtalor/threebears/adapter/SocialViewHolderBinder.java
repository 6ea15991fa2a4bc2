/*
 * Binds the fields of a SocialAdapter.ViewHolder to the views in one item layout, following the
 * ButterKnife Unbinder contract. The constructor looks up each view by id through the Finder, and
 * unbind clears those fields again.
 */
package com.evtalor.threebears.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.widget.emojicon.EmojiconTextView;

/**
 * ButterKnife
 */
public class SocialViewHolderBinder<T extends SocialAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public SocialViewHolderBinder(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType needs each id to exist in the source and to have the given type.
        // The quoted field name labels the failure if one does not.
        target.mUserPic = finder.findRequiredViewAsType(source, R.id.img, "field 'mUserPic'", CircularImage.class);
        target.mName = finder.findRequiredViewAsType(source, R.id.name, "field 'mName'", LabelTextView.class);
        target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'mTitle'", TextView.class);
        target.mContent = finder.findRequiredViewAsType(source, R.id.title, "field 'mContent'", EmojiconTextView.class);
        target.mPicLayout = finder.findRequiredViewAsType(source, R.id.pic_layout, "field 'mPicLayout'", LinearLayout.class);
        target.mTime = finder.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
        target.mZan = finder.findRequiredViewAsType(source, R.id.zan, "field 'mZan'", TextView.class);
        target.mComment = finder.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", TextView.class);
        target.mGoodItem = finder.findRequiredViewAsType(source, R.id.good_item, "field 'mGoodItem'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call, after target has been cleared, throws instead of quietly doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mUserPic = null;

        target.mName = null;

        target.mTitle = null;

        target.mContent = null;

        target.mPicLayout = null;

        target.mTime = null;

        target.mZan = null;

        target.mComment = null;

        target.mGoodItem = null;

        // Dropping the target reference is what makes any later unbind call throw.
        this.target = null;
    }
}
