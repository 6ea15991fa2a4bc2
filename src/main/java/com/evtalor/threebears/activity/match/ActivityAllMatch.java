/*
 * Shows the competitions for the id passed in the launching intent as a vertical list, loaded page
 * by page from the Competition/competitionList endpoint. onCreate builds the list first and then
 * sends the first request. The item-click listener, the scroll listener and the response callback
 * are each given this activity. The list, adapter and paging fields are package-visible, so those
 * helpers can reach them.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.framework.system.HttpSystem;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.AllMatchAdapter;
import com.evtalor.threebears.model.AllMatchListEntity;
import com.evtalor.threebears.util.AppUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事列表全部
 */
public class ActivityAllMatch extends BaseToolBarActivity {

    /**
     * The same list object is handed to AllMatchAdapter in initView.
     */
    List<AllMatchListEntity> matchList = new ArrayList<>();
    AllMatchAdapter adapter;

    /**
     * Page number sent with each request, starting at 1; requestData reads it but does not change
     * it.
     */
    int page = 1;
    int lastPage = 0;
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_match);
        initView();
        // initView runs first so the adapter and listeners exist before any response can arrive.
        requestData();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return "全部赛事";
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_all_match);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AllMatchAdapter(matchList, this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AllMatchItemClickListener(this));

        recyclerView.addOnScrollListener(new AllMatchLoadMoreListener(this, layoutManager));
    }

    final void requestData() {

        // A missing extra yields null, which Gson stores as a JSON null id.
        String id = getIntent().getStringExtra("id");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("page", page);
        // The page size goes out as the string "20", while page goes out as a number.
        data.addProperty("pagesize", "20");
        String url = AppUtils.buildRequestUrl("Competition", "competitionList", data);
        AppUtils.showLoading(this);
        // The response is delivered to an AllMatchCallback built around this activity.
        getSystem(HttpSystem.class).request(this, url, "getCompetitionList", false, false, new AllMatchCallback(this));
    }
}
