/*
 * Predicate over a view and an id that decides whether to accept them.
 */
package com.evtalor.threebears.view;

import android.view.View;

public interface ViewFilter {
    public boolean accept(View view,int id);
}
