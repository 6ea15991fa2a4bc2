/*
 * Shows the games as a multiple-choice list and saves the checked titles as the user's interests.
 * loadGames fills games and the adapter's titles in the same order, so a list position is also an
 * index into games, and getCheckedTitles relies on that to map checked positions back to titles.
 * Tapping complete either closes the screen or calls submitInterests, which closes it only after
 * the server accepts the value.
 */
package com.evtalor.threebears.activity.other;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.request.TypeValueRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导第一步: 选择感兴趣的游戏
 * <p>
 * Opened after login (or after the nickname is set) when the user's guide_status is "1". The
 * games come from Index/menu; the checked ones are saved as the user's interested games, joined
 * by commas, the same value ActivityIntrestingGame edits (User/setUserInfo, type "5"). Back, or
 * completing with nothing checked, skips the step.
 */
public class ActivityGuideStepFirst extends BaseToolBarActivity {

    private ListView listView;
    /**
     * Games in display order: row i of the list shows games.get(i).title.
     */
    private List<Game> games = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_step_first);
        listView = (ListView) findViewById(R.id.lv_guide_games);
        // Multiple choice mode makes the ListView keep track of the checked rows, which
        // getCheckedTitles reads back through getCheckedItemPositions.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loadGames();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.Interested_in_games_1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(R.string.complete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Example: with rows A, B and C, and A and C checked, interests is "A,C".
                String interests = getCheckedTitles();
                if (TextUtils.isEmpty(interests)) {
                    finish();
                } else {
                    submitInterests(interests);
                }
                // Returning false leaves the click unconsumed, so the activity's default menu
                // handling still sees it.
                return false;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * 加载游戏列表
     */
    private void loadGames() {
        PlainRequest request = new PlainRequest("Index", "menu");
        AppUtils.showLoading(this);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> data, ResponseError error) {
                super.onSuccess(data, error);
                // Cleared first so that a repeated load does not duplicate entries; a null result
                // leaves the list empty.
                games.clear();
                if (data != null) {
                    games.addAll(data);
                }
                List<String> titles = new ArrayList<>();
                for (Game game : games) {
                    titles.add(game.title);
                }
                // The titles were built from games in the same order, which keeps row positions
                // aligned with indexes into games.
                listView.setAdapter(new ArrayAdapter<>(ActivityGuideStepFirst.this,
                        android.R.layout.simple_list_item_multiple_choice, titles));
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Dismisses the loading dialog opened before the request.
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * The checked games' titles in list order, joined by commas; empty when none is checked.
     */
    private String getCheckedTitles() {
        StringBuilder builder = new StringBuilder();
        // SparseBooleanArray.get returns false for positions that were never checked, so only rows
        // marked true count.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Iterating over games rather than over the sparse array keeps the titles in list order
        // and ignores positions past the end of games.
        for (int i = 0; i < games.size(); i++) {
            if (checked != null && checked.get(i)) {
                // A comma goes before every title but the first, so the result has no leading or
                // trailing comma.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(games.get(i).title);
            }
        }
        return builder.toString();
    }

    /**
     * 保存感兴趣的游戏
     */
    private void submitInterests(String interests) {
        TypeValueRequest request = new TypeValueRequest("User", "setUserInfo");
        request.type = "5";
        request.value = AppUtils.toSubmitText(interests);
        AppUtils.showLoading(this);
        getSystem(HttpService.class).sendRequest(this, request, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String val, ResponseError error) {
                super.onSuccess(val, error);
                showToast(error.msg);
                // The screen closes only on success; on failure it stays open with the checks
                // kept, so complete can be tapped again.
                finish();
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The loading dialog shown before the request is dismissed here, on success or
                // failure alike.
                AppUtils.dismissLoading();
            }
        });
    }
}
