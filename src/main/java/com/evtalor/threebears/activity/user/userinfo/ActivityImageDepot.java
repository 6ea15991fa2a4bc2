/*
 * Screen that only sets the activity_image_depot layout and supplies the choise_icon string as its
 * toolbar title; no other behaviour is defined here.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseToolBarActivity;

/**
 * 图片库
 */
public class ActivityImageDepot extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_depot);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.choise_icon);
    }
}
