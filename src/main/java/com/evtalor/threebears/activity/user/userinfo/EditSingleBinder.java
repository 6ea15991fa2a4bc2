/*
 * Wires the single-item edit activity. The constructor finds the logo, title, category and choice
 * views and stores them in the activity. Clicks on the change-image row, the cancel icon and the
 * category row all go to the activity's one onClick, which has to tell them apart by the view it
 * receives. unbind nulls the fields and listeners and may run only once.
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
public class EditSingleBinder<T extends ActivityEditSingle> implements Unbinder {
  protected T target;

  /**
   * These three views are held apart from the activity's fields so that their listeners can still
   * be removed in unbind.
   */
  private View rlChangeImageView;

  private View ivCancelView;

  private View rlChoiceTableView;

  public EditSingleBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mLogoImg = finder.findRequiredViewAsType(source, R.id.iv_logo, "field 'mLogoImg'", ImageView.class);
    // The layout id rl_change_image ends up in the field rlEditView; the names differ, so search
    // by id when tracing these clicks.
    view = finder.findRequiredView(source, R.id.rl_change_image, "field 'rlEditView' and method 'onClick'");
    target.rlEditView = finder.castView(view, R.id.rl_change_image, "field 'rlEditView'", RelativeLayout.class);
    rlChangeImageView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'mClearEdit' and method 'onClick'");
    target.mClearEdit = finder.castView(view, R.id.iv_cancel, "field 'mClearEdit'", ImageView.class);
    ivCancelView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These are plain lookups with no click listener attached.
    target.mTitleTxt = finder.findRequiredViewAsType(source, R.id.et_title, "field 'mTitleTxt'", EditText.class);
    target.mCateTitle = finder.findRequiredViewAsType(source, R.id.tv_play_tab_type, "field 'mCateTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.rl_choice_table_type, "field 'mChoiceType' and method 'onClick'");
    target.mChoiceType = finder.castView(view, R.id.rl_choice_table_type, "field 'mChoiceType'", RelativeLayout.class);
    rlChoiceTableView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the six activity fields first, then detaches and drops the three listeners, and finally
   * nulls target so that a second call hits the IllegalStateException.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLogoImg = null;
    target.rlEditView = null;
    target.mClearEdit = null;
    target.mTitleTxt = null;
    target.mCateTitle = null;
    target.mChoiceType = null;

    rlChangeImageView.setOnClickListener(null);
    rlChangeImageView = null;
    ivCancelView.setOnClickListener(null);
    ivCancelView = null;
    rlChoiceTableView.setOnClickListener(null);
    rlChoiceTableView = null;

    this.target = null;
  }
}
