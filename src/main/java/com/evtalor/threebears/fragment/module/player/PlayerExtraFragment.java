/*
 * Keeps the current Video for the player's extra page. It takes the video first from the arguments
 * built by newInstance and replaces it whenever onCreateData delivers a new bundle.
 */
package com.evtalor.threebears.fragment.module.player;

import android.os.Bundle;

import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;

/**
 * 播放页-附加内容
 */
public class PlayerExtraFragment extends BaseFragment {

    /**
     * The video of the page, from the arguments and then from each onCreateData. The fragment
     * adds no view of its own to ll_fragment_content.
     */
    private Video video;

    public static PlayerExtraFragment newInstance(Video video) {
        Bundle args = new Bundle();
        // Uses the same "key_video" key that onCreate and onCreateData read back.
        args.putSerializable("key_video", video);
        PlayerExtraFragment extraFragment = new PlayerExtraFragment();
        extraFragment.setArguments(args);
        return extraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does. A later onCreateData overwrites this
        // value.
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public void onCreateData(Bundle data) {
        // data must be non-null here. No null check comes before getSerializable.
        super.onCreateData(data);
        video = (Video) data.getSerializable("key_video");
    }
}
