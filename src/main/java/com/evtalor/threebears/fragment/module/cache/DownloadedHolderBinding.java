/*
 * Binds the five views of one downloaded-list row to its Holder through ButterKnife: the
 * constructor finds the image, delete icon, title, size and play-history views by id in source,
 * and unbind() sets them all back to null and drops the target. Each lookup is required, so a row
 * layout lacking one of these ids fails when the holder is bound.
 */
package com.evtalor.threebears.fragment.module.cache;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * ButterKnife 视图绑定：已下载列表的条目
 */
public class DownloadedHolderBinding<T extends DownloadedFragment.DownloadedAdapter.Holder> implements Unbinder {
  protected T target;

  public DownloadedHolderBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.img = finder.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.deleteIcon = finder.findRequiredViewAsType(source, R.id.downloaded_delete_icon, "field 'deleteIcon'", ImageView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.size = finder.findRequiredViewAsType(source, R.id.download_size, "field 'size'", TextView.class);
    target.tv_history = finder.findRequiredViewAsType(source, R.id.tv_play_history, "field 'tv_history'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind clears target, so unbinding the same holder twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img = null;
    target.deleteIcon = null;
    target.title = null;
    target.size = null;
    target.tv_history = null;

    this.target = null;
  }
}
