/*
 * Lets the user choose how many downloads may run at once, from 1 to 5, in a vertical list.
 * Tapping a row writes the value into PlayerConfig, persists it under "key_max_download_num" and
 * rebinds the list so the selection moves. On leaving, the download manager is told the new limit
 * only if it differs from the value read on open.
 */
package com.evtalor.threebears.activity.user.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.downloadvideos.DownloadManager2;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.system.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloadNumSetting extends BaseToolBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_stream);

        // Snapshot that onDestroy compares against to decide whether DownloadManager2 needs
        // updating.
        savedDownloadNum = getSystem(PlayerConfig.class).maxDownloadNum;
        setupRecyclerView();
    }


    private int savedDownloadNum;

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.asyn_dowload);
    }


    private void setupRecyclerView() {
        RecyclerView recyclerView = findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        final List<Integer> items = new ArrayList<>();
        // Builds the items 1 through 5, so position 0 holds 1 and position 4 holds 5.
        for (int i = 0; i < 5; i++) {
            items.add(i + 1);
        }
        final DownloadNumAdapter adapter = new DownloadNumAdapter();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Tapping position 2 sets the limit to 3 and saves it as the string "3".
                getSystem(PlayerConfig.class).maxDownloadNum = (Integer) adapter.getItem(pos);
                getSystem(PlayerConfig.class).saveConfig("key_max_download_num", adapter.getItem(pos) + "");
                // Rebinds every row so the selected flag leaves the old value and moves to the new
                // one.
                adapter.notifyDataSetChanged();
            }
        });
    }

    class DownloadNumAdapter extends BaseRecyclerAdapter<DownloadNumAdapter.DownloadNumViewHolder, Integer> {

        public DownloadNumAdapter() {
            super(R.layout.item_download_num_view);
        }


        @Override
        public DownloadNumViewHolder newViewHolder(View view, int viewType) {
            return new DownloadNumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadNumViewHolder holder, int pos) {
            // The root of the row layout is itself the TextView that shows the number.
            TextView num = (TextView) holder.itemView;
            num.setText(getItem(pos) + "");
            // Marks the row whose number equals the current limit as selected, which is how the
            // choice is displayed.
            holder.itemView.setSelected(getService(PlayerConfig.class).maxDownloadNum == (Integer) getItem(pos));
        }

        class DownloadNumViewHolder extends BaseViewHolder {

            public DownloadNumViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Applies the change once on exit rather than on every tap.
        if (savedDownloadNum != getSystem(PlayerConfig.class).maxDownloadNum) {
            //同时下载数量有变化，通知下载管理器
            DownloadManager2.getInstance().setMaxDownloadNum(getSystem(PlayerConfig.class).maxDownloadNum);
        }
    }
}
