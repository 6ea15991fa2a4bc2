/*
 * Shows how many wolf skins the user holds and a paged history of type 3 task records, with a menu
 * link to a help page and a button into the mall. onCreate builds the views, which starts the user
 * info request and sets up the list, then loads the first task page. The paging layout both counts
 * pages for the task requests and triggers refresh and load-more. loadTasks is told by a flag
 * whether to replace or append the adapter items.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.Mission;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.model.request.UserIdRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 我的狼皮: the user's wolf skin count and the history of tasks that earned them.
 */
public class ActivityMyWolfSkin extends BaseToolBarActivity {
    /**
     * Holds the paging state that loadTasks reads; it is assigned in initList, which must run
     * before any task load.
     */
    private AutoLoadRefreshLayout refreshLayout;
    private MissionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_biscuit);
        initViews();
        // Runs after initViews so refreshLayout is set; the true flag makes the result replace the
        // adapter items.
        loadTasks(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.my_wolf);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single menu item opens ActivityWebView on a help page, with sharing turned off.
        menu.add(getString(R.string.wolf_explain)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://api.videoapp.example/h5/help/index.html");
                bundle.putString("title", getString(R.string.wolf_explain));
                bundle.putBoolean("share_enable", false);
                ToastUtils.startActivity(ActivityMyWolfSkin.this, ActivityWebView.class, bundle);
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Requests one page of type 3 task records; refresh chooses replace or append, while the page
     * number itself comes from refreshLayout.
     */
    private void loadTasks(final boolean refresh) {
        SearchRequest2 request = new SearchRequest2("User", "tasksDetail");
        request.type = "3";
        request.page = refreshLayout.getPageCount() + "";
        request.pageSize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Mission>>() {
            @Override
            public void onSuccess(List<Mission> missions, ResponseError error) {
                super.onSuccess(missions, error);
                // The page goes to refreshLayout before the adapter is updated.
                refreshLayout.setLoadOver(missions);
                if(refresh)adapter.setItems(missions);
                else adapter.addItems(missions);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failed load shows the server message and stops the loading indicator, leaving
                // the current items in place.
                ToastUtils.showToast(error.msg);
                refreshLayout.finishLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This request and the user info request both dismiss the progress dialog that
                // loadUserInfo shows, each when it finishes.
                AppUtils.dismissProgress();
            }
        });
    }

    private void initViews() {
        TextView recordHistory= (TextView) findViewById(R.id.my_record);
        if(recordHistory!=null)recordHistory.setText(getString(R.string.zui_jing_yizou_xiongzhang));
        ImageView imageView= (ImageView) findViewById(R.id.iv_cookie);
        imageView.setImageResource(R.drawable.user_wolf_big);
        View mall= findViewById(R.id.iv_go_mall);
        mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               AppUtils.openMall(ActivityMyWolfSkin.this);
            }
        });
        // loadUserInfo does not touch refreshLayout, so starting it before initList has no effect
        // on paging.
        loadUserInfo();
        initList();
    }

    private void initList() {
        ListView list = (ListView) findViewById(R.id.listView);
        refreshLayout = ((AutoLoadRefreshLayout) list.getParent());
        // Sets the text and image shown when the task list is empty.
        refreshLayout.setEmptyText(getString(R.string.empty_str_wolf));
        refreshLayout.setEmptyDrawable(R.drawable.empty_wolfskin);
        // The adapter starts with no items; getView below skips binding when an item is null.
        adapter = new MissionAdapter(null);
        list.setAdapter(adapter);
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadTasks(true);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View listView, int totalItemCount) {
                loadTasks(false);
            }
        });
    }

    private void loadUserInfo() {
        final TextView cookieNumText = (TextView) findViewById(R.id.tv_cookie_num);
        UserIdRequest request = new UserIdRequest("User", "userInfo");
        // The shared UserManager user supplies the id and later receives the updated paw count.
        request.user_id = getSystem(UserManager.class).user.user_id;
        AppUtils.showProgress(this);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<User>() {
            @Override
            public void onSuccess(User o, ResponseError error) {
                super.onSuccess(o, error);
                // Only a non-null response overwrites the cached paw count; the text below always
                // shows the cached value, so a null response repeats the earlier count.
                if(o!=null)getSystem(UserManager.class).user.paw = o.paw;
                // The count is wrapped in a colored font tag, put into the wolf_num format string
                // and rendered through Html.fromHtml.
                cookieNumText.setText(Html.fromHtml(String.format(getResources().getString(R.string.wolf_num), "<font color='#26a9e1'>" + getSystem(UserManager.class).user.paw + "</font>")));

            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // On failure the count text is left unchanged and the server message is shown.
                ToastUtils.showToast(error.msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgress();
            }
        });
    }

    class MissionAdapter extends ListBaseAdapter<Mission> {

        public MissionAdapter(List<Mission> items) {
            super(items);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MissionViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ActivityMyWolfSkin.this, R.layout.item_my_biscuit_level, null);
                holder = new MissionViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.resultText = (TextView) convertView.findViewById(R.id.result);
                holder.timeText = (TextView) convertView.findViewById(R.id.publish_time);
                convertView.setTag(holder);
            } else {
                holder = (MissionViewHolder) convertView.getTag();
            }
            Mission item = (Mission) getItem(position);
            if (item != null) {
                holder.titleText.setText(item.title);
                holder.resultText.setText(item.result);
                holder.timeText.setText(item.create_time);
            }
            return convertView;
        }

        class MissionViewHolder {
            TextView titleText;
            TextView resultText;
            TextView timeText;
        }
    }

}
