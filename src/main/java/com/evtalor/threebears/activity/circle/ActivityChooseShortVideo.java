/*
 * Lets the logged-in user pick one of their own short videos and returns it to the caller.
 * onCreate sets up the list before the first request, since loadVideos reads the page count and
 * page size from the refresh layout that initViews finds. A successful page replaces the rows when
 * it is the first page and extends them otherwise; a failure only ends the loading state. Tapping
 * a row puts the Video in the result under "video" with result code 30 and closes the screen.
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
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.TypedIdPagedListRequest;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 用户短视频Activity
 *
 */
public class ActivityChooseShortVideo extends BaseToolBarActivity {

    /**
     * Created empty in initViews and filled by the responses to loadVideos.
     */
    private ShortVideoAdapter adapter;
    private AutoLoadRefreshLayout refreshLayout;


    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.choose_short_videos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_autoload_list);
        initViews();
        loadVideos();
    }

    private void loadVideos() {
        // Requests the current user's short videos page by page. UserManager's user must be set,
        // because its id is read directly.
        TypedIdPagedListRequest request = new TypedIdPagedListRequest("User", "shortList");
        request.id = getSystem(UserManager.class).user.getId();

        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";

        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Video>>() {
            @Override
            public void onSuccess(List<Video> model, ResponseError error) {
                super.onSuccess(model, error);
                // setLoadOver gets each page before the first-page check decides between replacing
                // and appending rows.
                refreshLayout.setLoadOver(model);

                if (refreshLayout.isFirstPage()) {

                    adapter.setItems(model);
                } else {
                    adapter.addItems(model);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // Rows already shown stay in place, and no message is displayed.
                refreshLayout.finishLoad();

            }
        });
    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_white));

        // The list's parent in the layout is cast to AutoLoadRefreshLayout, which owns paging
        // state and the empty-state text and picture shown when no videos come back.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        adapter = new ShortVideoAdapter(null);
        listView.setAdapter(adapter);

        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setBackgroundResource(R.color.page_bg);

        refreshLayout.setEmptyText(getString(R.string.empty_user_up_videos));
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_up);

        // Refresh and load-more both call loadVideos, which takes the page to fetch from
        // refreshLayout rather than from these callbacks' arguments.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout view, View footer, int lastVisibleItem) {
                loadVideos();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                Bundle b = new Bundle();
                // The cast requires the adapter item to be Serializable. If it fails, the
                // exception is thrown before setResult and finish run.
                b.putSerializable("video", (Serializable) adapter.getItem(position));
                in.putExtras(b);
                setResult(30, in);
                ActivityChooseShortVideo.this.finish();
            }
        });
    }


    class ShortVideoAdapter extends ListBaseAdapter<Video> {


        public ShortVideoAdapter(List<Video> items) {
            super(items);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortVideoViewHolder holder = null;
            // New rows inflate item_video and hide the download icon and game name once. Recycled
            // rows keep those views hidden because nothing below makes them visible again.
            if (convertView == null) {
                convertView = View.inflate(ActivityChooseShortVideo.this, R.layout.item_video, null);
                holder = new ShortVideoViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.downView = (ImageView) convertView.findViewById(R.id.down);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.gameNameView = (TextView) convertView.findViewById(R.id.tv_game_name);
                holder.gameTimeView = (TextView) convertView.findViewById(R.id.tv_game_time);
                holder.anchorNameView = (TextView) convertView.findViewById(R.id.tv_anchor_name);
                holder.lastTimeView = (TextView) convertView.findViewById(R.id.tv_last_time);
                holder.presentIcon = (ImageView) convertView.findViewById(R.id.present_icon);
                convertView.setTag(holder);
                holder.downView.setVisibility(View.INVISIBLE);

                holder.gameNameView.setVisibility(View.INVISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ShortVideoViewHolder) convertView.getTag();
            }

            Video entity = (Video) getItem(position);
            getService(ImageLoader.class).displayCornerImage(ActivityChooseShortVideo.this, holder.imageView, entity.image, R.drawable.default_img, 5);
            holder.titleView.setText(ToastUtils.formatText(entity.title));
            holder.lastTimeView.setText(entity.publish_time);
            holder.gameTimeView.setText(entity.duration);
            holder.anchorNameView.setText(entity.anchor_name);
            AppUtils.setLotteryIcon(holder.presentIcon, null, entity.lottery_status);
            // The title is marked activated only when HistoryManager has an entry for the video's
            // id. Otherwise it is set back to false, so a recycled row does not keep the previous
            // video's state.
            HistoryManager historyManager = ServiceLocator.getInstance().getSystem(HistoryManager.class);
            if (historyManager.getHistory(entity.id) != null) {
                holder.titleView.setActivated(true);
            } else {
                holder.titleView.setActivated(false);
            }

            return convertView;

        }

        /**
         * Caches a row's views so recycled rows skip findViewById. downView and gameNameView are
         * looked up only so they can be hidden.
         */
        class ShortVideoViewHolder {
            ImageView downView;
            ImageView imageView, presentIcon;
            TextView titleView;
            TextView gameNameView;
            TextView gameTimeView;
            TextView anchorNameView;
            TextView lastTimeView;

        }
    }
}
