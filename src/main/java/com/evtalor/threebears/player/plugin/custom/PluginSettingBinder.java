/*
 * Looks up the RadioGroups with ids aspect_radio_group and rg_play_speed in the source and stores
 * them in a PluginSetting target. unbind nulls both fields and the target, and it throws if called
 * again. No listeners are installed, so unbind has nothing else to detach.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evtalor.threebears.R;

public class PluginSettingBinder<T extends PluginSetting> implements Unbinder {
  protected T target;

  public PluginSettingBinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mRadioGroup =
        finder.findRequiredViewAsType(source, R.id.aspect_radio_group, "field 'mRadioGroup'", RadioGroup.class);
    target.mRgPlaySpeed =
        finder.findRequiredViewAsType(source, R.id.rg_play_speed, "field 'mRgPlaySpeed'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target.mRadioGroup = null;
    target.mRgPlaySpeed = null;

    this.target = null;
  }
}
