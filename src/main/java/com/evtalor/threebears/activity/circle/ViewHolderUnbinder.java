/*
 * Fills a comment row ViewHolder's seven view fields from the source view, each looked up by id as
 * a required view of the stated type, and clears them all on unbind.
 */
package com.evtalor.threebears.activity.circle;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.widget.emojicon.EmojiconTextView;

public class ViewHolderUnbinder<T extends ActivitySocialInfo.MyAdapter.ViewHolder> implements Unbinder{
  protected T target;
  public ViewHolderUnbinder(final T target, Finder finder, Object source){
    this.target = target;

    // Each lookup is required, so an item layout that lacks one of these ids, or holds a view of
    // another type, fails here instead of leaving a null field.
    target.mUserPic = finder.findRequiredViewAsType(source, R.id.user_pic, "field 'mUserPic'", CircularImage.class) ;
    target.mUserName = finder.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", LabelTextView.class) ;
    target.mDianZan = finder.findRequiredViewAsType(source, R.id.dian_zan, "field 'mDianZan'", TextView.class) ;
    target.mComment = finder.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", EmojiconTextView.class) ;
    target.mPublishTime = finder.findRequiredViewAsType(source, R.id.publish_time, "field 'mPublishTime'", TextView.class) ;
    target.mReplyNum = finder.findRequiredViewAsType(source, R.id.reply_num, "field 'mReplyNum'", TextView.class) ;
    target.mLayoutComment = finder.findRequiredViewAsType(source, R.id.layout_comment, "field 'mLayoutComment'", RelativeLayout.class) ;
  }

  @Override public void unbind() {
    T target = this.target;
    // A null target means unbind has already run; a second call throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.mUserPic = null;
    target.mUserName = null;
    target.mDianZan = null;
    target.mComment = null;
    target.mPublishTime = null;
    target.mReplyNum = null;
    target.mLayoutComment = null;

    // Dropping the target reference is what marks this binder as spent for the check above.
    this.target = null;
  }
}
