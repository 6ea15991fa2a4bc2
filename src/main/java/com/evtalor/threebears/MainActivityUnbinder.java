/*
 * Binds MainActivity's tab layout and fragment container by view id as soon as it is constructed,
 * then sets both fields to null on unbind.
 */
package com.evtalor.threebears;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class MainActivityUnbinder<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivityUnbinder(T target, Finder finder, Object source
      ) {
    this.target = target;

    target.mBottomTabLayout = finder.findRequiredViewAsType(source, R.id.main_tab_layout, "field 'mBottomTabLayout'", TabLayout.class);
    target.mMainFragment = finder.findRequiredViewAsType(source, R.id.activity_main_fragment, "field 'mMainFragment'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because unbind clears target, a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBottomTabLayout = null;
    target.mMainFragment = null;

    this.target = null;
  }
}
