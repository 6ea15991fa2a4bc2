/*
 * Binds the four views of a reward list row into PluginReward.RewardAdapter.ViewHolder fields: the
 * constructor looks each one up by id and type and fails if one is missing, and unbind nulls them
 * and the target.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

/**
 * PluginReward.RewardAdapter.ViewHolder's ButterKnife view binding.
 */
public class RewardViewHolderBinding<T extends PluginReward.RewardAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RewardViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mIvReward = finder.findRequiredViewAsType(source, R.id.iv_reward, "field 'mIvReward'", ImageView.class);
    target.mIvSelect = finder.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelect'", ImageView.class);
    target.mTvRewardName = finder.findRequiredViewAsType(source, R.id.tv_reward_name, "field 'mTvRewardName'", TextView.class);
    target.mTvRewardPrice = finder.findRequiredViewAsType(source, R.id.tv_reward_price, "field 'mTvRewardPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvReward = null;
    target.mIvSelect = null;
    target.mTvRewardName = null;
    target.mTvRewardPrice = null;

    this.target = null;
  }
}
