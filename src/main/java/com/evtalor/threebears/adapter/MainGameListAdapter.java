/*
 * Builds the rows of a feed list in which each VideoPage becomes a titled section holding an ad
 * view and a nested grid of its videos. getView picks the grid adapter class from page.type,
 * reuses the grid's existing adapter when its class already matches, and replaces it otherwise.
 * Row 0 has its own styling, and its more and refresh controls go to one shared
 * RefreshClickListener that pages through a recommendation request and swaps the grid's items.
 * Other rows open a game, list or match screen depending on jump_type. release drops the context,
 * inflater, fragment and the refresh listener's view and animator.
 */
package com.evtalor.threebears.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityVideoRank;
import com.evtalor.threebears.activity.game.ActivityGame;
import com.evtalor.threebears.activity.game.ActivityMainListVideo;
import com.evtalor.threebears.activity.match.ActivityMatch;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.MatchGame;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.VideoPage;
import com.evtalor.threebears.model.request.AdLogRequest;
import com.evtalor.threebears.model.request.PageRequest;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.model.resp.GameTab;
import com.evtalor.threebears.model.resp.RespAd;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.AdView;
import com.evtalor.threebears.view.ViewFilter;

import java.util.List;

public class MainGameListAdapter extends ListBaseAdapter<VideoPage> {

        /**
         * Handed to a grid adapter as its hide-game-name flag only when getView creates or
         * replaces that adapter; a reused adapter keeps the value it got then.
         */
        protected boolean editMode;
        private String tag = "MainDailyChoiseAdapter";
        private Context context;
        private LayoutInflater inflater;
        /**
         * Passed to each new grid adapter's constructor, and also set as its source when a grid
         * gets its first adapter.
         */
        protected String cateId;
        /**
         * One instance serves row 0 across every rebind. It holds the spin animator and the
         * request whose page counter grows with each refresh.
         */
        private RefreshClickListener refreshListener;

        /**
         * Handed to each grid adapter created in getView; set to null by release.
         */
        private Fragment fragment;

