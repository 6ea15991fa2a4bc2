/*
 * Binds the phone-binding screen's number field, confirm button and clear icon into a
 * PhoneBindActivity. Both clickable views send their clicks to the same onClick. The Finder
 * requires every id to be present in source. The binder keeps references to the clickable views so
 * that unbind can remove their listeners before dropping them. unbind clears the target's three
 * fields and may run only once.
 */
package com.evtalor.threebears.activity.user.login;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class PhoneBindBinder<T extends PhoneBindActivity> implements Unbinder {
  protected T target;

  private View sureView;

  private View clearEtDataView;

  public PhoneBindBinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.mEtPhone = finder.findRequiredViewAsType(source, R.id.et_input_phone, "field 'mEtPhone'", EditText.class);
    View view;
    view = finder.findRequiredView(source, R.id.bt_sure, "field 'mBtSure' and method 'onClick'");
    target.mBtSure = finder.castView(view, R.id.bt_sure, "field 'mBtSure'", AppCompatButton.class);
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This clear icon uses the same resource id as the nickname screen, but here it is stored in a
    // field with a different name on this target.
    view = finder.findRequiredView(source, R.id.iv_chear_et_data, "field 'mIvChearEtData' and method 'onClick'");
    target.mIvChearEtData = finder.castView(view, R.id.iv_chear_et_data, "field 'mIvChearEtData'", ImageView.class);
    clearEtDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call reaches this point and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mEtPhone = null;
    target.mBtSure = null;
    target.mIvChearEtData = null;

    sureView.setOnClickListener(null);
    sureView = null;
    clearEtDataView.setOnClickListener(null);
    clearEtDataView = null;

    this.target = null;
  }
}
