/*
 * Only adds the generic type bound to PlayerBottomFragment, and everything else is inherited.
 */
package com.evtalor.threebears.fragment.module.player;

import butterknife.internal.Finder;

/**
 * The binding of the player's bottom comment bar. The views are bound and released by
 * PlayerBottomFragmentBinding.
 */
public class PlayerBottomFragment_ViewBinding<T extends PlayerBottomFragment> extends PlayerBottomFragmentBinding<T> {

  /**
   * Passes target, finder and source unchanged to the superclass constructor.
   */
  public PlayerBottomFragment_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);
  }
}
