/*
 * Shows the locally stored watch history as a list where the user can open an entry, remove one
 * entry, or clear all entries. onCreate reads the list from HistoryManager once into records, and
 * the adapter, both confirm dialogs and the click handlers all work on that field. loadRecords
 * must run before initViews because the adapter is built from records. The options menu's clear
 * item is kept in a field so the adapter's getCount can hide it whenever no rows remain.
 * Pull-to-refresh and auto-load are switched off, so the refresh layout is used for its empty text
 * and image and for setLoadOver.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.RecentPlayHistory;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * Description : 历史观看纪录
 */
public class ActivityHistory extends BaseToolBarActivity {

    private ListView listView;

    /**
     * History entries read from HistoryManager in loadRecords; the list is passed to the adapter,
     * and every change made here is followed by notifyDataSetChanged.
     */
    private List<RecentPlayHistory> records;

    private HistoryAdapter adapter;

    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after the adapter first counts
     * rows; getCount checks for null for this reason.
     */
    private MenuItem clearMenuItem;

    private AutoLoadRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_and_history);
        // Records entry into this screen with the statistics service before any data is loaded.
        getSystem(StatisticsService.class).logEvent( "inside_view", "0","8");
        // 1. 加载历史纪录
        loadRecords();

        // 3.初始化UI
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 加载历史纪录
     */
    private void loadRecords() {
        // Read only once, on creation; onResume just redraws the rows and does not call this
        // again.
        records = getSystem(HistoryManager.class).getHistoryList();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 1. 列表
        initListView();

        // 2.加载事件
        initListeners();
    }

    private void initListView() {

        listView = (ListView) findViewById(R.id.listView);
        // The list's direct parent in the layout must be an AutoLoadRefreshLayout, or this cast
        // throws ClassCastException.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        // Disabling the layout and its auto-load stops pull and scroll gestures from starting
        // loads, since the whole history is already in memory.
        refreshLayout.setEnabled(false);
        refreshLayout.setAutoLoad(false);
        refreshLayout.setEmptyText(getString(R.string.empty_str_history));
        refreshLayout.setEmptyDrawable(R.drawable.empty_history);
        adapter = new HistoryAdapter(records);
        listView.setAdapter(adapter);
        // Handing the full list to setLoadOver updates the layout's load state from the loaded
        // records; the same call is repeated after each single delete.
        refreshLayout.setLoadOver(records);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        /**
         * 长按监听
         */

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Asks for confirmation before deleting; the final position captured at press time is
            // used later when the confirm button is clicked.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // 删除选中纪录
                getSystem(LoginNavigator.class).showConfirmDialog(ActivityHistory.this, getString(R.string.Whether_to_remove_the_video), new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dia, View view, String custom) {

                        // Deletes the record at the pressed position through HistoryManager; the
                        // screen then relies on notifyDataSetChanged and setLoadOver with records
                        // to show the result.
                        getSystem(HistoryManager.class).deleteHistory(records.get(position));
                        dia.dismiss();
                        adapter.notifyDataSetChanged();
                        refreshLayout.setLoadOver(records);
                    }
                }, new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dia, View view, String custom) {
                        dia.dismiss();
                    }
                });

                // Returning true consumes the long press, so the item click listener does not also
                // open the player.
                return true;
            }
        });

        /**
         * 点击监听
         */

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 播放页
                Bundle bundle = new Bundle();
                // Only the video id goes to the player screen, under the key "video_id".
                bundle.putString("video_id", records.get(position).vId);
                ToastUtils.startActivity(ActivityHistory.this, ActivityVideoPlay.class, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, for example from the player, without re-reading the history.
        adapter.notifyDataSetChanged();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.historical_record);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu item) {
        // Kept in clearMenuItem so the adapter can hide the item once no records remain.
        clearMenuItem = item.add(getString(R.string.Clear_all));
        clearMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                // 删除所有
                getSystem(LoginNavigator.class).showConfirmDialog(ActivityHistory.this, getString(R.string.Whether_to_delete_all_the_video), new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dia, View view, String custom) {
                        // Clears storage first and then the in-memory list, so both HistoryManager
                        // and the rows on screen end up empty; finishLoad is called here rather
                        // than setLoadOver.
                        getSystem(HistoryManager.class).clearHistory();
                        records.clear();
                        adapter.notifyDataSetChanged();
                        dia.dismiss();
                        refreshLayout.finishLoad();
                    }
                }, new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dia, View view, String custom) {
                        dia.dismiss();
                    }
                });


                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the dialog is shown.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true makes the menu with the Clear all item visible.
        return true;
    }


    /**
     * 历史纪录适配器
     */
    class HistoryAdapter extends ListBaseAdapter<RecentPlayHistory> {

        public HistoryAdapter(List<RecentPlayHistory> items) {
            super(items);
        }

        @Override
        public int getCount() {
            // Menu visibility is changed as a side effect because the ListView calls getCount on
            // every data change; for example, deleting the last of one record gives a count of 0
            // and hides Clear all.
            int count = super.getCount();
            if (clearMenuItem != null) {
                if (count == 0) {
                    clearMenuItem.setVisible(false);
                } else {
                    clearMenuItem.setVisible(true);
                }
            }

            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HistoryViewHolder holder;
            // Rows are recycled, so lookups and the hiding of unused fields happen only when a new
            // view is inflated.
            if (convertView == null) {

                convertView = View.inflate(ActivityHistory.this, R.layout.item_video, null);
                holder = new HistoryViewHolder();

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.img);
                holder.duration = (TextView) convertView.findViewById(R.id.tv_game_time);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.anchor = (TextView) convertView.findViewById(R.id.tv_anchor_name);
                // The shared item_video layout has fields that history does not use; INVISIBLE
                // hides them but keeps their space, so the row layout does not shift.
                convertView.findViewById(R.id.tv_game_name).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.tv_last_time).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.down).setVisibility(View.INVISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }

            // 设置数据
            RecentPlayHistory record = getItem(position);

            getService(ImageLoader.class).displayImage(ActivityHistory.this, holder.thumbnail, record.vImage,
                    R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            holder.title.setText(record.vTitle);

            // A missing duration is replaced with "00:00" and written back into the record itself,
            // so later binds and any other reader of the record also see it.
            if (TextUtils.isEmpty(record.vDuration)) {
                record.vDuration = "00:00";
            }

            holder.duration.setText(record.vDuration);
            // The anchor view is reused to show watch progress, formatted from the last position
            // text and the duration.
            holder.anchor.setText(getString(R.string.Have_to_watch_to, record.vLastPosStr, record.vDuration));
            holder.title.setActivated(true);

            return convertView;
        }

        class HistoryViewHolder {

            ImageView thumbnail;

            TextView duration;

            TextView title;

            TextView anchor;

        }
    }


}
