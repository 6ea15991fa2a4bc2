/*
 * Looks up the recycler view in source for a FragmentPersonality and stores it on that fragment.
 * unbind clears that field and the held target, so a second call throws.
 */
package com.evtalor.threebears.fragment.module.main;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class FragmentPersonality_Unbinder<T extends FragmentPersonality> implements Unbinder {
  protected T target;

  public FragmentPersonality_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
