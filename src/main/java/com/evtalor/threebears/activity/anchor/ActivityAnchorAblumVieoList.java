/*
 * Shows one anchor album's videos without any network call. onCreate reads the album from the
 * intent, sets up the list inside its AutoLoadRefreshLayout, and then fills it once from the
 * album's video list.
 */
package com.evtalor.threebears.activity.anchor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.VideoListAdapter2;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.resp.Special;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * Lists the videos of one anchor album. The album comes whole from AnchorAlbumFragment under
 * "special", with its videos in anchor_album_videos, so nothing is requested here.
 */
public class ActivityAnchorAblumVieoList extends BaseToolBarActivity {
    /**
     * Null when the starter passes no "special" extra.
     */
    private Special special;
    /**
     * The toolbar title, and it is null when the "ablum_name" extra is missing.
     */
    private String albumName;
    private AutoLoadRefreshLayout refreshLayout;
    private VideoListAdapter2 adapter;

    @Override
    public String initToolBar(Toolbar toolbar) {
        // This is called during super.onCreate, which is why onCreate reads the extras first.
        return albumName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the album name is set when the toolbar asks
        // for its title. The keys "special" and "ablum_name" are the ones AnchorAlbumFragment
        // puts, next to "anchor_id".
        special = (Special) getIntent().getSerializableExtra("special");
        albumName = getIntent().getStringExtra("ablum_name");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_ablum_video_list);
        initViews();
        showVideos();
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        // The ListView must sit directly inside an AutoLoadRefreshLayout in the layout, or this
        // cast fails.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        // The whole album is already in hand, so there is nothing to refresh or page.
        refreshLayout.setEnabled(false);
        refreshLayout.setEmptyText(getString(R.string.anchor_no_video_up));
        // Row taps open the player through the adapter.
        adapter = new VideoListAdapter2(this);
        listView.setAdapter(adapter);
    }

    /**
     * A missing "special" extra or an album without videos shows the empty text.
     */
    private void showVideos() {
        List<Video> videos = special == null ? null : special.anchor_album_videos;
        // The layout and the adapter get the same list, null included, and they are never updated
        // again on this screen.
        refreshLayout.setLoadOver(videos);
        adapter.setItems(videos);
    }
}
