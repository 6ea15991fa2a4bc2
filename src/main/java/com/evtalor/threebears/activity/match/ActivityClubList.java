/*
 * Lists the clubs of the competition whose id arrives in the launching intent, loaded page by page
 * from Competition/teamList, with pull-to-refresh. initView connects the swipe layout, the adapter
 * over clubList, item clicks and scrolling to helper listeners that each receive this activity.
 * onCreate then sends the first request. requestData sends the current page with a page size of 20
 * and passes the result to ClubListCallback.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.framework.system.HttpSystem;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.ClubListAdapter;
import com.evtalor.threebears.model.ClubListMatchEntity;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部列表
 */
public class ActivityClubList extends BaseToolBarActivity {

    /**
     * Kept as a field, unlike the RecyclerView, so code outside initView can reach the
     * swipe-refresh layout.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * This same list object is given to ClubListAdapter in initView.
     */
    List<ClubListMatchEntity> clubList = new ArrayList<>();
    ClubListAdapter adapter;

    boolean isLoading = false;
    /**
     * Starts at 1 and is sent as the page parameter by requestData, which never changes it itself.
     */
    int page = 1;
    int lastPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_list);
        initView();
        // The request follows initView so that the adapter, refresh and scroll listeners are
        // already in place.
        requestData();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_club_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_club_match);
        // A pull gesture is handled by ClubRefreshListener, which holds this activity.
        refreshLayout.setOnRefreshListener(new ClubRefreshListener(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubListAdapter(clubList, this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ClubItemClickListener(this));

        // The load-more listener receives the layout manager as well as the activity.
        recyclerView.addOnScrollListener(new ClubLoadMoreListener(this, layoutManager));
    }

    final void requestData() {

        // Without the extra, id is null and is sent as a JSON null.
        String id = getIntent().getStringExtra("id");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("page", page);
        data.addProperty("pagesize", "20");
        // Same parameters as the competition list; only the action, teamList, differs.
        String url = AppUtils.buildRequestUrl("Competition", "teamList", data);
        AppUtils.showLoading(this);
        // The result goes to a ClubListCallback holding this activity.
        getSystem(HttpSystem.class).request(this, url, "getClubList", false, false, new ClubListCallback(this));
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "俱乐部";
    }
}
