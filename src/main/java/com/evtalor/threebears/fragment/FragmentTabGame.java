/*
 * Lists the game menus returned by the Index/menu request, leaving out entries whose flag_fixed is
 * set, and opens ActivityGame with the tapped Game in a Bundle. onCreateView binds the views,
 * sizes the status bar placeholder and builds the adapter before it sends the request, so the
 * callback finds gameAdapter ready. onDestroyView unbinds, releases the adapter and sets the field
 * to null. The callback skips the update when the field is null.
 */
package com.evtalor.threebears.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏: every game of Index/menu, one row each, without the fixed menus. A row opens ActivityGame
 * with that game.
 */
public class FragmentTabGame extends BaseFragment {

    /**
     * ButterKnife sets this in onCreateView; it must not be used after the unbind in
     * onDestroyView.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private Unbinder unbinder;
    /**
     * Created in initRecyclerView and set to null in onDestroyView, which the request callback
     * checks.
     */
    private GameAdapter gameAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_game, container, false);
        // The Unbinder is kept and released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // On KITKAT and above the status_bar_view placeholder takes the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.findViewById(R.id.status_bar_view).getLayoutParams().height = AppUtils.getStatusBarHeight(getActivity());
        }
        initRecyclerView();
        loadGames();
        return rootView;
    }

    private void initRecyclerView() {
        // Vertical and not reversed, so rows run top to bottom in the order of the filtered list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        gameAdapter = new GameAdapter();
        mRecyclerView.setAdapter(gameAdapter);
        gameAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position indexes the list last given to setItems, so the Game matches the
                // tapped row.
                Game game = gameAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The Game goes into the Bundle as a Serializable under the key "game".
                bundle.putSerializable("game", game);
                ToastUtils.startActivity(getActivity(), ActivityGame.class, bundle);
            }
        });
    }

    /**
     * The fixed menus (picks, personalised) are no games, so only the other menus are listed, in
     * server order. A failure keeps the rows already shown.
     */
    private void loadGames() {
        PlainRequest request = new PlainRequest("Index", "menu");
        request.setCacheEnabled(true);
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<Game>>() {
            @Override
            public void onSuccess(List<Game> data, ResponseError error) {
                super.onSuccess(data, error);
                // A new list on every reply, so rows are replaced rather than appended. Null or
                // empty data leaves no rows.
                List<Game> games = new ArrayList<>();
                if (!AppUtils.isEmpty(data)) {
                    for (Game game : data) {
                        // Example: menus [picks (fixed), A, personal (fixed), B] give rows [A, B],
                        // kept in server order.
                        if (!AppUtils.isFlagSet(game.flag_fixed)) {
                            games.add(game);
                        }
                    }
                }
                // The reply can arrive after onDestroyView has cleared the adapter; it is then
                // dropped.
                if (gameAdapter != null) {
                    gameAdapter.setItems(games);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView and clears the view fields ButterKnife set.
        unbinder.unbind();
        if (gameAdapter != null) {
            // Clearing the field after release makes a late request callback skip setItems.
            gameAdapter.release();
            gameAdapter = null;
        }
    }

    /**
     * One row per game: its image and name.
     */
    class GameAdapter extends BaseRecyclerAdapter<GameAdapter.ViewHolder, Game> {

        public GameAdapter() {
            // Every row inflates R.layout.item_tab_game.
            super(R.layout.item_tab_game);
        }

        @Override
        public ViewHolder newViewHolder(View view, int viewType) {
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Game game = getItem(position);
            // The loader gets this fragment as owner and default_img as the default drawable for
            // the row's image view.
            getService(ImageLoader.class).displayImage(FragmentTabGame.this, holder.img, game.image, R.drawable.default_img);
            holder.title.setText(game.title);
        }

        class ViewHolder extends BaseViewHolder {

            @BindView(R.id.view_left_top)
            View view_left_top;
            @BindView(R.id.img)
            ImageView img;
            @BindView(R.id.game_name)
            TextView title;
            @BindView(R.id.video_num)
            TextView source;
            @BindView(R.id.update_latest_num)
            TextView num;

            public ViewHolder(View itemView) {
                super(itemView);
                // Binds all five row views by id; onBindViewHolder fills only img and title.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
