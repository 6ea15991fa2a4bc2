/*
 * Hosts one game's content as tabs. It builds a Game and an optional GameTab from either jump
 * parameters or intent extras, then loads the game's menu and shows one GameContentFragment per
 * menu entry in a ViewPager linked to a TabLayout. When a GameTab is known, the page whose id and
 * type both match it is selected once the menu arrives. The shared sort value goes into each page
 * fragment when the adapter creates it, and a toolbar action opens the today-update screen for the
 * same game id.
 */
package com.evtalor.threebears.activity.game;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.EmptyPagerAdapter;
import com.evtalor.threebears.fragment.module.game.GameContentFragment;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.GameListEntity;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGame extends BaseFragmentActivity {

    private Game game;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LoginNavigator navigator = getSystem(LoginNavigator.class);
        JSONObject jsonObject = navigator.getJumpParams((Context) this);
        String id = null;
        String name = null;
        String tabId = null;
        String tabType = null;
        // Jump parameters take priority over intent extras. The keys are read in order, and a
        // missing key throws, which leaves that value and every later one null.
        if (jsonObject != null) {
            //内部
            try {
                id = jsonObject.getString("game_id");
                // The name arrives URL-encoded, so for example a plus sign or %20 in it decodes to
                // a space.
                name = URLDecoder.decode(jsonObject.getString("game_name"));
                tabType = jsonObject.getString("game_type");
                tabId = jsonObject.getString("menu_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(id)) {
                game = new Game();
                game.id = id;
                game.title = name;

                gameTab = new GameTab();
                gameTab.id = tabId;
                gameTab.type = tabType;

            } else {
                showToast(R.string.inner_jump_failed);
                finish();
                return;
            }
        } else {
            game = (Game) getIntent().getSerializableExtra("game");
            gameTab = (GameTab) getIntent().getSerializableExtra("mGameTab");
        }
        // Both paths meet here; without a game id the screen closes before any layout is set, so
        // the later steps can rely on game being non-null.
        if (game == null || TextUtils.isEmpty(game.id)) {
            showToast("缺少参数");
            finish();
            return;
        }

        setContentView(R.layout.activity_game);
        setupToolbar();
        loadGameMenu();

    }

    private void setupToolbar() {
        //状态栏占位高度
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and later the status bar placeholder is sized to the status bar height, so
            // the content starts below the status bar.
            findView(R.id.status_bar_view).getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.game_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView textView = (TextView) toolbar.findViewById(R.id.tool_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText("" + game.title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick(v);
            }
        });

        TabLayout pagerSlidingTab = (TabLayout) findViewById(R.id.pagerSlidingTab);
        viewPager = (ViewPager) findViewById(R.id.pager_game);
        // The adapter starts with a count of 0 and receives pages only when loadGameMenu succeeds.
        pagerAdapter = new GamePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //关联ViewPager
        pagerSlidingTab.setupWithViewPager(viewPager);
    }

    /**
     * Requests the menu by game id with caching enabled and cache reads allowed, and shows a
     * loading dialog until onComplete.
     */
    private void loadGameMenu() {
        IdOnlyRequest2 request = new IdOnlyRequest2("Game", "menu");
        request.id = game.id;
        request.setCacheEnabled(true);
        request.setReadCache(true);
        AppUtils.showLoading(this);
        getSystem(HttpService.class).sendRequest(this, request,
                new BaseRequestCallback<List<GameListEntity>>() {

                    @Override
                    public void onSuccess(List<GameListEntity> resp, ResponseError error) {
                        super.onSuccess(resp, error);
                        pagerAdapter.setGameList(resp);
                        // Picks the first entry whose id and type both equal the requested tab.
                        // For example, if entry 3 is the first to match, index 3 is selected; with
                        // no match the pager stays on its first page.
                        if (gameTab != null) {
                            for (int indexTab = 0; indexTab < resp.size(); indexTab++) {
                                GameListEntity entity = resp.get(indexTab);
                                if (TextUtils.equals(gameTab.id, entity.getId()) && TextUtils.equals(gameTab.type, entity.getType())) {
                                    viewPager.setCurrentItem(indexTab);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        showToast(error.message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppUtils.dismissLoading();
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action is always shown in the toolbar. Tapping it reports a statistics event with
        // the game id and opens ActivityTodayUpdate with that id as gameId.
        menu.add(getString(R.string.game_Today_update)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //统计
                StatisticsService service = getSystem(StatisticsService.class);
                service.report("game_inner", "0", "1", game.id);

                Bundle bundle = new Bundle();
                bundle.putString("gameId", game.id);
                AppUtils.startActivity(ActivityGame.this, ActivityTodayUpdate.class, bundle);
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean isTransNavigation() {
        return true;
    }

    /**
     * Sort value handed to each page. getItem reads it when it creates a page, so setSort changes
     * only what pages created afterwards receive.
     */
    private String sort = "0";//"排序方式"
    private GameTab gameTab;
    private GamePagerAdapter pagerAdapter;
    private ViewPager viewPager;

    public String getSort() {
        return sort;
    }

    //设置排列方式
    public void setSort(String sort) {
        this.sort = sort;
    }

    class GamePagerAdapter extends EmptyPagerAdapter {

        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        List<GameListEntity> gameList;

        public void setGameList(List<GameListEntity> gameList) {
            this.gameList = gameList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 until setGameList supplies a list, so no page or title is requested before
            // then.
            return gameList == null ? 0 : gameList.size();
        }

        @Override
        public Fragment getItem(int position) {
            GameListEntity entity = gameList.get(position);
            // Each page is built from the game id, the current sort and its own menu entry.
            return GameContentFragment.newInstance(game.id, sort, entity);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return gameList.get(position).getName();
        }
    }

}
