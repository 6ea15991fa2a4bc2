/*
 * Wraps the stock floating action button behavior used inside a coordinator layout. Each
 * dependency query and dependency change goes to the superclass unchanged, and every call is
 * logged with its result and the dependency view. The class annotation also names this class as
 * its own default behavior.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.evtalor.play.Logger2;

@CoordinatorLayout.DefaultBehavior(MyBehavior.class)
public class MyBehavior extends FloatingActionButton.Behavior {

    private String TAG = "MyBehavior";

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean result = super.layoutDependsOn(parent, child, dependency);
        Logger2.info(TAG,"layoutDependsOn: "+result+" dependency="+dependency);
        return result;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        Logger2.info(TAG,"onDependentViewChanged: "+result+" dependency="+dependency);
        return result;
    }

    /**
     * Uses the context-plus-attributes signature that the coordinator layout uses to create a
     * behavior named in layout XML. It only forwards to the superclass.
     */
    public MyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
