/*
 * Binds a row holder of the favorite-post list by building a FavoritePostViewHolderBinder from the
 * finder, the holder and its source view, and returns it as the Unbinder.
 */
package com.evtalor.threebears.fragment.module.user;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentFavoritePost$MyAdapter$ViewHolder_ViewBinder
		  implements ViewBinder<FragmentFavoritePost.MyAdapter.ViewHolder> {
    @Override
    public Unbinder bind(Finder finder, FragmentFavoritePost.MyAdapter.ViewHolder target, Object source) {
      return new FavoritePostViewHolderBinder<>(target, finder, source);
    }
}
