/*
 * Binds and releases the mChoose text view of a game list row holder in ButterKnife style: the
 * constructor finds the required view by id and stores it on the holder, and unbind clears it.
 */
package com.evtalor.threebears.activity.explorer;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class GameViewHolderUnbinder<T extends ActivityAllTypes.GameAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public GameViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mChoose = finder.findRequiredViewAsType(source, R.id.choose_game_value, "field 'mChoose'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Target is nulled on the first unbind, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mChoose = null;

    this.target = null;
  }
}
