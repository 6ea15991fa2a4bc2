/*
 * Competition zone: fetches one competition by the intent's id, then builds a header image, a list
 * header with intro, album picker and a strip of teams or players, and a ListView of album
 * matches. The fetched data reaches CompetitionInfoCallback, which holds this activity; initViews
 * reads matchInfo, so it may run only once matchInfo is set. Header, popup and back-button clicks
 * all pass through one onClick switch. Confirm in the album popup requests the matches of the
 * album at selectedAlbum. The intro opens as a fragment, which onBackPressed removes before the
 * screen itself closes.
 */
package com.evtalor.threebears.activity.match;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.frame.BaseFragmentActivity;
import com.evtalor.framework.system.FragmentSystem;
import com.evtalor.framework.system.HttpSystem;
import com.evtalor.framework.util.ActivityUtils;
import com.evtalor.framework.util.Logger;
import com.evtalor.framework.widget.BaseListAdapter;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.adapter.AlbumListAdapter;
import com.evtalor.threebears.fragment.module.match.MatchIntroFragment;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.threebears.image.StatisticsTracker;
import com.evtalor.threebears.model.MatchAblum;
import com.evtalor.threebears.model.MatchInfo;
import com.evtalor.threebears.model.MatchSide;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.wheelview.MyWheelView;
import com.evtalor.threebears.view.wheelview.adapter.WheelTextAdapter;
import com.google.gson.JsonObject;

/**
 * 赛事专区
 *
 */
