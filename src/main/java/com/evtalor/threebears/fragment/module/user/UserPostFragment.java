/*
 * Shows a paged list of one user's posts, each with an optional cover, the title, the intro text
 * and the creation time, and opens the post screen on tap. onCreateView reads the arguments, sets
 * up the list in initList and loads the first page. The paging callbacks of the
 * AutoLoadRefreshLayout call the same loadUserPosts, which takes page number and size from that
 * layout. VideoAdapter recomputes the cover size and content layout for every row it binds, since
 * row views are reused between posts with and without images.
 */
package com.evtalor.threebears.fragment.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.CollectionUtils;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityTheme;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.TypedIdPagedListRequest;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class UserPostFragment extends BaseFragment {
    private String userId;
    private boolean isMySelf = false;
    private AutoLoadRefreshLayout refreshLayout;
    private VideoAdapter adapter;
    /**
     * When true, loadUserPosts sends no request and only calls finishLoad on the layout.
     */
    private boolean isBlock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.view_autoload_list, container, false);
        userId = getArguments().getString("id");
        isBlock = getArguments().getBoolean("isBlock", false);
        isMySelf = getArguments().getBoolean("isMySelf", false);


        initViews();
        // initViews comes first because loadUserPosts reads refreshLayout, which initList assigns.
        loadUserPosts();
        return rootView;
    }

    /**
     * Requests one page of the user's posts with type "zonebbs"; the first page replaces the
     * adapter's items and later pages are appended.
     */
    private void loadUserPosts() {
        if (isBlock) {
            refreshLayout.finishLoad();
        } else {
            TypedIdPagedListRequest request;
            request = new TypedIdPagedListRequest("Mine", "myUserPublish");
            request.id = userId;
            request.page = refreshLayout.getPageCount() + "";
            request.pagesize = refreshLayout.getPageSize() + "";
            request.type = "zonebbs";
            getSystem(HttpService.class).sendRequest(getContext(), request, new BaseRequestCallback<List<Video>>() {
                @Override
                public void onSuccess(List<Video> res, ResponseError e) {
                    super.onSuccess(res, e);
                    // setLoadOver gets every page result before the first-page check decides
                    // between setItems and addItems.
                    refreshLayout.setLoadOver(res);
                    if (refreshLayout.isFirstPage()) {
                        adapter.setItems(res);
                    } else {
                        adapter.addItems(res);
                    }
                }

                @Override
                public void onFailure(ResponseError e) {
                    super.onFailure(e);
                    // A failed page only ends the loading state; rows already shown remain.
                    refreshLayout.finishLoad();
                }
            });
        }
    }


    private void initViews() {
        initList();
    }

    private void initList() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // Everything below, including adapter and refreshLayout, is set only when the layout has a
        // listView.
        if (listView != null) {
            listView.setBackgroundColor(getSystem(ColorProvider.class).getColor(R.color.page_bg));
            adapter = new VideoAdapter(null);
            listView.setAdapter(adapter);
            // The refresh layout is the ListView's direct parent, so the cast depends on that
            // nesting.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();

            refreshLayout.setBackgroundResource(R.color.page_bg);

            // A fixed text is used here instead of a string resource.
            refreshLayout.setEmptyText("暂无发帖");
            refreshLayout.setEmptyDrawable(R.drawable.icon_no_up);
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadUserPosts();
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout autoLoadListView, View view, int loadTimes) {
                    loadUserPosts();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bundle for the post screen takes its fields from the tapped post;
                    // "image" is put only when the gallery has an entry, and then it is the first
                    // one.
                    Video video = adapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", video.id);
                    bundle.putString("title", video.title);
                    if (!AppUtils.isEmpty(video.gallery)) {
                        bundle.putString("image", video.gallery.get(0));
                    }
                    bundle.putString("content", video.intro);
                    bundle.putString("status", video.status);
                    bundle.putString("cid", video.cate_id);
                    bundle.putString("num", video.comment_num);
                    bundle.putString("like_num", video.like_num);
                    ToastUtils.startActivity(getContext(),ActivityTheme.class, bundle);
                }
            });
        }

    }

    /**
     * Binds post rows; each row's cover and content area are sized per post because the same row
     * view is reused for different posts.
     */
    class VideoAdapter extends ListBaseAdapter<Video> {
        private int coverSize;

        private int padding;

        public VideoAdapter(List<Video> videos) {
            super(videos);


            // Cover edge and top margin are converted from 80 dp and 10 dp to pixels once, when
            // the adapter is built, and reused for every row.
            coverSize = ToastUtils.dpToPx(80.0F);

            padding = ToastUtils.dpToPx(10.0F);

        }

        /**
         * Only delegates to ListBaseAdapter.
         */
        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder2 holder;
            // New rows are inflated from item_user_send_bbs and their five views cached in a
            // holder set as the tag; recycled rows take the holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(UserPostFragment.this.getContext(), R.layout.item_user_send_bbs, null);
                holder = new VideoViewHolder2();
                holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder2) convertView.getTag();
            }
            Video video = getItem(position);

            // Three layouts: no images and no intro collapses the cover to 0 by 0, hides the intro
            // and lets the content area wrap; no images but an intro keeps the collapsed cover and
            // gives the content area the cover height; with images the cover is a coverSize
            // square. Every branch sets cover size, intro visibility and content params, so
            // nothing carries over from the post a recycled row showed before.
            if (CollectionUtils.isEmpty(video.gallery)) {
                holder.coverView.getLayoutParams().width = 0;
                holder.coverView.getLayoutParams().height = 0;

                if (TextUtils.isEmpty(video.intro)) {
                    holder.contentView.setVisibility(View.GONE);
                    // Fresh params keep the content area right of the cover and below the time
                    // with a top margin of padding; its height wraps since there is no intro to
                    // match the cover height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
                    params.addRule(RelativeLayout.BELOW, R.id.time);
                    params.setMargins(0, padding, 0, 0);
                    holder.contentLayout.setLayoutParams(params);
                } else {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setText(ToastUtils.formatText(video.intro));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, coverSize);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
                    params.addRule(RelativeLayout.BELOW, R.id.time);
                    params.setMargins(0, padding, 0, 0);
                    holder.contentLayout.setLayoutParams(params);
                }
            } else {
                ImageLoader imageLoader = getService(ImageLoader.class);
                // Only the first gallery image is shown, with default_img as the fallback
                // drawable.
                imageLoader.loadImage(UserPostFragment.this, holder.coverView, video.gallery.get(0), R.drawable.default_img);
                holder.coverView.getLayoutParams().width = coverSize;
                holder.coverView.getLayoutParams().height = coverSize;
                // In this branch the intro is made visible and set even when it is empty.
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(ToastUtils.formatText(video.intro));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, coverSize);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
                params.addRule(RelativeLayout.BELOW, R.id.time);
                params.setMargins(0, padding, 0, 0);
                holder.contentLayout.setLayoutParams(params);
            }

            // Title and time are set on every row whichever branch ran.
            holder.titleView.setText(ToastUtils.formatText(video.title));

            holder.timeView.setText(video.create_time);

            return convertView;
        }

        class VideoViewHolder2 {
            ImageView coverView;
            TextView titleView;
            TextView contentView;
            TextView timeView;
            LinearLayout contentLayout;
        }
    }

}
