/*
 * Binds the create-table screen's views into an activity. The constructor looks up each required
 * view and stores it in the activity's fields, and it routes clicks on the cancel icon and the
 * type row to the activity's onClick. unbind later reverses all of this, once.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * Butter Knife 生成文件.
 */
public class CreatePlayTableBinder<T extends CreatePlayTableActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener after the activity's own field has been
   * nulled.
   */
  private View clearView;

  private View choiceTypeView;

  public CreatePlayTableBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string only appears in the error thrown when the id is missing from the
    // layout, so a missing view fails here at bind time rather than on first use.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'mClear' and method 'onClick'");
    target.mClear = finder.castView(view, R.id.iv_cancel, "field 'mClear'", ImageView.class);
    clearView = view;
    // The debouncing listener drops repeated taps that arrive before it re-enables itself, so a
    // double tap reaches onClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEdit = finder.findRequiredViewAsType(source, R.id.et_title, "field 'mEdit'", EditText.class);
    target.mType = finder.findRequiredViewAsType(source, R.id.tv_play_tab_type, "field 'mType'", TextView.class);
    view = finder.findRequiredView(source, R.id.rl_choice_table_type, "field 'mChoiceType' and method 'onClick'");
    target.mChoiceType = finder.castView(view, R.id.rl_choice_table_type, "field 'mChoiceType'", RelativeLayout.class);
    choiceTypeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second call throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mClear = null;
    target.mEdit = null;
    target.mType = null;
    target.mChoiceType = null;

    clearView.setOnClickListener(null);
    clearView = null;
    choiceTypeView.setOnClickListener(null);
    choiceTypeView = null;

    this.target = null;
  }
}
