/*
 * Binds the reward panel's views into a PluginReward target and sends clicks on the reduce, add
 * and pay-reward views to the target's onClick. The constructor looks up each required view
 * through the Finder and assigns it to the target's field. For the three clickable views it also
 * keeps a private reference and installs a debouncing listener. unbind is meant to run once after
 * construction: it nulls the target's fields, detaches the three listeners and clears the target,
 * so a second call throws.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class PluginRewardBinder<T extends PluginReward> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null value here to detect that it
   * already ran.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener installed on this view; the same holds for
   * payRewardView and reduceView below.
   */
  private View addView;

  private View payRewardView;

  private View reduceView;

  public PluginRewardBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTvCookie = finder.findRequiredViewAsType(source, R.id.tv_cookie, "field 'mTvCookie'", TextView.class);
    target.mTvWolfskin = finder.findRequiredViewAsType(source, R.id.tv_wolfskin, "field 'mTvWolfskin'", TextView.class);
    target.mRecyclerView =
        finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // findRequiredView and castView are used instead of findRequiredViewAsType because the raw
    // View is also needed to attach the listener and to store it for unbind.
    view = finder.findRequiredView(source, R.id.tv_reduce, "field 'mTvReduce' and method 'onClick'");
    target.mTvReduce = finder.castView(view, R.id.tv_reduce, "field 'mTvReduce'", TextView.class);
    reduceView = view;
    // ButterKnife's debouncing listener lets a quick double tap reach onClick once rather than
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEdNum = finder.findRequiredViewAsType(source, R.id.ed_num, "field 'mEdNum'", EditText.class);
    view = finder.findRequiredView(source, R.id.tv_add, "field 'mTvAdd' and method 'onClick'");
    target.mTvAdd = finder.castView(view, R.id.tv_add, "field 'mTvAdd'", TextView.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_pay_reward, "field 'mBtPayReward' and method 'onClick'");
    target.mBtPayReward = finder.castView(view, R.id.bt_pay_reward, "field 'mBtPayReward'", Button.class);
    payRewardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLlRewardRoot =
        finder.findRequiredViewAsType(source, R.id.ll_reward_root, "field 'mLlRewardRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target at its end, so this check makes any repeated call throw.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target.mTvCookie = null;
    target.mTvWolfskin = null;
    target.mRecyclerView = null;
    target.mTvReduce = null;
    target.mEdNum = null;
    target.mTvAdd = null;
    target.mBtPayReward = null;
    target.mLlRewardRoot = null;

    // The anonymous listeners hold the target, so they are removed before the view references are
    // dropped; otherwise the views would keep the target reachable.
    reduceView.setOnClickListener(null);
    reduceView = null;
    addView.setOnClickListener(null);
    addView = null;
    payRewardView.setOnClickListener(null);
    payRewardView = null;

    this.target = null;
  }
}
