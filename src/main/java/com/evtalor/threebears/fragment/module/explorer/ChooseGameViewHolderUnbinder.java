/*
 * Looks up the view holder's mChoose text view from the item view as soon as it is constructed,
 * and clears that reference on unbind; holder is nulled afterward, so a second unbind throws.
 */
package com.evtalor.threebears.fragment.module.explorer;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class ChooseGameViewHolderUnbinder<T extends FragmentChooseGame.GameAdapter.ViewHolder> implements Unbinder {
  protected T holder;

  public ChooseGameViewHolderUnbinder(T holder, Finder finder, Object source) {
    this.holder = holder;

    holder.mChoose = finder.findRequiredViewAsType(source,
        R.id.choose_game_value, "field 'mChoose'", TextView.class);

  }

  @Override
  public void unbind() {
    T holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    holder.mChoose = null;

    this.holder = null;
  }
}
