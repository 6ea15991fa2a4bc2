/*
 * Stores the last video passed to select, and on apply toggles its own visibility through its
 * fragment manager.
 */
package com.evtalor.threebears.view.mediaplayer.views;

import android.support.v4.app.Fragment;

import com.evtalor.threebears.model.VideoPlay;
import com.evtalor.threebears.view.mediaplayer.interfaces.ChoiceListener;

/**
 * 用于点播选择使用的Fragment，头部的循环按钮先 select 再 apply
 */
public class ChoiceFragment extends Fragment implements ChoiceListener {
    /**
     * 最后一次选择的视频
     */
    private VideoPlay video;

    public static Fragment newInstance() {
        return new ChoiceFragment();
    }

    @Override
    public void select(VideoPlay video) {
        this.video = video;
    }

    /**
     * 显示或隐藏点播选择，没有选择视频时什么也不做
     */
    @Override
    public void apply() {
        // Does nothing before the first select, or when getFragmentManager returns null because
        // the fragment is not attached.
        if (video == null || getFragmentManager() == null) {
            return;
        }
        // Each apply flips the hidden state, so two calls in a row show the fragment and then hide
        // it again.
        if (isHidden()) {
            getFragmentManager().beginTransaction().show(this).commit();
        } else {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }
}
