/*
 * Shows a competition page with a logo image and four tabs, taking the competition id from the
 * "id" extra or from the push data's "comp_id". initTabs wires a ViewPager to TabPagerAdapter over
 * empty titles and fragments lists that the activity keeps; the "info" request later fills both
 * lists and notifies the adapter, so tabs appear only after a successful response. initTabs must
 * run before loadMatchInfo because the callback writes into those lists, the adapter and logoImg.
 * Selecting a tab reports a statistics event with the 1-based tab number and moves the pager.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evtalor.framework.bean.ErrorInfo;
import com.evtalor.framework.system.SystemImageLoader;
import com.evtalor.framework.system.http.SystemHttp;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.TabPagerAdapter;
import com.evtalor.threebears.fragment.module.match.MatchConciseFragment;
import com.evtalor.threebears.fragment.module.match.MatchScheduleFragment;
import com.evtalor.threebears.fragment.module.match.MatchTeamFragment;
import com.evtalor.threebears.fragment.module.match.TriviaVideoFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.threebears.model.MatchInfo;
import com.evtalor.threebears.model.request.IdRequest;
import com.evtalor.threebears.system.SystemPush;
import com.evtalor.threebears.system.SystemStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other Match page.
 */
public class ActivityMatchZoneOther extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Can stay null when neither the extra nor the push data has an id; loadMatchInfo still sends
     * the request with it.
     */
    private String compId;
    /**
     * Holds the same titles and fragments lists that the request callback fills, so notifying it
     * is enough to show new tabs.
     */
    private TabPagerAdapter pagerAdapter;
    private List<String> titles;
    private List<Fragment> fragments;
    private ImageView logoImg;
    private ImageView btnImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_zone_other);

        compId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(compId)) {
            loadCompId();
        }

        initTabs();
        initListeners();

        loadMatchInfo();
    }

    /**
     * A missing "comp_id" key throws JSONException, which is printed and leaves compId empty.
     */
    protected void loadCompId() {
        JSONObject jsonObject = getSystem(SystemPush.class).getPushData(this);
        if (jsonObject != null) {
            try {
                compId = jsonObject.getString("comp_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMatchInfo() {
        IdRequest request = new IdRequest("Competition", "info");
        request.id = compId;
        getSystem(SystemHttp.class).request(this, request,
                new RequestCallback<MatchInfo>() {

                    @Override
                    public void onSuccess(MatchInfo object, ErrorInfo exception) {
                        super.onSuccess(object, exception);
                        // A null result leaves the pager with no tabs, while the logo keeps its
                        // layout image.
                        if (object == null) {
                            return;
                        }
                        getSystem(SystemImageLoader.class).displayImage(ActivityMatchZoneOther.this, logoImg,
                                object.background, R.drawable.default_img,
                                R.drawable.default_img, R.drawable.default_img);
                        // The tab fragments get the id from the response, not compId.
                        String id = object.id;
                        // Titles and fragments are added in the same order, so title i labels
                        // fragment i: schedule, trivia, intro, teams; only the intro fragment
                        // receives the whole MatchInfo object.
                        titles.add(getString(R.string.match_schedule));
                        titles.add(getString(R.string.event_trivia));
                        titles.add(getString(R.string.match_intro));
                        titles.add(getString(R.string.match_teams));
                        fragments.add(MatchScheduleFragment.newInstance(null, id, "2"));

                        fragments.add(TriviaVideoFragment.newInstance(id));
                        fragments.add(MatchConciseFragment.newInstance(object));
                        fragments.add(MatchTeamFragment.newInstance(id));
                        pagerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(ErrorInfo exception) {
                        super.onFailure(exception);
                        showToast(exception.message);
                    }
                });
    }

    private void initTabs() {

        logoImg = (ImageView) findViewById(R.id.logo_img);
        btnImg = (ImageView) findViewById(R.id.btn_img);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // This listener moves the pager itself with setCurrentItem after reporting the selection.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions are 0-based, so picking the third tab reports "3" together with
                // compId.
                getSystem(SystemStatistics.class).reportEvent(
                        "competition_menu", "" + (tabLayout.getSelectedTabPosition() + 1), "",
                        compId);
                viewPager.setCurrentItem(tabLayout.getSelectedTabPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initListeners() {
        btnImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_img:
                // The on-screen back image behaves like the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
