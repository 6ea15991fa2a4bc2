/*
 * Shows an anchor's albums in one list. onCreateView reads the anchor id from the "id" argument,
 * builds the list, then sends one "Anchor"/"album" request whose result replaces the adapter's
 * items. Tapping a row reports a statistics event and opens the album video list screen with the
 * album, the anchor id and the album title. The inner adapter binds each Special to a recycled row
 * through a view holder. initViews has to run before loadAlbums because the request callback
 * writes to refreshLayout and albumAdapter.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorAblumVieoList;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.PagingIdRequest;
import com.evtalor.threebears.model.resp.Special;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 主播专辑Fragment
 */
public class AnchorAlbumFragment extends BaseFragment {
    /**
     * Comes from the "id" argument. It is used as the request id, and it is forwarded in both the
     * statistics report and the bundle opened on tap.
     */
    private String anchorId; //主播id
    private AnchorAlbumAdapter albumAdapter; //专辑Adapter
    /**
     * This is not looked up by id; it is taken as the ListView's parent, so the layout must keep
     * the list directly inside an AutoLoadRefreshLayout or the cast fails.
     */
    private AutoLoadRefreshLayout refreshLayout; //专辑列表controller

    /***************************************************************************
     * 外部接口 各种入口
     **************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_anchor_space_shop, container, false);

        // The fragment has to be created with an arguments bundle; without one, getArguments()
        // returns null and this line throws.
        anchorId = getArguments().getString("id");

        // The views are built first so that the adapter and refresh layout exist before any
        // request callback can reach them.
        initViews();
        loadAlbums();
        return rootView;
    }

    private void initViews() {
        initListView();
    }

    /**
     * 获取专辑列表
     */
    private void loadAlbums() {
        // Nothing in this class calls loadAlbums again, so each view creation makes exactly one
        // album request.
        PagingIdRequest request = new PagingIdRequest("Anchor", "album");
        request.id = anchorId;

        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<List<Special>>() {
            @Override
            public void onSuccess(List<Special> items, ResponseError error) {
                super.onSuccess(items, error);
                // setLoadOver receives the list before the adapter does, and onFailure calls
                // loadFailed, so the layout learns the result whichever way the request ends.
                refreshLayout.setLoadOver(items);
                albumAdapter.setItems(items);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                refreshLayout.loadFailed();
                showToast(error.msg);
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // All list setup, including creating the adapter, happens only when the inflated layout
        // contains R.id.listView.
        if (listView != null) {
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            // The layout is disabled, and no paging or refresh listener is attached here, so the
            // list only ever shows the single load.
            refreshLayout.setEnabled(false);
            refreshLayout.setEmptyText(getString(R.string.No_albums));
            // The adapter starts with no items; loadAlbums fills it later through setItems.
            albumAdapter = new AnchorAlbumAdapter(null);
            listView.setAdapter(albumAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The event carries the tapped album's id, a fixed "0", and the anchor id.
                    getSystem(StatisticsService.class).report("zone_album",
                            ((Special) albumAdapter.getItem(position)).id, "0", anchorId);
                    Bundle bundle = new Bundle();
                    // The whole Special is stored under "special" as a Serializable, so the cast
                    // needs Special to implement Serializable; otherwise it throws
                    // ClassCastException.
                    bundle.putSerializable("special", (Serializable) albumAdapter.getItem(position));
                    bundle.putString("anchor_id", anchorId);
                    bundle.putString("ablum_name", ((Special) albumAdapter.getItem(position)).title);
                    ToastUtils.openActivity(getActivity(), ActivityAnchorAblumVieoList.class, bundle);
                }
            });
        }
    }

    /**
     * 主播专辑列表Adapter
     */
    class AnchorAlbumAdapter extends ListBaseAdapter<Special> {
        public AnchorAlbumAdapter(List<Special> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder albumViewHolder;
            // A new row is inflated and its three views are cached in the tag only when no
            // recycled view is offered; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_anchor_ablum_list, parent, false);
                albumViewHolder = new AlbumViewHolder();
                albumViewHolder.coverView = (ImageView) convertView.findViewById(R.id.item_img);
                albumViewHolder.titleView = (TextView) convertView.findViewById(R.id.play_list_value);
                albumViewHolder.videoCountView = (TextView) convertView.findViewById(R.id.play_video_num);
                convertView.setTag(albumViewHolder);
            } else {
                albumViewHolder = (AlbumViewHolder) convertView.getTag();
            }

            getService(ImageLoader.class).displayImage(AnchorAlbumFragment.this, albumViewHolder.coverView,
                    ((Special) getItem(position)).image, R.drawable.default_img, 5);
            albumViewHolder.titleView.setText(((Special) getItem(position)).title);
            // The count label joins the R.string.common text, the numeric video_num and the
            // R.string.A_video text with no separator added.
            albumViewHolder.videoCountView.setText(String.valueOf(getString(R.string.common)
                    + ((Special) getItem(position)).video_num + getString(R.string.A_video)));
            return convertView;
        }

        class AlbumViewHolder {
            ImageView coverView; //专辑封面ImageView
            TextView titleView; //标题TextView
            TextView videoCountView; //视频数量TextView
        }
    }
}
