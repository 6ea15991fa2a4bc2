/*
 * Lets ButterKnife bind a UserCreateVideoAdapter.ViewHolder. bind passes the target, finder and
 * source to a new UserCreateVideoHolderUnbinder and returns it as the Unbinder.
 */
package com.evtalor.threebears.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserCreateVideoAdapter$ViewHolder_ViewBinder implements ViewBinder<UserCreateVideoAdapter.ViewHolder> {
	@Override
	public Unbinder bind(Finder finder, UserCreateVideoAdapter.ViewHolder target, Object source) {
		return new UserCreateVideoHolderUnbinder<>(target, finder, source);
	}
}
