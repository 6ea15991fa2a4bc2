/*
 * Passes the fragment, finder and source to DownloadedFragmentBinding and returns it as the
 * Unbinder for the fragment's annotated views.
 */
package com.evtalor.threebears.fragment.module.cache;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DownloadedFragment_ViewBinder implements ViewBinder<DownloadedFragment> {
  @Override
  public Unbinder bind(Finder finder, DownloadedFragment target, Object source) {
    return new DownloadedFragmentBinding<>(target, finder, source);
  }
}
