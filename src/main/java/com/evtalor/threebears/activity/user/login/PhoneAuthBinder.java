/*
 * Binds the verification-code screen's input field, notice text and two buttons into a
 * PhoneAuthActivity, and sends both buttons' clicks to its onClick. Views are found by id in
 * source through the ButterKnife Finder and written into the target's fields. The two clickable
 * views are also held here so that unbind can clear their listeners. unbind nulls every bound
 * field and throws if it runs a second time.
 */
package com.evtalor.threebears.activity.user.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class PhoneAuthBinder<T extends PhoneAuthActivity> implements Unbinder {
  protected T target;

  private View resentTestingCodeView;

  private View commitTestingView;

  public PhoneAuthBinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.mEtInputTestingCode = finder.findRequiredViewAsType(source, R.id.et_input_testing_code, "field 'mEtInputTestingCode'", EditText.class);
    View view;
    view = finder.findRequiredView(source, R.id.bt_resent_testingcode, "field 'mBtResentTestingcode' and method 'onClick'");
    target.mBtResentTestingcode = finder.castView(view, R.id.bt_resent_testingcode, "field 'mBtResentTestingcode'", Button.class);
    resentTestingCodeView = view;
    // The resend and commit buttons share target.onClick, which must branch on the clicked view's
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_commit_testing, "field 'mBtCommitTesting' and method 'onClick'");
    target.mBtCommitTesting = finder.castView(view, R.id.bt_commit_testing, "field 'mBtCommitTesting'", Button.class);
    commitTestingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvNotify = finder.findRequiredViewAsType(source, R.id.tv_notify, "field 'mTvNotify'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a null here means the bindings were already
    // cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mEtInputTestingCode = null;
    target.mBtResentTestingcode = null;
    target.mBtCommitTesting = null;
    target.mTvNotify = null;

    resentTestingCodeView.setOnClickListener(null);
    resentTestingCodeView = null;
    commitTestingView.setOnClickListener(null);
    commitTestingView = null;

    this.target = null;
  }
}
