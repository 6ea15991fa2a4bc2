/*
 * Binds the login button and the register text of a FragmentMineLogout layout to its fields and
 * routes clicks on both to onViewClicked through debounced listeners. unbind clears the fields and
 * listeners and throws if called again.
 */
package com.evtalor.threebears.fragment.module.main;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class MineLogoutFragmentBinding<T extends FragmentMineLogout> implements Unbinder {
  protected T target;

  private View viewBtLogin;

  private View viewTvRegister;

  public MineLogoutFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each view is looked up, stored in the fragment, kept here for unbind and given a listener.
    view = finder.findRequiredView(source, R.id.bt_login, "field 'mBtLogin' and method 'onViewClicked'");
    target.mBtLogin = finder.castView(view, R.id.bt_login, "field 'mBtLogin'", Button.class);
    viewBtLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_register, "field 'mTvRegister' and method 'onViewClicked'");
    target.mTvRegister = finder.castView(view, R.id.tv_register, "field 'mTvRegister'", TextView.class);
    viewTvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a repeated call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtLogin = null;
    target.mTvRegister = null;

    viewBtLogin.setOnClickListener(null);
    viewBtLogin = null;
    viewTvRegister.setOnClickListener(null);
    viewTvRegister = null;

    this.target = null;
  }
}
