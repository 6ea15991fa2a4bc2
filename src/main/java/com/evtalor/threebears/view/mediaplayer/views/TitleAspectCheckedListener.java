/*
 * Turns each check change of the aspect radio group into an integer code and passes it straight to
 * the title's controller.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.widget.RadioGroup;

import com.evtalor.threebears.R;

/**
 * 画面比例：4:3 为 5，16:9 为 4，铺满为 3，其它为 0
 */
public class TitleAspectCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final ComponentControllerTitle title;

    public TitleAspectCheckedListener(ComponentControllerTitle title) {
        this.title = title;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 0 covers any other ID, including the -1 that RadioGroup passes when its check is
        // cleared.
        int aspect = 0;
        switch (checkedId) {
            case R.id.aspect_ration_4_3:
                aspect = 5;
                break;
            case R.id.aspect_ration_16_9:
                aspect = 4;
                break;
            case R.id.aspect_ration_full:
                aspect = 3;
                break;
        }
        title.controller.onAspectSelected(aspect);
    }
}
