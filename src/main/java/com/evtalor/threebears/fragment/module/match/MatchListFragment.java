/*
 * Paged list of competitions for one game, shown as image cards in a RecyclerView inside a
 * pull-to-refresh layout that also triggers load-more. The game id comes from the arguments in
 * onCreate and can be switched later by onGameChanged. loadData sends a
 * "Competition"/"competitionList" request. A reset asks for page 1 and replaces the adapter data,
 * while a load-more asks for the current page and appends. After a successful reset, page always
 * names the next page to fetch. Load-more stays enabled only while full pages keep arriving.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.match.ActivityMatchZoneOther;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.Activity2;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.request.GamePagingRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.view.CustomSwipeRefreshLayout;
import com.evtalor.framework.model.ResponseError;

import java.util.List;

public class MatchListFragment extends BaseFragment {
    /**
     * Also the last-page threshold: a load-more reply shorter than this switches further loading
     * off.
     */
    private int pageSize = 20;
    /**
     * Next page number for load-more. It is set to 1 before the first load and to 2 by every
     * successful reset.
     */
    private int page;
    private RecyclerView recyclerView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private String gameId;
    private MatchCardAdapter adapter;

    public static MatchListFragment newInstance(String gameId) {
        Bundle bundle = new Bundle();
        bundle.putString("id",gameId);
        MatchListFragment matchListFragment = new MatchListFragment();
        matchListFragment.setArguments(bundle);
        return matchListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance rather than per view creation, so a game set later by
        // onGameChanged is kept when the view is rebuilt.
        gameId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_recycle_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        setupRecyclerView();
        // setupRecyclerView must come first, because the request callbacks use swipeRefreshLayout
        // and adapter, which it assigns. Only this first load shows the request dialog.
        loadData(true, true);
        setupSwipeRefresh();

    }

    private void setupRecyclerView() {
        page = 1;
        recyclerView = (RecyclerView) findView(R.id.custom_recycle);
        swipeRefreshLayout = (CustomSwipeRefreshLayout) findView(R.id.custom_swipe);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter lives in a field that outlives the view, so a recreated view reattaches the
        // cards already loaded.
        if (adapter == null) {
            adapter = new MatchCardAdapter();
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setupWithChildView(recyclerView);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 without the dialog and replaces the whole list.
                loadData(false, true);
            }
        });

        swipeRefreshLayout.setOnLoadListener(new CustomSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad(ViewGroup swipeRefreshLayout) {
                // Load-more fetches the page currently held in page and appends it, also without
                // the dialog.
                loadData(false, false);
            }
        });
    }

    private void loadData(boolean dialog, final boolean reset) {
        GamePagingRequest request = new GamePagingRequest("Competition", "competitionList");
        request.id = gameId;
        // Example: after a successful reset page is 2, so the first load-more sends "2" and the
        // next one "3" if the previous page was full.
        request.page = reset ? "1" : page + "";
        request.pagesize = pageSize + "";
        request.setCacheEnabled(true);
        request.setShowDialog(dialog);

        getSystem(HttpService.class).sendRequest(getActivity(), request, new BaseRequestCallback<List<Activity2>>() {
            @Override
            public void onSuccess(List<Activity2> o, ResponseError err) {
                super.onSuccess(o, err);
                swipeRefreshLayout.setRefreshing(true);
                if (reset) {
                    replaceItems(o);
                } else {
                    appendItems(o);
                }
            }

            @Override
            public void onFailure(ResponseError err) {
                super.onFailure(err);
                showToast(err.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The refresh indicator is switched off once the request finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void replaceItems(List<Activity2> data) {
        // Page 1 has just been shown, so the next load-more must ask for page 2.
        page = 2;
        adapter.setData(data);

    }

    private void appendItems(List<Activity2> data) {
        // With pageSize 20, a reply of 20 items is appended, load-more stays on and page moves
        // from 2 to 3. A reply of 7 items is appended, load-more is switched off and page is left
        // unchanged.
        if (data.size() < pageSize) {
            adapter.addData(data);
            swipeRefreshLayout.setLoadEnable(false);
        } else {
            swipeRefreshLayout.setLoadEnable(true);
            adapter.addData(data);
            page++;
        }
    }

    public void onGameChanged(MatchGame mMatchGame) {
        gameId = mMatchGame.id;
        // A successful reset reply sets page to 2 anyway, through replaceItems.
        page = 1;
        loadData(false, true);
    }

    /**
     * Non-static inner class, so it can call the fragment's getSystem, getContext and getActivity.
     */
    class MatchCardAdapter extends RecyclerView.Adapter {

        private List<Activity2> competitions;
        /**
         * Cards span the screen width, and the height is 9/20 of it in integer math: a 1080 px
         * width gives 1080 * 9 / 20 = 486 px.
         */
        private int cardWidth = ToastUtils.getScreenWidth();
        private int cardHeight = cardWidth * 9 / 20;

        public MatchCardAdapter() {
        }

        public void setData(List<Activity2> data) {
            // A null reply leaves the current list and item count untouched.
            if (data == null){
                return;
            }
            this.competitions = data;
            notifyDataSetChanged();
        }

        public void addData(List<Activity2> data) {
            // With no list yet, the first append adopts the given list object as the backing list.
            if (competitions == null) {
                setData(data);
                return;
            }
            // This mutates the list object that setData adopted from an earlier reply.
            competitions.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCard((CardViewHolder) holder, position);
        }

        public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item's root layout attributes are not applied by
            // inflation. The cover size is set in bindCard.
            View view = View.inflate(parent.getContext(), R.layout.item_match_card, null);
            CardViewHolder holder = new CardViewHolder(view);
            return holder;
        }
        public void bindCard(CardViewHolder holder, final int position) {
            ImageLoader imageLoader = getSystem(ImageLoader.class);
            Activity2 card = competitions.get(position);
            imageLoader.displayImage(getContext(), holder.cover, card.getImageUrl(), R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            // Every cover gets the same precomputed 20:9 frame, whatever the image's own size.
            holder.cover.getLayoutParams().height = cardHeight;
            holder.cover.getLayoutParams().width = cardWidth;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsService statisticsService = getSystem(StatisticsService.class);
                    // The tap is recorded as an "all" event with the competition id. The same id
                    // is then passed under "id" to ActivityMatchZoneOther.
                    statisticsService.reportEvent("all", competitions.get(position).getId(), "");
                    //跳转到赛事中心详情
                    Bundle bundle = new Bundle();
                    bundle.putString("id",competitions.get(position).getId());
                    ToastUtils.startActivity(getActivity(),ActivityMatchZoneOther.class,bundle);

                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so it does nothing and does not also
                    // fire the click listener.
                    return true;
                }

            });
        }

        @Override
        public int getItemViewType(int position) {
            // The default adapter returns a single view type, so every row is a CardViewHolder;
            // the cast in onBindViewHolder relies on this.
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Zero until the first non-null reply arrives.
            return competitions == null ? 0 : competitions.size();
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            private ImageView cover;
            public CardViewHolder(View itemView) {
                super(itemView);
                cover = (ImageView) itemView.findViewById(R.id.logo);
            }
        }
    }
}
