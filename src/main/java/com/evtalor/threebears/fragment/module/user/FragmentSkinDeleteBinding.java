/*
 * Binds the fragment's required recycler view from a source view when constructed and clears it on
 * unbind. The target is nulled afterwards, so a second unbind finds nothing and throws
 * IllegalStateException.
 */
package com.evtalor.threebears.fragment.module.user;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class FragmentSkinDeleteBinding<T extends FragmentSkinDelete> implements Unbinder {
  protected T target;

  public FragmentSkinDeleteBinding(T target, Finder finder, Object source) {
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
