/*
 * Shows the videos still being downloaded in a ListView and keeps each row in step with download
 * broadcasts. onCreateView inflates the layout, builds the adapter and list with a
 * pause-all/start-all header and an empty view, fills the list from DownloadManager2's downloading
 * list, then registers a receiver for the download actions. The receiver swaps the matching item
 * for the broadcast copy, removes it on success and deletes it on cancel; taps pause or start a
 * download and long presses open a delete dialog. onDestroyView clears and nulls the adapter and
 * unregisters the receiver, and later callbacks return when the adapter is null.
 */
package com.evtalor.threebears.fragment.module.cache;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlayLandscape;
import com.evtalor.threebears.activity.user.download.ActivityNewMyCache;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.db.DatabaseHelper;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.downloadvideos.VideoCache;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.ToggleListener;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import org.simple.eventbus.EventBus;

/**
 *     备注      下载中视频
 */
public class DownloadingFragment extends BaseFragment {
    /** 与 Context.RECEIVER_NOT_EXPORTED 取值一致（API 33） */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Created in initAdapter and set to null in onDestroyView; the click and delete callbacks
     * check it for null because they can run after the view is gone.
     */
    private DownloadingAdapter adapter;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view has
     * exactly one live receiver.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView must exist before initAdapter, whose initListView finds the list and the
        // empty-view stub in it; the adapter must exist before loadDownloadList calls setItems,
        // and the receiver is registered last so it never sees a null adapter during setup.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_cache_downloading, container, false);
        initAdapter();
        loadDownloadList();
        registerDownloadReceiver();
        return rootView;
    }

    private void registerDownloadReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each broadcast carries the updated VideoCache under the "videoCache" extra.
                final VideoCache videoCache = intent.getParcelableExtra("videoCache");
                List<VideoCache> items = adapter == null ?null:adapter.getItems();
                // Nothing to update when the action or payload is missing or the list is empty.
                if (TextUtils.isEmpty(action) || videoCache == null || AppUtils.isEmpty(items)) {
                    return;
                }
                // 判断视频是否正在缓存
                for (int i=0 ; i<items.size(); i++) {
                    // Items are matched by id, and the broadcast copy replaces the old one at the
                    // same index so the row shows the new status, progress and speed.
                    if (items.get(i)!= null && TextUtils.equals(items.get(i).id, videoCache.id)) {
                        items.remove(i);
                        items.add(i, videoCache);
                        switch (action){
                            default: // 其他状态页面不予以操作
                                break;
                            case "download_success": // 缓存成功。页面要把项目移除列表
                                // remove(Object) takes out the copy just put at index i (or the
                                // first equal item), so the finished video leaves this list; an
                                // empty string is then posted under the "NativeSpaceChang" tag.
                                items.remove(videoCache);
                                EventBus.getDefault().post("", "NativeSpaceChang");
                                break;
                            case "download_cancel": // 缓存取消。页面要删除项目
                                // The list and the item are captured as finals because the delete
                                // callback runs later, outside this loop.
                                final List<VideoCache> finalItems = items;
                                // The screen may be left before the delete calls back, so the
                                // activity is kept now and the view is checked in run().
                                final Activity activity = getActivity();
                                // The onToggled flag is not read; any reply hides the loading
                                // dialog and removes the row, with the UI work posted to the main
                                // thread.
                                videoCache.delete(new ToggleListener() {
                                    @Override
                                    public void onToggled(final boolean on) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.hideLoading();
                                                // The view may have been destroyed before the delete
                                                // replied; with the adapter gone there is no list
                                                // left to update.
                                                if (adapter == null) {
                                                    return;
                                                }
                                                finalItems.remove(videoCache);
                                                adapter.notifyDataSetChanged();
                                                String title = videoCache.title;
                                                if (!TextUtils.isEmpty(title) && title.length()>10) {
                                                    // Long titles are cut to their first 10 characters
                                                    // before the success text is appended, e.g. a
                                                    // 14-character title keeps only 10.
                                                    title = title.substring(0,10);
                                                }
                                                showToast(title + getString(R.string.delete_success));
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                        // Only the first item with a matching id is handled; the loop stops here.
                        break;
                    }
                }
                // 刷新适配器
                adapter.notifyDataSetChanged();
            }
        };
        // success and cancel get their own branches; the other six actions only replace the item,
        // so the row simply redraws with its new state.
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_waite");
        filter.addAction("download_start");
        filter.addAction("download_pause");
        filter.addAction("download_progress");
        filter.addAction("download_speed");
        filter.addAction("download_success");// 缓存成功。页面要把项目移除列表
        filter.addAction("download_failure");
        filter.addAction("download_cancel");// 缓存取消。页面要删除项目
        // 仅接收本应用发出的下载广播
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as not exported; the flag value mirrors
            // Context.RECEIVER_NOT_EXPORTED.
            getActivity().registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 there is no export flag, so the two-argument overload is used.
            getActivity().registerReceiver(receiver, filter);
        }
    }
    /**
     * With nothing in progress, the database is checked for rows whose status is 100 (the state
     * the adapter shows as complete) and, if any exist, the integer 1 is posted under
     * "Download_setCurrentItem"; a SQLException is only printed and the list stays empty.
     */
    private void loadDownloadList(){
        List<VideoCache> videoCaches = DownloadManager2.getInstance().getDownloadingList();
        if (AppUtils.isEmpty(videoCaches)) {
            try {
                Dao<VideoCache, Object> videoCacheObjectDao = DatabaseHelper.getInstance(getContext()).getDao(VideoCache.class);
                long count = videoCacheObjectDao.queryBuilder().where().eq("status", 100).countOf();
                if ( count > 0 ){
                    EventBus.getDefault().post(1, "Download_setCurrentItem");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise the manager's current list becomes the adapter's data.
            adapter.setItems(videoCaches);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new DownloadingAdapter();
        // initListView attaches this adapter to the ListView, so it has to run after the adapter
        // is created.
        initListView();
    }

    /**
     * The header shows its button row and wires pause-all and start-all; any exception from the
     * manager is logged and not rethrown, so a failing call leaves the screen as it was.
     */
    private void initHeaderButtons(View headerView) {
        headerView.findViewById(R.id.lineaer).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.all_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DownloadManager2.getInstance().pauseAll();
                } catch (Exception e) {
                    Logger2.error("FragmentMyCacheDownLoading", "e="+e);
                }
            }
        });
        headerView.findViewById(R.id.all_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DownloadManager2.getInstance().startAll();
                } catch (Exception e) {
                    Logger2.error("FragmentMyCacheDownLoading", "e="+e);
                }
            }
        });
    }

    /**
     * 初始化列表视图
     */
    private void initListView() {
        final ListView listView = (ListView) rootView.findViewById(R.id.fragment_explorer_anchor_child_listview);
        // The header is inflated with the list as parent for its layout params but not attached;
        // addHeaderView attaches it.
        View headerView = inflater.inflate(R.layout.view_cache_head, listView, false);
        initHeaderButtons(headerView);
        // The header is added before setAdapter, and every adapter index below is shifted by
        // getHeaderViewsCount().
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header row are ignored; with one header, list position 3 maps to
                // adapter item 2.
                if (position < listView.getHeaderViewsCount()){
                    return ;
                }
                final VideoCache download = adapter == null ? null : (VideoCache) adapter.getItem(position - listView.getHeaderViewsCount());
                if (download == null) {
                    return ;
                }
                try {
                // Status 1 (downloading) or 3 (waiting) pauses; 2 (paused) or -1 (failed)
                // restarts, and a failed start shows the returned message as a toast. Other states
                // do nothing, and any exception is dropped.
                switch (download.getStatus()) {
                    case 1:
                    case 3:
                        DownloadManager2.getInstance().pause(download.id);
                        break;
                    case 2:
                    case -1:
                        Logger2.debug("FragmentMyCacheDownLoading", "download="+download.downloadUrl);
                        DownloadManager2.getInstance().start(download, new DownloadManager2.DownloadCallback() {
                            @Override
                            public void onResult(boolean result, String message) {
                                if (!result) {
                                    DownloadingFragment.this.showToast(message);
                                }
                            }
                        });
                        break;
                    }
                } catch (Exception e) {
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The same header offset is applied here as in the click handler.
                final VideoCache video = adapter == null ? null : (VideoCache) adapter.getItem(position - listView.getHeaderViewsCount());
                if (video == null) {
                    Logger2.info("FragmentMyCacheDownLoading", "onItemLongClick: video==" + video + " position="+position);
                } else {
                    final VideoCache cache = video;
                    ActivityNewMyCache.initDialog(getActivity(), video, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading dialog shown here is hidden by the delete callback in
                            // the download_cancel branch of the receiver.
                            AppUtils.showLoading(getActivity());
                            DownloadManager2.getInstance().delete(cache.id);
                        }
                    });
                }
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });
        initEmptyView(listView);
    }

    private void initEmptyView(ListView listView){
        // A ViewStub can be inflated only once; this runs once per created view, on the stub of a
        // freshly inflated rootView.
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.empty_view);

        //加载布局
        View emptyView = viewStub.inflate();
        TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
        tv_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_cache, 0, 0);
        tv_empty.setText(String.format(getString(R.string.You_do_not_have_a_cache_video_quick_to_cache_the_favorite_video)));
        // The ListView shows this view instead of the list when the adapter has no items.
        listView.setEmptyView(emptyView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing and then nulling the adapter makes pending delete callbacks and list clicks
        // return early.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (receiver != null) {
            // Unregistering here stops the broadcasts that would otherwise reach a destroyed view.
            getActivity().unregisterReceiver(receiver);
        }
        receiver = null;
    }
    /**
     * 内部类 下载中适配器
     */

    class DownloadingAdapter extends ListBaseAdapter<VideoCache> {

        /**
         * Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
         * when convertView is null, and a reused row takes its holder from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = DownloadingFragment.this.inflater.inflate(R.layout.item_downlaoding, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.speed = (TextView) convertView.findViewById(R.id.download_speed);
                holder.size = (TextView) convertView.findViewById(R.id.download_size);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each call resets every field of the reused row, so no text, progress or click target
            // from an earlier item remains.
            final VideoCache cache = (VideoCache) getItem(position);
            getService(ImageLoader.class).
                    load(DownloadingFragment.this.getActivity(), holder.image, cache.imageUrl, R.drawable.default_img, R.drawable.default_img,  R.drawable.default_img);
            holder.title.setText(cache.title);
            // Status 1 shows progress with two decimals, e.g. 42.5 becomes "42.50%"; at 0 progress
            // it shows the fetching-address text, and the size is formatted with a base of 1000.
            if(1 == cache.getStatus()){
                if (cache.getProgress() > 0) {
                    holder.speed.setText(String.format(Locale.getDefault(),"%.2f%%",cache.getProgress()));
                } else {
                    holder.speed.setText(R.string.To_obtain_the_download_address);
                }
                holder.size.setText(AppUtils.formatSize(cache.downloadSize, 1000L));
            }else if (2 == cache.getStatus()) { // 暂停
                holder.speed.setText(DownloadingFragment.this.getString(R.string.notice_pause_download));
                holder.size.setText("");
            }else if (100 == cache.getStatus()) { // 文件下载完成
                holder.speed.setText(DownloadingFragment.this.getString(R.string.The_download_is_complete));
                holder.size.setText("");
            } else if (-1 == cache.getStatus()) { // 显示错误信息
                holder.speed.setText(cache.errorMessage);
                holder.size.setText("");
            } else if (3 == cache.getStatus()) { // 等待下载
                holder.speed.setText(DownloadingFragment.this.getString(R.string.Waiting_for_download));
                holder.size.setText("");
            } else if (-10 == cache.getStatus()) { // 已取消
                holder.speed.setText(DownloadingFragment.this.getString(R.string.cancel_for_download));
                holder.size.setText("");
            } else {
                holder.speed.setText(DownloadingFragment.this.getString(R.string.An_unknown_state));
                holder.size.setText("");
            }
            // 判断是否被播放过
            holder.title.setActivated(ServiceLocator.getInstance().getService(HistoryManager.class).getHistory(cache.id) != null);

            // The progress bar takes the integer part of the progress, so 42.9 shows as 42.
            holder.progressBar.setProgress((int) cache.getProgress());

            // Tapping the cover opens the landscape player with this item under "video" and
            // isSuccess set to false.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cache != null) {
                        Logger2.info("FragmentMyCacheDownLoading", "onLongClick: "+String.valueOf(cache));
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("video",cache);
                        bundle.putBoolean("isSuccess",false);
                        ToastUtils.startActivity(DownloadingFragment.this.getActivity(), ActivityVideoPlayLandscape.class, bundle);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views once per inflated row so getView does not look them up again on
         * reuse.
         */
        class ViewHolder {
            ImageView image;
            TextView title;
            TextView speed;
            TextView size;
            ProgressBar progressBar;
        }
    }

}
