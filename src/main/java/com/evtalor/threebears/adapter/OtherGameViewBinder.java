/*
 * Binds the title, more link, grid and ad view of a MainOtherGameAdapter.ViewHolder by id through
 * a ButterKnife Finder. unbind nulls those four fields and then the target, so a second unbind
 * throws IllegalStateException.
 */
package com.evtalor.threebears.adapter;

import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.AdView;

public class OtherGameViewBinder<T extends MainOtherGameAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public OtherGameViewBinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.item_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'item_title'", TextView.class);
    target.item_more = finder.findRequiredViewAsType(source, R.id.tv_more, "field 'item_more'", TextView.class);
    target.item_gridview = finder.findRequiredViewAsType(source, R.id.item_gridview, "field 'item_gridview'", GridView.class);
    // The view found under ad_view must be an AdView; the Finder checks its type before the cast.
    target.mAdView = finder.findRequiredViewAsType(source, R.id.ad_view, "field 'mAdView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.item_title = null;
    target.item_more = null;
    target.item_gridview = null;
    target.mAdView = null;

    this.target = null;
  }
}
