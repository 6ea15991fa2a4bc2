/*
 * Only adds the generic type bound to PlayerDescriptionFragment, and everything else is inherited.
 */
package com.evtalor.threebears.fragment.module.player;

import butterknife.internal.Finder;

/**
 * The binding of the video description page. The views are bound and released by
 * PlayerDescriptionFragmentBinder.
 */
public class PlayerDescriptionFragment_ViewBinding<T extends PlayerDescriptionFragment> extends PlayerDescriptionFragmentBinder<T> {

  /**
   * Passes target, finder and source unchanged to the superclass constructor.
   */
  public PlayerDescriptionFragment_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);
  }
}
