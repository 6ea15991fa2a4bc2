/*
 * Connects the views of a FragmentMineLogin layout to that fragment's fields and sends clicks on
 * twelve views to its onViewClicked method, using Butterknife's Finder and Unbinder types. The
 * constructor does every lookup and listener setup at once. unbind reverses them, and afterwards
 * the fragment's bound fields are null and none of the listeners set here remain. unbind may run
 * only once per instance.
 */
package com.evtalor.threebears.fragment.module.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;

public class MineLoginFragmentBinding<T extends FragmentMineLogin> implements Unbinder {
  /**
   * The fragment that receives the views; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * Each of these fields keeps a clicked view only so unbind can remove its listener. ll_charm and
   * ll_cookie have no fragment field, so these references are the only way to reach them.
   */
  private View viewLlLv;

  private View viewLlWolf;

  private View viewCiUser;

  private View viewLtvName;

  private View viewTvEditInfo;

  private View viewTvFocus;

  private View viewTvFans;

  private View viewTvZone;

  private View viewTvPush;

  private View viewIvSign;

  private View viewLlCharm;

  private View viewLlCookie;

  /**
   * The required lookups fail when an id is absent from source; the quoted text names the field or
   * method for that failure message.
   */
  public MineLoginFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Display-only views are cast straight to their type and get no listener.
    target.mTvLv = finder.findRequiredViewAsType(source, R.id.tv_lv, "field 'mTvLv'", TextView.class);
    // Each clickable view is found once, cast into the fragment field, kept here for unbind and
    // then given a listener, all through the same reference.
    view = finder.findRequiredView(source, R.id.ll_lv, "field 'mLlLv' and method 'onViewClicked'");
    target.mLlLv = finder.castView(view, R.id.ll_lv, "field 'mLlLv'", LinearLayout.class);
    viewLlLv = view;
    // DebouncingOnClickListener filters rapid repeat taps before doClick runs; its parameter,
    // named finder, is the clicked View and is passed on unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    target.mTvWolf = finder.findRequiredViewAsType(source, R.id.tv_wolf, "field 'mTvWolf'", TextView.class);
    view = finder.findRequiredView(source, R.id.ll_wolf, "field 'mLlWolf' and method 'onViewClicked'");
    target.mLlWolf = finder.castView(view, R.id.ll_wolf, "field 'mLlWolf'", LinearLayout.class);
    viewLlWolf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    // The cookie and charm counters are bound as plain text views; clicks on them are handled
    // through their ll_cookie and ll_charm containers further down.
    target.mTvCookie = finder.findRequiredViewAsType(source, R.id.tv_cookie, "field 'mTvCookie'", TextView.class);
    target.mTvCharm = finder.findRequiredViewAsType(source, R.id.tv_charm, "field 'mTvCharm'", TextView.class);
    view = finder.findRequiredView(source, R.id.ci_user, "field 'mCiUser' and method 'onViewClicked'");
    target.mCiUser = finder.castView(view, R.id.ci_user, "field 'mCiUser'", CircularImage.class);
    viewCiUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.ltv_name, "field 'mLtvName' and method 'onViewClicked'");
    target.mLtvName = finder.castView(view, R.id.ltv_name, "field 'mLtvName'", LabelTextView.class);
    viewLtvName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    target.mTvId = finder.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvId'", TextView.class);
    view = finder.findRequiredView(source, R.id.tv_edit_info, "field 'mTvEditInfo' and method 'onViewClicked'");
    target.mTvEditInfo = finder.castView(view, R.id.tv_edit_info, "field 'mTvEditInfo'", TextView.class);
    viewTvEditInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_focus, "field 'mTvFocus' and method 'onViewClicked'");
    target.mTvFocus = finder.castView(view, R.id.tv_focus, "field 'mTvFocus'", TextView.class);
    viewTvFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_fans, "field 'mTvFans' and method 'onViewClicked'");
    target.mTvFans = finder.castView(view, R.id.tv_fans, "field 'mTvFans'", TextView.class);
    viewTvFans = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_zone, "field 'mTvZone' and method 'onViewClicked'");
    target.mTvZone = finder.castView(view, R.id.tv_zone, "field 'mTvZone'", TextView.class);
    viewTvZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_push, "field 'mTvPush' and method 'onViewClicked'");
    target.mTvPush = finder.castView(view, R.id.tv_push, "field 'mTvPush'", TextView.class);
    viewTvPush = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_sign, "field 'mIvSign' and method 'onViewClicked'");
    target.mIvSign = finder.castView(view, R.id.iv_sign, "field 'mIvSign'", ImageView.class);
    viewIvSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    // ll_charm and ll_cookie are click targets only; no fragment field receives them.
    view = finder.findRequiredView(source, R.id.ll_charm, "method 'onViewClicked'");
    viewLlCharm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_cookie, "method 'onViewClicked'");
    viewLlCookie = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View finder) {
        target.onViewClicked(finder);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields means the fragment no longer holds these views once its view is gone.
    target.mTvLv = null;
    target.mLlLv = null;
    target.mTvWolf = null;
    target.mLlWolf = null;
    target.mTvCookie = null;
    target.mTvCharm = null;
    target.mCiUser = null;
    target.mLtvName = null;
    target.mTvId = null;
    target.mTvEditInfo = null;
    target.mTvFocus = null;
    target.mTvFans = null;
    target.mTvZone = null;
    target.mTvPush = null;
    target.mIvSign = null;

    // The anonymous listeners capture the target, so removing them breaks the link from each view
    // back to the fragment.
    viewLlLv.setOnClickListener(null);
    viewLlLv = null;
    viewLlWolf.setOnClickListener(null);
    viewLlWolf = null;
    viewCiUser.setOnClickListener(null);
    viewCiUser = null;
    viewLtvName.setOnClickListener(null);
    viewLtvName = null;
    viewTvEditInfo.setOnClickListener(null);
    viewTvEditInfo = null;
    viewTvFocus.setOnClickListener(null);
    viewTvFocus = null;
    viewTvFans.setOnClickListener(null);
    viewTvFans = null;
    viewTvZone.setOnClickListener(null);
    viewTvZone = null;
    viewTvPush.setOnClickListener(null);
    viewTvPush = null;
    viewIvSign.setOnClickListener(null);
    viewIvSign = null;
    viewLlCharm.setOnClickListener(null);
    viewLlCharm = null;
    viewLlCookie.setOnClickListener(null);
    viewLlCookie = null;

    // Marks this binding as used up.
    this.target = null;
  }
}