        public MainGameListAdapter(Context context, String cateId) {
            this.context = context;
            this.cateId = cateId;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final VideoPage page = getItem(position);

            MainGameViewHolder holder;
            if (convertView == null) {
                holder = new MainGameViewHolder();
                convertView = inflater.inflate(R.layout.main_game_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.rankView = (TextView) convertView.findViewById(R.id.tv_ranklist);
                holder.moreView = (TextView) convertView.findViewById(R.id.tv_more);
                holder.refreshView = (ImageView) convertView.findViewById(R.id.ic_refresh);
                holder.gridView = (GridView) convertView.findViewById(R.id.item_gridview);
                holder.adView = (AdView) convertView.findViewById(R.id.ad_view);
                convertView.setTag(holder);
            } else {
                holder = (MainGameViewHolder) convertView.getTag();
            }

            // A rank_status of 1 shows the rank link; any other value hides it.
            if (page.rank_status == 1) {
                holder.rankView.setVisibility(View.VISIBLE);
            } else {
                holder.rankView.setVisibility(View.GONE);
            }
            // Row 0 gets a white title on its own background, a text-only more label and a visible
            // refresh icon. Other rows undo each of these, so a recycled view does not keep row
            // 0's styling.
            if (position == 0) {
                holder.titleView.setTextColor(Color.WHITE);
                holder.titleView.setBackgroundResource(R.drawable.main_long_love);
                holder.moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.moreView.setText(context.getString(R.string.replace_text));
                holder.refreshView.setImageResource(R.drawable.ic_refresh);
                holder.refreshView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_default));
                holder.titleView.setBackgroundResource(R.drawable.label_bg);
                holder.moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_blue, 0);
                holder.moreView.setText(context.getString(R.string.More));
                holder.refreshView.setImageResource(0);
                holder.refreshView.setVisibility(View.GONE);
            }

            holder.adView.setAdData(page.ad);
            // The index given to the filter picks the clicked ad from page.ad. The click is logged
            // as an AdLogRequest with the literal position_id "100" and type "click", sent with no
            // context and no callback.
            holder.adView.setOnOverrideClickListener(new ViewFilter() {
                @Override
                public boolean accept(View v, int position) {
                    RespAd respAd = page.ad.get(position);
                    AdLogRequest request = new AdLogRequest();
                    request.ad_id = respAd.getId();
                    request.cate_id = respAd.getCate_id();
                    request.location = respAd.getLocation();
                    request.position_id = "100";
                    request.type = "click";
                    ServiceLocator.getInstance().getService(HttpService.class).sendRequest(null, request, null);
                    return false;
                }
            });

            holder.titleView.setText(page.title);

            // A grid's adapter stays attached when the row view is recycled, so it is checked
            // before a new one is made.
            VideoGridAdapter adapter = (VideoGridAdapter) holder.gridView.getAdapter();


            if (adapter == null) {
                // A type of "1" selects LargeVideoGridAdapter; any other value, null included,
                // selects the plain VideoGridAdapter.
                if ("1".equals(page.type)) {//大图
                    adapter = new LargeVideoGridAdapter(context, cateId);
                } else {
                    adapter = new VideoGridAdapter(context, cateId);
                }
                adapter.setSource(cateId);
                adapter.setHideGameName(editMode);
                adapter.setFragment(fragment);
                adapter.setItems(page.video_list);
                holder.gridView.setAdapter(adapter);
            } else {
                Logger2.debug(tag, "getView: " + position + " =" + String.valueOf(adapter.getClass()));
                if ("1".equals(page.type)) {//大图
                    // The exact class is compared because LargeVideoGridAdapter extends
                    // VideoGridAdapter. An instanceof test could not tell a large adapter apart
                    // when the plain one is wanted, as in the check below.
                    if (adapter.getClass() != LargeVideoGridAdapter.class) {
                        adapter = new LargeVideoGridAdapter(context, cateId);
                        adapter.setHideGameName(editMode);
                        adapter.setFragment(fragment);
                        holder.gridView.setAdapter(adapter);
                    }
                } else {
                    if (adapter.getClass() != VideoGridAdapter.class) {
                        adapter = new VideoGridAdapter(context, cateId);
                        adapter.setHideGameName(editMode);
                        adapter.setFragment(fragment);
                        holder.gridView.setAdapter(adapter);
                    }
                }
                // This is a reference comparison: items are reset only when the grid holds a
                // different list object from this page's, so rebinding the same page does not
                // reset the grid.
                if (adapter.getItems() != page.video_list) {
                    adapter.setItems(page.video_list);
                }
            }
            final VideoGridAdapter finalAdapter = adapter;
            // The filter is replaced on each bind so that it sees this row's position. For row 0,
            // any grid item click sets the grid adapter's source to the literal "14".
            adapter.setItemClickListener(new ViewFilter() {
                @Override
                public boolean accept(View view, int index) {
                    if (position == 0) {
                        finalAdapter.setSource("14");
                    }
                    return false;
                }
            });
            // Reports index_change with the page id, then chooses a screen by jump_type. A value
            // of 1 opens ActivityMainListVideo with the page id and title. A value of 6 opens
            // ActivityMatch with the game converted to MatchGame. A value of 2 adds a GameTab and
            // opens ActivityGame. Any other value opens ActivityGame with only the game.
            OnClickListener jumpOnClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceLocator.getInstance().getService(StatisticsService.class).report("index_change", page.id, null);

                    if (page.jump_type == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("gameId", page.id);
                        bundle.putString("GAMETitle", page.title);
                        AppUtils.startActivity(context, ActivityMainListVideo.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        Game game = new Game();
                        game.id = page.game_id;
                        game.title = page.game_title;
                        bundle.putSerializable("game", game);
                        // The tab takes its id from page.id, while the game takes page.game_id.
                        if (page.jump_type == 2) {//tab
                            GameTab tab = new GameTab();
                            tab.id = page.id;
                            tab.type = page.cate_type + "";
                            tab.title = page.game_title;
                            bundle.putSerializable("mGameTab", tab);
                        } else if (page.jump_type == 6) {
                            bundle.putSerializable("matchGame", AppUtils.convert(game, MatchGame.class));
                            ToastUtils.startActivity(context, ActivityMatch.class, bundle);
                            // Returning here keeps a match jump from also starting ActivityGame
                            // below.
                            return;
                        }
                        ToastUtils.startActivity(context, ActivityGame.class, bundle);
                    }
                }
            };
            // Row 0's more and refresh controls share one RefreshClickListener, created on the
            // first bind and kept afterwards. Its page and adapter are reassigned on every bind
            // because the list or the grid adapter may have been replaced.
            if (position == 0) {
                if (refreshListener == null)
                    refreshListener = new RefreshClickListener(holder.refreshView, page);
                refreshListener.page = page;
                refreshListener.setAdapter((VideoGridAdapter) holder.gridView.getAdapter());
                holder.moreView.setOnClickListener(refreshListener);
                holder.refreshView.setOnClickListener(refreshListener);
            } else {
                holder.moreView.setOnClickListener(jumpOnClick);
            }

            // Reports the page id but opens the rank screen with page.game_id.
            OnClickListener rankClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceLocator.getInstance().getService(StatisticsService.class).report("index_rank", page.id, null);
                    Bundle bundle = new Bundle();
                    bundle.putString("gameId", page.game_id);
                    AppUtils.startActivity(context, ActivityVideoRank.class, bundle);
                }
            };

            holder.rankView.setOnClickListener(rankClick);
            return convertView;
        }

        /**
         * Stored as the row view's tag so that recycled rows reuse the looked-up views.
         */
        class MainGameViewHolder {
            public GridView gridView;
            public TextView titleView;
            public TextView rankView;
            public TextView moreView;
            public ImageView refreshView;
            public AdView adView;
        }

        /**
         * Each click advances a kept request by one page and sends a recommendVideo request,
         * spinning the refresh view while it is in flight. On success it replaces both
         * page.video_list and the attached grid adapter's items.
         */
        class RefreshClickListener implements OnClickListener {

            /**
             * Reassigned by getView on each bind of row 0, so a response writes into the page
             * currently shown there.
             */
            private VideoPage page;
            /**
             * Created on the first click and kept. The first click therefore sends one page past
             * the request's starting page, and every later click sends one more.
             */
            private PageRequest request;
            private ObjectAnimator rotateAnimator;
            View view;
            VideoGridAdapter adapter;

            public RefreshClickListener(View view, VideoPage page) {
                this.view = view;
                this.page = page;
            }

            public void setAdapter(VideoGridAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onClick(View v) {
                // The animator is built once, on the first click, for the view given at
                // construction. It repeats without end until onFinish cancels it.
                if (rotateAnimator == null) {//加载动画
                    rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0,
                            360.0f);
                    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            super.onAnimationRepeat(animation);

                            Logger2.debug(tag, "onAnimationRepeat: ");
                        }
                    });
                }
                if (request == null) {//加载请求
                    request = new PageRequest("Base", "recommendVideo");
                }
                request.page++;

                ServiceLocator.getInstance().getService(HttpService.class).sendRequest(context, request, new BaseRequestCallback<List<Video>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // rotateAnimator is set by this point because onClick creates it before
                        // sending the request.
                        rotateAnimator.start();//开启动画
                        ServiceLocator.getInstance().getService(StatisticsService.class).report("index_change", page.id, null);
                    }

                    @Override
                    public void onSuccess(List<Video> response, ResponseError error) {
                        super.onSuccess(response, error);
                        // The page list is updated as well as the adapter, so that a later rebind
                        // of row 0 shows the refreshed videos and not the old ones.
                        page.video_list = response;
                        if (adapter != null)
                            adapter.setItems(response);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        AppUtils.showToast(error.message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Guarded because release sets the animator to null, which can happen
                        // before the response arrives.
                        if (rotateAnimator != null)
                            rotateAnimator.cancel();
                    }
                });

            }
        }

        /**
         * Drops the references held by the adapter and stops any refresh spin. getView must not
         * run afterwards, because the inflater and context are null.
         */
        public void release() {
            inflater = null;
            context = null;
            fragment = null;
            // clearAnimation affects only View animations; the ObjectAnimator has to be cancelled
            // separately, which the next block does.
            if (refreshListener != null && refreshListener.view != null) {
                refreshListener.view.clearAnimation();
                refreshListener.view = null;
            }
            if (refreshListener != null && refreshListener.rotateAnimator != null) {
                refreshListener.rotateAnimator.cancel();
                refreshListener.rotateAnimator = null;
            }
        }

}
