/*
 * Looks up the four views of an ImgsViewHolder by id at construction, including the
 * PercentLinearLayout whose children hold the thumbnails. unbind nulls them and then clears
 * target, so a second unbind throws.
 */
package com.evtalor.threebears.adapter.vh;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.percent.PercentLinearLayout;

public class ImgsViewHolderUnbinder<T extends ImgsViewHolder> implements Unbinder {
  protected T target;

  public ImgsViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mTvUserName = finder.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mTvArticleTitle = finder.findRequiredViewAsType(source, R.id.tv_article_title, "field 'mTvArticleTitle'", TextView.class);
    target.mTvImgNum = finder.findRequiredViewAsType(source, R.id.tv_img_num, "field 'mTvImgNum'", TextView.class);
    target.mLlImages = finder.findRequiredViewAsType(source, R.id.ll_images, "field 'mLlImages'", PercentLinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvUserName = null;
    target.mTvArticleTitle = null;
    target.mTvImgNum = null;
    target.mLlImages = null;

    this.target = null;
  }
}
