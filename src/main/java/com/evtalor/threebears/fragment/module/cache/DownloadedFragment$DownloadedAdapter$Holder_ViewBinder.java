/*
 * Binds the adapter row holder's annotated views for ButterKnife by passing target, finder and
 * source to DownloadedHolderBinding, which is returned as the Unbinder.
 */
package com.evtalor.threebears.fragment.module.cache;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DownloadedFragment$DownloadedAdapter$Holder_ViewBinder implements ViewBinder<DownloadedFragment.DownloadedAdapter.Holder> {
  @Override
  public Unbinder bind(Finder finder, DownloadedFragment.DownloadedAdapter.Holder target, Object source) {
    return new DownloadedHolderBinding<>(target, finder, source);
  }
}
