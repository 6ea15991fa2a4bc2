/*
 * Binds a row of the recommended-pendant list. The constructor fills the holder's image, name and
 * price text views, and unbind nulls them and blocks repeat calls.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * Butter Knife 生成文件.
 */
public class RecomPendantViewHolderBinder<T extends ActivityUserPendant.RecomPendantAdapter.PendantViewHolder> implements Unbinder {
  protected T target;

  public RecomPendantViewHolderBinder(T target, Finder finder, Object source) {
    this.target = target;

    // Unlike the own-pendant row, my_head_view is only required to be an ImageView here, so a
    // plain image view in this layout is accepted.
    target.mMyHeadView = finder.findRequiredViewAsType(source, R.id.my_head_view, "field 'mMyHeadView'", ImageView.class);
    target.mTvPendantName = finder.findRequiredViewAsType(source, R.id.tv_perdant_name, "field 'mTvPendantName'", TextView.class);
    target.mTvPendantPrice = finder.findRequiredViewAsType(source, R.id.tv_perdant_price, "field 'mTvPendantPrice'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMyHeadView = null;
    target.mTvPendantName = null;
    target.mTvPendantPrice = null;

    this.target = null;
  }
}
