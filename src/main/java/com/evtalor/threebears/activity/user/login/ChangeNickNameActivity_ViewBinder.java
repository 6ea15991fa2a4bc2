/*
 * Supplies ButterKnife's binder for ChangeNickNameActivity by returning a ChangeNicknameBinder,
 * built from the finder, target and view source, as the Unbinder.
 */
package com.evtalor.threebears.activity.user.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeNickNameActivity_ViewBinder implements ViewBinder<ChangeNickNameActivity> {

    @Override
    public Unbinder bind(Finder finder, final ChangeNickNameActivity target, Object source) {
        return new ChangeNicknameBinder<>(target, finder, source);
    }
}
