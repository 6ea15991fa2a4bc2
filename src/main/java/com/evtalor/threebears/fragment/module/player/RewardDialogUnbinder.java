/*
 * Binds the views of a RewardDialog to its fields and routes clicks on six of those views to the
 * dialog's onClick; unbind undoes all of this. The constructor looks up each view by id through
 * the Finder. The views that take clicks are also kept in private fields, so unbind can remove
 * their listeners after the dialog's own fields have been cleared. unbind may be called only once
 * per instance.
 */
package com.evtalor.threebears.fragment.module.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * 打赏栏目
 */

public class RewardDialogUnbinder<T extends RewardDialog> implements Unbinder {
  /**
   * unbind sets this to null; a null value means the bindings were already released.
   */
  protected T target;

  /**
   * These six fields keep the clickable views so unbind can remove their listeners after the
   * dialog's fields are nulled.
   */
  private View viewCancel;

  private View viewReduce;

  private View viewAdd;

  private View viewPayReward;

  private View viewRewardInfo;

  private View viewGoPay;

  public RewardDialogUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type.
    // The quoted text names the field in the message.
    target.mTvCookie = finder.findRequiredViewAsType(source, R.id.tv_cookie, "field 'mTvCookie'", TextView.class);
    target.mTvWolfskin = finder.findRequiredViewAsType(source, R.id.tv_wolfskin, "field 'mTvWolfskin'", TextView.class);
    View view;
    // Clickable views are first found as plain Views and then cast with castView. The same View is
    // then stored in the dialog's field, kept here and given a listener.
    view = finder.findRequiredView(source, R.id.view_cancel, "field 'mViewCancel' and method 'onClick'");
    target.mViewCancel = finder.castView(view, R.id.view_cancel, "field 'mViewCancel'", ImageView.class);
    viewCancel = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly and forwards the
    // rest to the dialog's shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = finder.findRequiredView(source, R.id.tv_reduce, "field 'mTvReduce' and method 'onClick'");
    target.mTvReduce = finder.castView(view, R.id.tv_reduce, "field 'mTvReduce'", TextView.class);
    viewReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEdNum = finder.findRequiredViewAsType(source, R.id.ed_num, "field 'mEdNum'", EditText.class);
    view = finder.findRequiredView(source, R.id.tv_add, "field 'mTvAdd' and method 'onClick'");
    target.mTvAdd = finder.castView(view, R.id.tv_add, "field 'mTvAdd'", TextView.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_pay_reward, "field 'mBtPayReward' and method 'onClick'");
    target.mBtPayReward = finder.castView(view, R.id.bt_pay_reward, "field 'mBtPayReward'", Button.class);
    viewPayReward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reward_info, "field 'mTvRewardInfo' and method 'onClick'");
    target.mTvRewardInfo = finder.castView(view, R.id.tv_reward_info, "field 'mTvRewardInfo'", TextView.class);
    viewRewardInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a plain View, so its type is not checked.
    target.mLlRewardContent = finder.findRequiredView(source, R.id.ll_reward_content, "field 'mLlRewardContent'");
    target.mTvRewardContent = finder.findRequiredViewAsType(source, R.id.tv_reward_content, "field 'mTvRewardContent'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_go_pay, "field 'mTvGoPay' and method 'onClick'");
    target.mTvGoPay = finder.castView(view, R.id.tv_go_pay, "field 'mTvGoPay'", TextView.class);
    viewGoPay = view;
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
    // A second unbind throws instead of passing silently, because target is set to null at the
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCookie = null;
    target.mTvWolfskin = null;
    target.mViewCancel = null;
    target.mRecyclerView = null;
    target.mTvReduce = null;
    target.mEdNum = null;
    target.mTvAdd = null;
    target.mBtPayReward = null;
    target.mTvRewardInfo = null;
    target.mLlRewardContent = null;
    target.mTvRewardContent = null;
    target.mTvGoPay = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the dialog.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewReduce.setOnClickListener(null);
    viewReduce = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewPayReward.setOnClickListener(null);
    viewPayReward = null;
    viewRewardInfo.setOnClickListener(null);
    viewRewardInfo = null;
    viewGoPay.setOnClickListener(null);
    viewGoPay = null;

    this.target = null;
  }
}
