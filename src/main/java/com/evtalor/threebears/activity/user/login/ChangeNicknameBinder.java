/*
 * Wires the nickname-change screen's views into a ChangeNickNameActivity and sends two buttons'
 * clicks to its onClick. The constructor looks up each view by resource id in source through the
 * ButterKnife Finder and stores it in the target's fields. It keeps the two clickable views so
 * that unbind can detach their listeners later. unbind may run once after construction: it nulls
 * every field it filled and the retained views, and a second call throws.
 */
package com.evtalor.threebears.activity.user.login;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class ChangeNicknameBinder<T extends ChangeNickNameActivity> implements Unbinder {
  protected T target;

  private View clearEtDataView;

  private View commitNicknameView;

  /**
   * Every lookup is required, so the layout must contain all six ids. When an id is absent the
   * Finder fails, and its error message uses the quoted field description.
   */
  public ChangeNicknameBinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.mIcon = finder.findRequiredViewAsType(source, R.id.iv_Harry_say_icon, "field 'mIcon'", ImageView.class);
    target.mTopic = finder.findRequiredViewAsType(source, R.id.tv_Harry_say_topic, "field 'mTopic'", TextView.class);
    target.mNickname = finder.findRequiredViewAsType(source, R.id.et_nickname, "field 'mNickname'", EditText.class);
    target.mNicknameLaoout = finder.findRequiredViewAsType(source, R.id.nickname_laoout, "field 'mNicknameLaoout'", TextInputLayout.class);
    View view;
    view = finder.findRequiredView(source, R.id.iv_chear_et_data, "field 'mClearEtData' and method 'onClick'");
    target.mClearEtData = finder.castView(view, R.id.iv_chear_et_data, "field 'mClearEtData'", ImageView.class);
    clearEtDataView = view;
    // The clear icon and the commit button both call target.onClick, so the target must tell them
    // apart by the clicked view's id. DebouncingOnClickListener filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_commit_nickname, "field 'mCommitNickname' and method 'onClick'");
    target.mCommitNickname = finder.castView(view, R.id.bt_commit_nickname, "field 'mCommitNickname'", AppCompatButton.class);
    commitNicknameView = view;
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
    // A null target means unbind has already run, so a second call throws instead of passing
    // silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mIcon = null;
    target.mTopic = null;
    target.mNickname = null;
    target.mNicknameLaoout = null;
    target.mClearEtData = null;
    target.mCommitNickname = null;

    clearEtDataView.setOnClickListener(null);
    clearEtDataView = null;
    commitNicknameView.setOnClickListener(null);
    commitNicknameView = null;

    this.target = null;
  }
}
