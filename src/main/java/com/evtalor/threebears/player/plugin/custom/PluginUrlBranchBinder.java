/*
 * Binds the view with id radio_group as a RadioGroup into a PluginUrlBranch target's mRadioGroup.
 * unbind nulls that field and the target, and it throws if the bindings were already cleared.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class PluginUrlBranchBinder<T extends PluginUrlBranch> implements Unbinder {
  protected T target;

  public PluginUrlBranchBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mRadioGroup = finder.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target.mRadioGroup = null;

    this.target = null;
  }
}
