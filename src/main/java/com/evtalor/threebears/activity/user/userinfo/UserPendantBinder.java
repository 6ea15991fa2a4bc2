/*
 * Binds the pendant screen activity. The constructor looks up the back icon, user avatar, buy
 * button, info text and recycler view, and it sends clicks on the first three to the activity's
 * shared onClick. The binder keeps its own references to those three clickable views so that
 * unbind can strip their listeners after the activity's fields are nulled; a second unbind throws.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * Butter Knife 生成文件.
 */
public class UserPendantBinder<T extends ActivityUserPendant> implements Unbinder {
  protected T target;

  private View ivBackView;

  private View userHeadView;

  private View buyPendantView;

  public UserPendantBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // All five lookups are required, so a layout missing any of these ids throws here, before the
    // activity can use a null field.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The avatar is a CircularImage and is clickable, unlike the info text and recycler view
    // below.
    view = finder.findRequiredView(source, R.id.user_head, "field 'mUserHead' and method 'onClick'");
    target.mUserHead = finder.castView(view, R.id.user_head, "field 'mUserHead'", CircularImage.class);
    userHeadView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_buy_pendant, "field 'mBtBuyPendant' and method 'onClick'");
    target.mBtBuyPendant = finder.castView(view, R.id.bt_buy_pendant, "field 'mBtBuyPendant'", Button.class);
    buyPendantView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvPendantInfo = finder.findRequiredViewAsType(source, R.id.tv_pendant_info, "field 'mTvPendantInfo'", TextView.class);
    // The recycler view is stored here but gets no adapter or layout manager, so the activity has
    // to set those itself.
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvBack = null;
    target.mUserHead = null;
    target.mBtBuyPendant = null;
    target.mTvPendantInfo = null;
    target.mRecyclerView = null;

    // Listeners are removed through the binder's own references because the target's fields were
    // already set to null above.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    userHeadView.setOnClickListener(null);
    userHeadView = null;
    buyPendantView.setOnClickListener(null);
    buyPendantView = null;

    this.target = null;
  }
}