public class ActivityMathZone extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set only in onCreate; when empty, loadMatchInfo sends nothing.
     */
    private String matchId;
    /**
     * Null until assigned outside these methods; every view-building method and most click
     * branches dereference it.
     */
    MatchInfo matchInfo;
    BaseListAdapter albumAdapter;

    /**
     * True while the intro fragment is attached; onBackPressed checks it.
     */
    public boolean fragmentShown = false;
    String tag = "ActivityMathZone";

    /**
     * Base address of the player page; the player id is appended as a query parameter.
     */
    private String playerUrl = "http://api.example/h5/comp/player.html";// 选手信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_zone);
        // If reading the extra throws, the trace is printed and matchId stays null, so no request
        // follows.
        try {
            matchId = getStringExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadMatchInfo();
    }

    /**
     * 加载赛事数据
     */
    private void loadMatchInfo() {
        JsonObject data = new JsonObject();
        // An empty id means no request and no loading indicator, leaving the screen unfilled.
        if (!TextUtils.isEmpty(matchId)) {
            data.addProperty("id", matchId);
            AppUtils.showLoading(this);
            String url = AppUtils.buildRequestUrl("Competition", "competitionInfo", data);
            getSystem(HttpSystem.class).request(this, url,
                    "competitionInfo", true, true, new CompetitionInfoCallback(this));
        }
    }

    /**
     * Calling this twice would add a second header, since addHeader always adds a new view.
     */
    final void initViews() {
        initHeaderBackground();
        initListView();
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.match_lv);
        // The header is added before setAdapter because older Android ListView versions reject
        // headers added after an adapter is set.
        addHeader(listView);
        albumAdapter = new AlbumListAdapter(this);
        // The list starts with album_match_list from the competition data.
        albumAdapter.setData(matchInfo.album_match_list);
        listView.setAdapter(albumAdapter);
    }

    private void addHeader(ListView listView) {
        View headerView = View.inflate(this, R.layout.header_match_lv, null);
        // The more-match link stays visible only when feature_show is exactly "1"; null or any
        // other value hides it.
        if (!"1".equals(matchInfo.feature_show)) {
            headerView.findViewById(R.id.more_match).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.more_match).setOnClickListener(this);
        }

        TextView matchContent = (TextView) headerView.findViewById(R.id.match_content);
        matchContent.setText(matchInfo.intro);
        // Kept as a field so code outside addHeader can change the shown album title.
        moreValueView = (TextView) headerView.findViewById(R.id.more_value);

        // Null entries are skipped. If several albums are flagged "1", the last wins: flags 0,1,1
        // leave selectedAlbum at 2. With none flagged, selectedAlbum stays -1 and the label keeps
        // its layout text.
        for (int i = 0; i < matchInfo.album_list.size(); i++) {
            MatchAblum album = matchInfo.album_list.get(i);
            if (album != null) {
                if ("1".equals(album.selected)) {
                    moreValueView.setText(album.title);
                    selectedAlbum = i;
                }
            }
        }

        moreValueView.setOnClickListener(this);
        matchContent.setOnClickListener(this);

        TextView matchTeam = (TextView) headerView.findViewById(R.id.match_team);
        // The section label follows only the first entry's type: "1" gives teams and anything else
        // gives players. An empty list leaves the strip untouched.
        if (!AppUtils.isEmpty(matchInfo.team_list)) {
            if ("1".equals(matchInfo.team_list.get(0).type)) {
                matchTeam.setText("参赛队伍");
            } else {
                matchTeam.setText("参赛选手");
            }
            LinearLayout model = (LinearLayout) headerView.findViewById(R.id.linear_model);
            model.removeAllViews();
            for (int i = 0; i < matchInfo.team_list.size(); i++) {
                MatchSide side = matchInfo.team_list.get(i);
                View itemView = View.inflate(this, R.layout.item_match_scroll, null);
                TextView tvItem = (TextView) itemView.findViewById(R.id.item_tv);
                CircularImage ivItem = (CircularImage) itemView.findViewById(R.id.item_iv);
                tvItem.setText(side.name);
                getSystem(ImageLoader.class).displayImage((Object) this, (ImageView) ivItem, side.image);
                // Each listener captures its own index, so a tap maps to the entry at that
                // position.
                itemView.setOnClickListener(new TeamItemClickListener(i));

                model.addView(itemView);
            }
        }
        listView.addHeaderView(headerView);
    }

    private void initHeaderBackground() {
        ImageView bg = (ImageView) findViewById(R.id.header_bg);
        getSystem(ImageLoader.class).displayImage((Object) this, bg, matchInfo.background);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.more_match:
                // 打开更多赛事页
                Bundle data = new Bundle();
                data.putString("id", matchInfo.id);
                ActivityUtils.startActivity(this, ActivityMatchNG.class, data);
                // Records the more-match tap together with the competition id.
                getSystem(StatisticsTracker.class).trackEvent("detail", "0", "1", matchInfo.id);
                break;
            case R.id.match_content:
                // 显示赛事简介
                data = new Bundle();
                data.putString("value", matchInfo.intro);
                // The intro text is passed under "value"; the flag set next lets the back key
                // remove this fragment.
                getSystem(FragmentSystem.class).addFragment(R.id.parent_fragment,
                        MatchIntroFragment.class.getCanonicalName(), data, this);
                fragmentShown = true;
                break;
            case R.id.more_value:
                // 显示popup
                showPopup(v);
                break;
            // Cancel only dismisses; no request is made.
            case R.id.match_cancel:
                if (popup != null) {
                    popup.dismiss();
                }
                break;
            case R.id.match_confirm:
                // 确认继续
                if (selectedAlbum >= 0) {
                    getSystem(StatisticsTracker.class).trackEvent("detail", matchInfo.album_list.get(selectedAlbum).id, "2", matchInfo.id);
                }
                requestAlbumMatch();
                break;
        }
    }

    private void requestAlbumMatch() {
        JsonObject data = new JsonObject();
        String albumId = null;
        try {
            // An out-of-range index such as -1 throws from get; the error is logged, albumId stays
            // null and no request is sent.
            albumId = matchInfo.album_list.get(selectedAlbum).id;
        } catch (Exception e) {
            Logger.error(tag, "");
        }
        if (!TextUtils.isEmpty(albumId)) {
            AppUtils.showLoading(this);
            data.addProperty("id", albumId);
            // Always the first page, with up to 100 matches.
            data.addProperty("page", "1");
            data.addProperty("pagesize", "100");
            String url = AppUtils.buildRequestUrl("Competition", "albumMatch", data);
            getSystem(HttpSystem.class).request(this, url, "albumMatch", false, false, new AlbumMatchCallback(this));
        }
    }

    private void showPopup(View v) {
        // An existing hidden popup is reused; when none exists, or the existing one is showing,
        // createPopup builds a new one.
        if (popup != null && !popup.isShowing()) {
            popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            createPopup(v);
        }
    }

    private WheelTextAdapter wheelAdapter;

    private void createPopup(View v) {
        ViewGroup contentView = (ViewGroup) View.inflate(this, R.layout.pop_match, null);
        // Fills the whole window, and the last argument makes it focusable.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.touming_black_color));

        contentView.findViewById(R.id.match_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.match_confirm).setOnClickListener(this);


        MyWheelView wheelView = (MyWheelView) contentView.findViewById(R.id.match_pop);
        wheelView.setDrawShadows(false);
        wheelView.addChangingListener(new WheelChangeListener(this));
        // Seven rows of the wheel are visible at once.
        wheelView.setVisibleItems(7);
        String[] items = new String[matchInfo.album_list.size()];
        // Titles are copied in album_list order, so a wheel index equals an album index.
        for (int i = 0; i < matchInfo.album_list.size(); i++) {
            items[i] = matchInfo.album_list.get(i).title;
        }
        wheelAdapter = new WheelTextAdapter<>(this, items);
        wheelView.setViewAdapter(wheelAdapter);
        // The wheel opens on the album flagged in addHeader.
        wheelView.setCurrentItem(selectedAlbum);

        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Null until the first showPopup call creates it.
     */
    PopupWindow popup;
    /**
     * -1 means no album is chosen.
     */
    int selectedAlbum = -1;
    private int pendingIndex = -1;

    TextView moreValueView;

    /**
     * Inner class, so it reads the activity's current matchInfo when tapped. Type "1" opens the
     * team page, "0" opens the player web page, and anything else shows a toast.
     */
    public class TeamItemClickListener implements View.OnClickListener {

        private int position;

        public TeamItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Bundle data = new Bundle();
            String type = matchInfo.team_list.get(position).type;
            if ("1".equals(type)) { // 俱乐部
                data.putString("id", matchInfo.team_list.get(position).id);
                ActivityUtils.startActivity(ActivityMathZone.this, ActivityMatchTeam.class, data);
            } else if ("0".equals(type)) { // 选手详情
                // For id 42, the address is playerUrl followed by ?player_id=42.
                data.putString("url", playerUrl + "?player_id=" + matchInfo.team_list.get(position).id);

                data.putString("title", "WebView");
                data.putBoolean("share_enable", false);
                // Sharing is disabled, yet the entry image is still passed along.
                data.putString("share_img", matchInfo.team_list.get(position).image);


                ActivityUtils.startActivity(ActivityMathZone.this, ActivityWebView.class, data);
            } else {
                showToast("链接错误,正在修复中");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the intro is shown, back removes it and stays on this screen; otherwise the
        // activity handles back normally.
        if (fragmentShown) {
            getSystem(FragmentSystem.class).removeFragment(this, MatchIntroFragment.class.getCanonicalName());
            fragmentShown = false;
        } else {
            super.onBackPressed();
        }
    }
}
