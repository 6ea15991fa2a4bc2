/*
 * Shows a full-screen dialog that loads the list of match games from the server, lays them out in
 * a grid and reports the user's pick to a listener supplied through newInstance. Tapping a game
 * logs a "choose_game" statistic, passes the game to the listener, clears the listener and
 * dismisses; the cancel icon does the same with null. Clearing the listener before dismiss stops
 * onDismiss from calling it again, while a dismissal by back press or outside touch still gets a
 * null result there.
 */
package com.evtalor.threebears.fragment.module.match;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.MatchGameAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

public class MatchGameDialog extends DialogFragment {
    private LayoutInflater inflater;
    private MatchGameAdapter adapter;
    /**
     * Kept only in memory, not in the arguments bundle, so it does not survive recreation; it is
     * set to null once a result has been delivered.
     */
    private OnGameSelectedListener listener;

    public static MatchGameDialog newInstance(OnGameSelectedListener listener) {
        MatchGameDialog fragment = new MatchGameDialog();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after the activity is recreated has no listener; the new activity
        // asks again with a dialog of its own.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.setCancelable(true);
        inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.match_dialog_view, null);
        setupViews(dialogView);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        WindowManager.LayoutParams para = dialog.getWindow().getAttributes();
        // -1 is the value of MATCH_PARENT, so the window spans the whole screen from the top-left
        // corner.
        para.width = -1;
        para.height = -1;
        para.gravity = Gravity.LEFT | Gravity.TOP;
        dialog.getWindow().setAttributes(para);

        // Removing the decor padding and making its background transparent lets the inflated
        // layout alone define what covers the screen.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().getDecorView().setBackgroundColor(0x00000000);

        return dialog;
    }

    private void setupViews(View view) {
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);

        adapter = new MatchGameAdapter(getContext(), 2);
        adapter.setFragment(this);
        gridView.setAdapter(adapter);

        // The listener is cleared before dismiss so the later onDismiss call sees null and does
        // not report a second result.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGameSelected(null);
                }
                listener = null;
                dismiss();
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MatchGame game = (MatchGame) adapter.getItem(position);
                // The numeric id is turned into a string by concatenating it with an empty string,
                // as reportEvent takes text values.
                ServiceLocator.getInstance().getService(StatisticsService.class).reportEvent("choose_game", game.id + "", "1");
                if (listener != null){
                    listener.onGameSelected(game);
                }
                listener = null;
                dismiss();
            }
        });
        // Runs after the adapter has been created, because the request callback writes the loaded
        // items into it.
        loadGames();
    }

    /**
     * 加载游戏列表
     */
    private void loadGames() {
        // The loading indicator is hidden both in onComplete and in onDismiss, so closing the
        // dialog while the request is pending does not leave it on screen.
        AppUtils.showLoading(getActivity());
        BaseRequest request = new BaseRequest("Competition", "gameList");
        ServiceLocator.getInstance().getService(HttpService.class).sendRequest(getContext(), request, new BaseRequestCallback<List<MatchGame>>() {
            @Override
            public void onSuccess(List<MatchGame> o, ResponseError err) {
                super.onSuccess(o, err);
                adapter.setItems(o);
            }

            @Override
            public void onFailure(ResponseError err) {
                super.onFailure(err);
                // On failure the server's message is shown as a toast and the grid stays empty.
                ToastUtils.showToast(err.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppUtils.dismissLoading();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppUtils.dismissLoading();
        super.onDismiss(dialog);
        // Reached with a listener still set only when no game or cancel tap delivered a result, so
        // the caller gets null for an unchosen dismissal.
        if (listener != null){
            listener.onGameSelected(null);
        }
    }

    /**
     * Receives the chosen game, or null when the dialog closed without a choice.
     */
    public interface OnGameSelectedListener {
        void onGameSelected(MatchGame game);
    }
}
