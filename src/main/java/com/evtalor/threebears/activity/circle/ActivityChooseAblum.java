/*
 * Lets the logged-in user pick one of their albums and returns it to the caller. onCreate builds
 * the list first, because loadAlbums reads the page count and page size from the refresh layout
 * that initViews finds, and then requests the first page. Each response either replaces or extends
 * the adapter's rows. Tapping a row puts the album in the result under "playList" with result code
 * 40 and closes the screen.
 */
package com.evtalor.threebears.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.VideoListRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.io.Serializable;
import java.util.List;

public class ActivityChooseAblum extends BaseToolBarActivity {

  private AutoLoadRefreshLayout refreshLayout;
    private AlbumAdapter adapter;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.choose_album);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_autoload_list);
        initViews();
        loadAlbums();
    }

    /**
     * Requests the current user's albums page by page. UserManager's user must be set, because its
     * id is read directly.
     */
    private void loadAlbums() {
        VideoListRequest request = new VideoListRequest("Mine", "myAlbum");
        request.id = getSystem(UserManager.class).user.getId();
        request.type = "2";

        request.page = refreshLayout.getPageCount()+"";
        request.pagesize = refreshLayout.getPageSize()+"";

        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<PlaySingleEntity>>(){
            @Override
            public void onSuccess(List<PlaySingleEntity> model, ResponseError error) {
                super.onSuccess(model, error);
                refreshLayout.setLoadOver(model);
                // The first page replaces the rows so a refresh does not duplicate them; later
                // pages are appended.
                if (refreshLayout.isFirstPage()) {
                    adapter.setItems(model);
                } else {
                    adapter.addItems(model);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // Only ends the loading state. Rows already shown stay, and no message is
                // displayed.
                refreshLayout.finishLoad();
            }
        });
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        if (listView != null) {
            adapter = new AlbumAdapter(null);
            listView.setAdapter(adapter);
            listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_white));

            // The list's parent in the layout is cast to AutoLoadRefreshLayout, which owns paging
            // state and the empty-state text and picture.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            refreshLayout.setBackgroundResource(R.color.page_bg);
            refreshLayout.setEnabled(false);
            refreshLayout.setEmptyText(getString(R.string.empty_create_paly_list));
            refreshLayout.setEmptyDrawable(R.drawable.icon_no_playlist);
            // 刷新监听
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadAlbums();
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout view, View footer, int lastVisibleItem) {
                    loadAlbums();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent   in   =   new Intent();
                    Bundle b = new Bundle();
                    // The cast requires the adapter item to be Serializable. If it fails, the
                    // exception is thrown before setResult, so no result is set and the screen
                    // stays open.
                    b.putSerializable("playList",(Serializable) adapter.getItem(position));
                    in.putExtras(b);
                    setResult(40, in);
                    ActivityChooseAblum.this.finish();
                }
            });
        }
    }

    private class AlbumAdapter extends ListBaseAdapter<PlaySingleEntity> {

        public AlbumAdapter(List<PlaySingleEntity> items) {
            super(items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder = null;
            // Recycled rows reuse the holder stored as the view's tag. Only new rows inflate
            // item_user_play_list and look up their views.
            if (convertView == null) {
                convertView = View.inflate(ActivityChooseAblum.this, R.layout.item_user_play_list, null);
                holder = new AlbumViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.play_list_title);
                holder.nameView = (TextView) convertView.findViewById(R.id.play_list_name);
                holder.coverView = (ImageView) convertView.findViewById(R.id.play_list_img);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            PlaySingleEntity entity = (PlaySingleEntity) getItem(position);
            holder.titleView.setText(ToastUtils.formatText(entity.getTitle()));
            // The same cover drawable is passed for all three drawable arguments of displayImage.
            getService(ImageLoader.class).displayImage(ActivityChooseAblum.this, holder.coverView, entity.getImage(),R.drawable.play_single_cover,R.drawable.play_single_cover,R.drawable.play_single_cover);
            // Shows the count label followed by the number as text, e.g. the label string and then
            // "12" for twelve videos.
            holder.nameView.setText(ActivityChooseAblum.this.getString(R.string.user_video_nums)+entity.getVideoCount()+"");
            return convertView;
        }

        class AlbumViewHolder {
            private TextView titleView;
            private TextView nameView;
            private ImageView coverView;
        }
    }
}
