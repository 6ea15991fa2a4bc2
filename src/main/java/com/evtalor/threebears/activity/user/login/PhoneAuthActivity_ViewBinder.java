/*
 * Supplies ButterKnife's binder for PhoneAuthActivity by returning a PhoneAuthBinder, built from
 * the finder, target and view source, as the Unbinder.
 */
package com.evtalor.threebears.activity.user.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhoneAuthActivity_ViewBinder implements ViewBinder<PhoneAuthActivity> {

    @Override
    public Unbinder bind(Finder finder, final PhoneAuthActivity target, Object source) {
        return new PhoneAuthBinder<>(target, finder, source);
    }
}
