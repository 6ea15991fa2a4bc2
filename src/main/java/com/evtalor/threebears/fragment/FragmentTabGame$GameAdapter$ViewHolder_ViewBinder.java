/*
 * ButterKnife calls bind with a finder and source for one game row holder. Each call builds a new
 * GameViewHolderUnbinder, which is the Unbinder returned to the caller.
 */
package com.evtalor.threebears.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder for the game row holder. It hands field binding to GameViewHolderUnbinder.
 */
public final class FragmentTabGame$GameAdapter$ViewHolder_ViewBinder implements ViewBinder<FragmentTabGame.GameAdapter.ViewHolder> {
    @Override
    public Unbinder bind(Finder finder, FragmentTabGame.GameAdapter.ViewHolder target, Object source) {
        return new GameViewHolderUnbinder<>(target, finder, source);
    }
}
