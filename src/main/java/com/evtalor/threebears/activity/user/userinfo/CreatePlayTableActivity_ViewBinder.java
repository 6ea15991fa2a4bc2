/*
 * Butter Knife view binder for CreatePlayTableActivity: bind returns a CreatePlayTableBinder built
 * from the target, finder and source as the Unbinder.
 */
package com.evtalor.threebears.activity.user.userinfo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreatePlayTableActivity_ViewBinder implements ViewBinder<CreatePlayTableActivity> {
    @Override
    public Unbinder bind(final Finder finder, final CreatePlayTableActivity target, Object source) {
        return new CreatePlayTableBinder<>(target, finder, source);
    }
}
