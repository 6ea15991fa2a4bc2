/*
 * Shows the user's level and a paged list of the experience-earning task records. onCreate binds
 * the views, fetches the user behind a progress indicator, and links the list to its
 * AutoLoadRefreshLayout parent before the first page request. loadTasks asks for tasksDetail
 * records of type "2", paged by the layout, and replaces the adapter's rows or appends to them.
 * The level fetched from the server is also stored on the user that UserManager holds.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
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
 * 我的等级: the user's level and the history of tasks that earned experience.
 */
public class ActivityMyLevel extends BaseToolBarActivity {
    /**
     * Supplies the page number and size for each request, and is told when each request ends.
     */
    private AutoLoadRefreshLayout refreshLayout;
    /**
     * Empty until the first loadTasks callback fills it.
     */
    private MissionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
        // initViews must run first: loadTasks reads refreshLayout, which initList sets.
        initViews();
        loadTasks(true);
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.my_level);
    }

    /**
     * Called with true on create and on pull-to-refresh, and with false on load-more. The page
     * values are read from refreshLayout at call time and sent as strings.
     */
    private void loadTasks(final boolean refresh) {
        SearchRequest2 request = new SearchRequest2("User", "tasksDetail");
        // "2" is the experience record; ActivityMyCookie asks for "1", ActivityMyWolfSkin for "3".
        request.type = "2";
        request.page = refreshLayout.getPageCount() + "";
        request.pageSize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Mission>>() {
            @Override
            public void onSuccess(List<Mission> missions, ResponseError error) {
                super.onSuccess(missions, error);
                refreshLayout.setLoadOver(missions);
                // Refresh discards the rows shown so far; load-more keeps them and appends the new
                // page.
                if (refresh) adapter.setItems(missions);
                else adapter.addItems(missions);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                ToastUtils.showToast(error.msg);
                // The rows already shown stay after a failure; only the layout's loading state is
                // ended.
                refreshLayout.finishLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The progress indicator dismissed here is the one loadUserInfo shows, so the
                // first of the two requests to finish hides it.
                AppUtils.dismissProgress();
            }
        });
    }

    private void initViews() {
        // The user request goes first, so its progress indicator covers the first task request
        // too.
        loadUserInfo();
        initList();
    }

    private void initList() {
        ListView list = (ListView) findViewById(R.id.listView);
        // The list must sit directly inside an AutoLoadRefreshLayout, or this cast throws.
        refreshLayout = ((AutoLoadRefreshLayout) list.getParent());
        refreshLayout.setEmptyText(getString(R.string.empty_str_level));
        // A null list means the adapter starts empty.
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
        final TextView levelText = (TextView) findViewById(R.id.tv_level);
        UserIdRequest request = new UserIdRequest("User", "userInfo");
        // Assumes a logged-in user: UserManager's user is dereferenced without a null check.
        request.user_id = getSystem(UserManager.class).user.user_id;
        AppUtils.showProgress(this);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<User>() {
            @Override
            public void onSuccess(User o, ResponseError error) {
                super.onSuccess(o, error);
                // The held user's level is updated only when the response carries a user.
                if (o != null) getSystem(UserManager.class).user.level = o.level;
                // A level of 5 shows as "LV.5"; with no user in the response, the level held
                // earlier is shown instead.
                levelText.setText("LV." + getSystem(UserManager.class).user.level);
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // The level text keeps its layout value when the request fails.
                ToastUtils.showToast(error.msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgress();
            }
        });
    }

    /**
     * Binds each Mission to a reused row of the layout shared with the cookie screen, with the
     * views cached in a holder on the row's tag.
     */
    class MissionAdapter extends ListBaseAdapter<Mission> {

        public MissionAdapter(List<Mission> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MissionViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ActivityMyLevel.this, R.layout.item_my_biscuit_level, null);
                holder = new MissionViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.resultText = (TextView) convertView.findViewById(R.id.result);
                holder.timeText = (TextView) convertView.findViewById(R.id.publish_time);
                convertView.setTag(holder);
            } else {
                holder = (MissionViewHolder) convertView.getTag();
            }
            Mission item = getItem(position);
            // A null item leaves a reused row showing the text it had before.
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
