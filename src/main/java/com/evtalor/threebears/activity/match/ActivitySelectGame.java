/*
 * Lets the user pick a game from a grid filled by the "gameList" request, which runs behind a
 * progress dialog. Tapping a game reports a "choose_game" event, saves the game, returns it to the
 * caller under the "matchGame" extra and finishes. The grid stays empty until the list arrives,
 * and a failed request only shows a toast.
 */
package com.evtalor.threebears.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evtalor.framework.bean.ErrorInfo;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.system.http.SystemHttp;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.GameGridAdapter;
import com.evtalor.threebears.util.PrefsStore;
import com.evtalor.threebears.util.DialogUtil;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.system.SystemStatistics;

import java.util.List;

/**
 * Select game page.
 */
public class ActivitySelectGame extends BaseToolBarActivity {

    private GameGridAdapter gameAdapter;
    /**
     * Created on each tap rather than in onCreate, and used only to save the chosen game.
     */
    private PrefsStore<MatchGame> gameStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_game);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gameAdapter = new GameGridAdapter(ActivitySelectGame.this, 1);
        gridView.setAdapter(gameAdapter);
        loadGameList();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen game is stored in PrefsStore under "app_main"/"MatchGame" before it
                // is returned to the caller.
                gameStore = new PrefsStore<>("app_main", "MatchGame");
                MatchGame item = (MatchGame) gameAdapter.getItem(position);

                // The game id is sent as text, so a game with id 7 reports "7".
                SystemManager.getInstance().getSystem(SystemStatistics.class).reportEvent("choose_game",
                        item.id + "","2");

                gameStore.save(item);
                Intent intent = new Intent();
                intent.putExtra("matchGame",item);
                // Result code 0 goes back with the intent, and the caller reads the game from the
                // "matchGame" extra.
                setResult(0,intent);
                finish();
            }
        });
    }

    private void loadGameList() {
        // The dialog shown here is closed in onComplete.
        DialogUtil.showProgressDialog(ActivitySelectGame.this);
        BaseRequest requestBean = new BaseRequest("Competition","gameList");
        SystemManager.getInstance().getSystem(SystemHttp.class).request(ActivitySelectGame.this, requestBean, new RequestCallback<List<MatchGame>>() {
            @Override
            public void onSuccess(List<MatchGame> object, ErrorInfo exception) {
                super.onSuccess(object, exception);
                // The response list, null included, goes straight to the adapter.
                gameAdapter.setListData(object);
            }

            @Override
            public void onFailure(ErrorInfo exception) {
                super.onFailure(exception);
                showToast(exception.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                DialogUtil.dismissProgressDialog();
            }
        });
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        // The toolbar title comes from this return value.
        return getString(R.string.select_the_game);
    }
}
