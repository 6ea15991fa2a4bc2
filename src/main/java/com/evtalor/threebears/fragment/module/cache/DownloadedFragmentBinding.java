/*
 * Binds DownloadedFragment's views through ButterKnife: the constructor looks up the linear
 * layout, recycler view and empty view by id in source and stores them on the target, and unbind()
 * sets those fields back to null so the fragment no longer holds its views.
 */
package com.evtalor.threebears.fragment.module.cache;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * ButterKnife 视图绑定：已下载页面
 */
public class DownloadedFragmentBinding<T extends DownloadedFragment> implements Unbinder {
  protected T target;

  public DownloadedFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;
    // Each lookup is required, so a layout missing one of these ids fails at bind time.
    target.mLinearLayout = finder.findRequiredViewAsType(source, R.id.lineaer, "field 'mLinearLayout'", LinearLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = finder.findRequiredView(source, R.id.view_empty, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing an
    // already-cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLinearLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    this.target = null;
  }
}
