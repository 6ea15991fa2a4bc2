/*
 * Fragment base for the project; onCreateView passes all its arguments unchanged to the framework
 * parent, so subclasses behave exactly like the framework fragment.
 */
package com.evtalor.threebears.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.framework.frame.FrameworkFragment;

/**
 * 自定义的Fragment,定制项目基础行为
 */

public class BaseFragment extends FrameworkFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
