/*
 * Looks up the activity's required list view and progress bar from the source when constructed and
 * stores them in its fields; unbind nulls both fields and its own target, so a second unbind call
 * throws IllegalStateException.
 */
package com.evtalor.threebears.activity.circle;

import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class ActivitySocialInfoUnbinder<T extends ActivitySocialInfo> implements Unbinder{
  protected T target;
  public ActivitySocialInfoUnbinder(final T target, Finder finder, Object source){
    this.target = target;

    target.mListView = finder.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class) ;
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progressBar1, "field 'mProgressBar'", ProgressBar.class) ;
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.mListView = null;
    target.mProgressBar = null;

    this.target = null;
  }
}
