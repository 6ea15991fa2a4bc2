/*
 * Shows the recommended videos of one Video in a horizontal list under a recommendation title. The
 * Video comes in first through the arguments Bundle built by newInstance, and onCreateData can
 * replace it later. Both paths end in loadRecommendations, which refills the adapter only once the
 * views exist and a Video is set.
 */
package com.evtalor.threebears.fragment.module.player;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.PlayVideoAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Video;

/**
 * 播放页-推荐视频列表
 */
public class AboutFragment extends BaseFragment {

    private PlayVideoAdapter recommendAdapter;
    private RecyclerView recyclerView;
    private Video video;

    /**
     * The "key_video" key used here is the one that onCreate and onCreateData read back.
     */
    public static AboutFragment newInstance (Video video){
        Bundle args = new Bundle();
        args.putSerializable("key_video",video);
        AboutFragment aboutFragment = new AboutFragment();
        aboutFragment.setArguments(args);
        return aboutFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set, as newInstance does; otherwise getArguments() returns
        // null and this line throws.
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView =(ViewGroup) inflater.inflate(R.layout.fragment_player_about,container,false);
        initViews();
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.player_about_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        recommendAdapter = new PlayVideoAdapter();
        recyclerView.setAdapter(recommendAdapter);
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleText.setText(R.string.play_recommend);
        loadRecommendations();
    }

    /**
     * 加载推荐数据
     */
    private void loadRecommendations() {
        // onCreateData can run before onCreateView, while the adapter is still null. The call is
        // then skipped, and initViews loads the list once the views exist.
        if (recommendAdapter == null || video == null) {
            return;
        }
        recommendAdapter.setItems(video.recommend_video_list);
        // Moves the list back to its first item after each refill, so a new video's
        // recommendations start from the beginning.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onCreateData(Bundle data) {
        super.onCreateData(data);
        video = (Video) data.getSerializable("key_video");
        loadRecommendations();
    }
}
