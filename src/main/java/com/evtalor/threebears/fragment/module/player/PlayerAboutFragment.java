/*
 * Shows a horizontal strip of videos related to the Video passed through newInstance, plus a
 * button that asks the host to open RelatedVideoFragment. onCreate reads the video from the
 * arguments, and onCreateView builds the list and fills it at once. onCreateData swaps in the
 * video from the bundle it is given and fills the list again. The host context must implement
 * FlashFragmentHost for the button to work.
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
 * 视频详情内包含相关的视频片段
 */
public class PlayerAboutFragment extends BaseFragment{
    private PlayVideoAdapter  relatedAdapter;
    private RecyclerView recyclerView;
    private Video video;

    public static PlayerAboutFragment newInstance(Video video){
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_video",video);
        PlayerAboutFragment playerAboutFragment = new PlayerAboutFragment();
        playerAboutFragment.setArguments(bundle);
        return playerAboutFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = (Video) getArguments().getSerializable("key_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_player_about,container,false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // 相关视频
        recyclerView = (RecyclerView) rootView.findViewById(R.id.player_about_recycler);
        // The list scrolls sideways, showing related videos in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
        relatedAdapter = new PlayVideoAdapter();
        recyclerView.setAdapter(relatedAdapter);

        final TextView moreText = (TextView) rootView.findViewById(R.id.tv_more);
        moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_blue, 0);

        ((TextView)rootView.findViewById(R.id.tv_title)).setText(R.string.search_text_video);
        TextView btnMore = moreText;
        btnMore.setText(R.string.More);
        refreshContent();
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlashFragmentHost)getContext()).showFlashFragment(RelatedVideoFragment.class);
            }
        });
    }

    private void refreshContent() {
        // Returns until both the adapter and a video exist, so calls that come before the view is
        // built do nothing.
        if (relatedAdapter == null || video == null) return;
        // Jumps back to the first item so a new video's list is not shown from an earlier scroll
        // position.
        recyclerView.scrollToPosition(0);
        relatedAdapter.setItems(video.relate_video_list);

        // The "more" button is hidden for short videos and shown otherwise.
        rootView.findViewById(R.id.tv_more).setVisibility(video.mIsShortVideo?View.GONE:View.VISIBLE);
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        super.onCreateData(savedInstanceState);
        // Expects a non-null bundle holding "key_video"; if that key is missing, video becomes
        // null and the refresh returns early.
        video = (Video) savedInstanceState.getSerializable("key_video");
        refreshContent();
    }
}
