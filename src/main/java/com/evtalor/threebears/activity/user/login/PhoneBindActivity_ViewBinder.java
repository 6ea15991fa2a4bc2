/*
 * Supplies ButterKnife's binder for PhoneBindActivity by returning a PhoneBindBinder, built from
 * the finder, target and view source, as the Unbinder.
 */
package com.evtalor.threebears.activity.user.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhoneBindActivity_ViewBinder implements ViewBinder<PhoneBindActivity> {

    @Override
    public Unbinder bind(Finder finder, final PhoneBindActivity target, Object source) {
        return new PhoneBindBinder<>(target, finder, source);
    }
}
