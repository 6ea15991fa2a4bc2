/*
 * Binds one row of the user's pendant list. The constructor fills the view holder's avatar,
 * pendant name and selection icon from the row view, and unbind nulls them again. No click
 * listeners are set, so rows get no clicks from this binder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * Butter Knife 生成文件.
 */
public class MyPendantViewHolderBinder<T extends ActivityUserPendant.MyPendantAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public MyPendantViewHolderBinder(T target, Finder finder, Object source) {
    this.target = target;

    // tv_perdant_name is the layout id as written. The view must be a CircularImage, or the type
    // check throws.
    target.mMyHeadView = finder.findRequiredViewAsType(source, R.id.my_head_view, "field 'mMyHeadView'", CircularImage.class);
    target.mTvPendantName = finder.findRequiredViewAsType(source, R.id.tv_perdant_name, "field 'mTvPendantName'", TextView.class);
    target.mIvSelect = finder.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelect'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMyHeadView = null;
    target.mTvPendantName = null;
    target.mIvSelect = null;

    this.target = null;
  }
}
