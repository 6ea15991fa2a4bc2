/*
 * Connects ArticleViewHolder to ButterKnife. bind creates an ArticleViewHolderUnbinder, which
 * performs the view lookups at once, and returns it so the caller can release the views later.
 */
package com.evtalor.threebears.adapter.vh;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArticleViewHolder_ViewBinder implements ViewBinder<ArticleViewHolder> {
    @Override public Unbinder bind(final Finder finder,
                                             final ArticleViewHolder target, Object source) {
        return new ArticleViewHolderUnbinder<>(target, finder, source);
    }
}
