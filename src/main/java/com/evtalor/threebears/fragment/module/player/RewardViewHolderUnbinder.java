/*
 * Binds four views of a reward list row to its ViewHolder's fields by id and clears them again on
 * unbind; a second unbind throws IllegalStateException.
 */
package com.evtalor.threebears.fragment.module.player;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * 打赏栏目
 */

public class RewardViewHolderUnbinder<T extends RewardDialog.RewardAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RewardViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has another type. The quoted
    // text names the field in the message.
    target.mIvReward = finder.findRequiredViewAsType(source, R.id.iv_reward, "field 'mIvReward'", ImageView.class);
    target.mIvSelect = finder.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelect'", ImageView.class);
    target.mTvRewardName = finder.findRequiredViewAsType(source, R.id.tv_reward_name, "field 'mTvRewardName'", TextView.class);
    target.mTvRewardPrice = finder.findRequiredViewAsType(source, R.id.tv_reward_price, "field 'mTvRewardPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvReward = null;
    target.mIvSelect = null;
    target.mTvRewardName = null;
    target.mTvRewardPrice = null;

    this.target = null;
  }
}
