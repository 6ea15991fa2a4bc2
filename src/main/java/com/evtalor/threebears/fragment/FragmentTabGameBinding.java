/*
 * Puts the game tab's RecyclerView into the target fragment's mRecyclerView when constructed, and
 * clears that field on unbind. Unbind works once: it nulls its target, so a second call throws
 * IllegalStateException.
 */
package com.evtalor.threebears.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class FragmentTabGameBinding<T extends FragmentTabGame> implements Unbinder {
    protected T target;

    public FragmentTabGameBinding(T target, Finder finder, Object source) {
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
