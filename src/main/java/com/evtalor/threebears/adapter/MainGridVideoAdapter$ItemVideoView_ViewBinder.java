/*
 * Lets ButterKnife.bind on an ItemVideoView create a MainGridVideoViewBinder, which fills the
 * item's views from the given source and is returned as the Unbinder.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife 生成文件.
 */
public final class MainGridVideoAdapter$ItemVideoView_ViewBinder implements ViewBinder<MainGridVideoAdapter.ItemVideoView> {
  @Override
  public Unbinder bind(Finder finder, MainGridVideoAdapter.ItemVideoView target, Object source) {
    return new MainGridVideoViewBinder<>(target, finder, source);
  }
}
