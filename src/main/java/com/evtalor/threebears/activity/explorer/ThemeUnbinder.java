/*
 * Binds ActivityTheme's views in ButterKnife style: the constructor fills its list view and
 * progress bar from required views found in source, and unbind nulls both fields and then drops
 * the target.
 */
package com.evtalor.threebears.activity.explorer;

import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class ThemeUnbinder<T extends ActivityTheme> implements Unbinder {
  protected T target;

  public ThemeUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mListView = finder.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progressBar1, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against unbinding twice; after the first call target is null and any further call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mProgressBar = null;

    this.target = null;
  }
}
