/*
 * Connects FragmentChangeSkin to its recycler view. The constructor looks up R.id.recycler_view in
 * source and stores it in the fragment. unbind clears that field and throws IllegalStateException
 * when called again after clearing.
 */
package com.evtalor.threebears.fragment.module.user;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class FragmentChangeSkinUnbinder<T extends FragmentChangeSkin> implements Unbinder {
    protected T target;

    public FragmentChangeSkinUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecyclerView = null;

        this.target = null;
    }

}
