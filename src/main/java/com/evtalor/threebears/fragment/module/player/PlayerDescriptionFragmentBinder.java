/*
 * Connects PlayerDescriptionFragment's view fields to the views of an inflated layout, and sends
 * clicks on nine of those views to the fragment's single onClick(View) method. The constructor
 * looks up each id through the Butterknife Finder and casts it to the field's type. A missing view
 * or a wrong type makes it fail. For each clickable view it also keeps the view in a private
 * field. unbind() undoes all of this by nulling the fragment's fields, detaching each stored
 * listener and clearing target, so it can succeed only once per binder.
 */
package com.evtalor.threebears.fragment.module.player;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.FlowLayoutView;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * T may be PlayerDescriptionFragment or a subclass of it; the binder writes the fragment's
 * package-visible view fields directly.
 */
public class PlayerDescriptionFragmentBinder<T extends PlayerDescriptionFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind(); unbind() reads a null here as a
   * second call.
   */
  protected T target;

  /**
   * Each private View field below holds a view that was given a click listener, kept only so
   * unbind() can remove that listener later.
   */
  private View tvCommitView;

  private View tvLikeView;

  private View tvReviewView;

  private View tvShareView;

  private View tvLotteryView;

  private View ivPlayerAnchorView;

  private View tvAnchorNameView;

  private View btOrderView;

  private View llTopTitleView;

  public PlayerDescriptionFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType finds the id in source and casts it to the given class; the string
    // names the field in the error raised when the view is absent or has the wrong type.
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvArrow = finder.findRequiredViewAsType(source, R.id.iv_arrow, "field 'mIvArrow'", ImageView.class);
    target.mTvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    // Shared scratch variable: each click binding assigns the found view here inside the castView
    // call, so the same instance can be stored and given a listener.
    View view;
    target.mTvCommit = finder.castView(view=finder.findRequiredView(source, R.id.tv_commit, "field 'mTvCommit' and method 'onClick'"), R.id.tv_commit, "field 'mTvCommit'", TextView.class);
    tvCommitView = view;
    // DebouncingOnClickListener ignores repeat clicks posted before the first one has been
    // handled, so a quick double tap reaches onClick once; every listener here forwards the
    // clicked view to target.onClick, which must tell the sources apart by that view.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvLike = finder.castView(view=finder.findRequiredView(source, R.id.tv_like, "field 'mTvLike' and method 'onClick'"), R.id.tv_like, "field 'mTvLike'", TextView.class);
    tvLikeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvReview = finder.castView(view=finder.findRequiredView(source, R.id.tv_review, "field 'mTvReview' and method 'onClick'"), R.id.tv_review, "field 'mTvReview'", TextView.class);
    tvReviewView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvShare = finder.castView(view=finder.findRequiredView(source, R.id.tv_share, "field 'mTvShare' and method 'onClick'"), R.id.tv_share, "field 'mTvShare'", TextView.class);
    tvShareView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvLottery = finder.castView(view=finder.findRequiredView(source, R.id.tv_lottery, "field 'mTvLottery' and method 'onClick'"), R.id.tv_lottery, "field 'mTvLottery'", TextView.class);
    tvLotteryView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIvPlayerAnchor = finder.castView(view=finder.findRequiredView(source, R.id.iv_player_anchor, "field 'mIvPlayerAnchor' and method 'onClick'"), R.id.iv_player_anchor, "field 'mIvPlayerAnchor'", CircularImage.class);
    ivPlayerAnchorView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvAnchorName = finder.castView(view=finder.findRequiredView(source, R.id.tv_anchor_name, "field 'mTvAnchorName' and method 'onClick'"), R.id.tv_anchor_name, "field 'mTvAnchorName'", TextView.class);
    tvAnchorNameView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tv_order_num is bound as a field only, with no listener, so it has no private copy to clean
    // up.
    target.mTvOrderNum = finder.findRequiredViewAsType(source, R.id.tv_order_num, "field 'mTvOrderNum'", TextView.class);
    target.mBtOrder = finder.castView(view=finder.findRequiredView(source, R.id.bt_order, "field 'mBtOrder' and method 'onClick'"), R.id.bt_order, "field 'mBtOrder'", Button.class);
    btOrderView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAdView = finder.findRequiredViewAsType(source, R.id.ad_view, "field 'mAdView'", AdView.class);
    target.mFlowLayoutView = finder.findRequiredViewAsType(source, R.id.wrap_layout, "field 'mFlowLayoutView'", FlowLayoutView.class);
    // ll_top_title is the one view bound for clicks without a fragment field, which is why it is
    // fetched with findRequiredView and no cast.
    llTopTitleView = finder.findRequiredView(source, R.id.ll_top_title, "method 'onClick'");
    llTopTitleView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first call, so calling unbind a second time throws here
    // before anything else is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the fragment's references to the bound views so the fragment no longer holds the old
    // view hierarchy.
    target.mTvTitle = null;
    target.mIvArrow = null;
    target.mTvDate = null;
    target.mTvContent = null;
    target.mTvCommit = null;
    target.mTvLike = null;
    target.mTvReview = null;
    target.mTvShare = null;
    target.mTvLottery = null;
    target.mIvPlayerAnchor = null;
    target.mTvAnchorName = null;
    target.mTvOrderNum = null;
    target.mBtOrder = null;
    target.mAdView = null;
    target.mFlowLayoutView = null;

    // Listeners are detached before the references are dropped; each anonymous listener holds
    // target, so a listener left attached would keep the fragment reachable from its view.
    tvCommitView.setOnClickListener(null);
    tvCommitView = null;
    tvLikeView.setOnClickListener(null);
    tvLikeView = null;
    tvReviewView.setOnClickListener(null);
    tvReviewView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    tvLotteryView.setOnClickListener(null);
    tvLotteryView = null;
    ivPlayerAnchorView.setOnClickListener(null);
    ivPlayerAnchorView = null;
    tvAnchorNameView.setOnClickListener(null);
    tvAnchorNameView = null;
    btOrderView.setOnClickListener(null);
    btOrderView = null;
    llTopTitleView.setOnClickListener(null);
    llTopTitleView = null;

    this.target = null;
  }
}
