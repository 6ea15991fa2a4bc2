/*
 * Shows the current user's favorited videos in a paged list with pull-to-refresh and load-more,
 * and lets the user open, delete one, or delete all of them. Both refresh and load-more call
 * loadData, which reads paging state from the refresh layout and either replaces or appends the
 * adapter's items. A long-press asks for confirmation, then removes a single favorite through
 * UserManager. deleteAll serves as the ActivityFavorites.DeleteAllListener callback, clearing
 * every favorite on the server and emptying the list. onViewCreated must set up the views and
 * adapter before the first load, because loadData and its callbacks use both.
 */
package com.evtalor.threebears.fragment.module.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.player.ActivityVideoPlay;
import com.evtalor.threebears.activity.user.userinfo.ActivityFavorites;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.FavoritesVideo;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.IdTypeRequest;
import com.evtalor.threebears.model.request.MyPublishRequest;
import com.evtalor.threebears.system.HistoryManager;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.ResultCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ConfirmDialog;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class FavoritesFragment extends BaseFragment implements ActivityFavorites.DeleteAllListener {

    /**
     * Holds the paging state (page count, page size, first-page flag) that loadData sends with
     * each request.
     */
    private AutoLoadRefreshLayout refreshLayout;
    ListView         listView;
    private FavoritesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView belongs to the base fragment; initView looks up the list inside it.
        rootView = (ViewGroup) inflater.inflate(R.layout.view_autoload_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because loadData reads refreshLayout and its callbacks write
        // into adapter.
        initView();
        loadData();
    }

    private void initView() {
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The refresh layout is taken as the list's direct parent, so the cast fails if the layout
        // ever nests the ListView differently.
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        setListeners();

        refreshLayout.setEnabled(true);
        refreshLayout.setEmptyText(getString(R.string.empty_str_favorites));
        refreshLayout.setEmptyDrawable(R.drawable.empty_favorite);


        // Refresh and load-more share loadData; which page is fetched depends only on
        // refreshLayout's page count at the time of the call.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View view, int position) {
                loadData();
            }
        });
        // The adapter starts with no items and is filled by the first successful load.
        adapter = new FavoritesAdapter(null);
        listView.setAdapter(adapter);
    }

    protected void loadData() {
        MyPublishRequest request = new MyPublishRequest();
        // Page numbers are sent as strings built by concatenation, e.g. a page count of 2 and a
        // page size of 20 become "2" and "20".
        request.page = refreshLayout.getPageCount() + "";
        request.pagesize = refreshLayout.getPageSize() + "";

        request.id = getSystem(UserManager.class).getUserId();
        request.type = "video";

        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<List<FavoritesVideo>>(){

            @Override
            public void onSuccess(List<FavoritesVideo> result, ResponseError error) {
                super.onSuccess(result, error);
                // The layout is handed the returned page before the first-page check, which then
                // chooses between replacing and appending.
                refreshLayout.setLoadOver(result);
                // Replacing on the first page stops a refresh from duplicating rows already shown;
                // later pages are appended.
                if (refreshLayout.isFirstPage() ) {
                    adapter.setItems(result);
                } else {
                    adapter.addItems(result);
                }
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                // A failed load only ends the loading state; rows already shown are kept.
                refreshLayout.finishLoad();
            }
        });
    }

    private void setListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The first listener confirms and deletes, the second only closes the dialog.
                ServiceLocator.getInstance().getService(LoginNavigator.class)
                        .showConfirmDialog(getHostActivity(), getString(R.string.sure_to_delete_this),
                                new ConfirmDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(Dialog dialog, View view, String tag) {
                                        // The item is looked up by the long-pressed position only
                                        // when the user confirms.
                                        deleteFavorite((FavoritesVideo) adapter.getItem(position));
                                        dialog.dismiss();
                                    }
                                }, new ConfirmDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(Dialog dialog, View view, String tag) {
                                        dialog.dismiss();
                                    }
                                });
                // Returning true consumes the long-press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FavoritesVideo video = (FavoritesVideo) adapter.getItem(i);

                // The row's img view is passed as the shared view for the player launch, together
                // with the cover image, title and a bundle built from the video id.
                ActivityVideoPlay.shareViewLaunch(view.findViewById(R.id.img), video.image, video.title, ActivityVideoPlay.getSkipBundle(video.id, null, false,null));

            }
        });
    }

    protected void deleteFavorite(final FavoritesVideo favorite) {
        // collectPublish takes a Video, so the favorite is converted first.
        Video video = AppUtils.convert(favorite, Video.class);
        getSystem(UserManager.class).collectPublish(getActivityContext(), new ResultCallback() {

            @Override
            public void onResult(boolean b, String msg) {
                // Only on success is the row removed and the list redrawn; on failure the list
                // stays as it was.
                if (b) {
                    AppUtils.showMessage(msg);
                    // This removes the same FavoritesVideo object from the adapter's item list, so
                    // notifyDataSetChanged is needed for the view to reflect it.
                    adapter.getItems().remove(favorite);
                    adapter.notifyDataSetChanged();
                    AppUtils.dismissLoading();
                }
            }
        }, video);
    }

    @Override
    public void deleteAll() {
        IdTypeRequest request = new IdTypeRequest("User", "userCommentDel");
        request.type = "all_collect_user_video";
        // The loading indicator shown here is dismissed in onFinish below.
        AppUtils.showLoading(getHostActivity());
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<String>() {
            @Override
            public void onSuccess(String result, ResponseError error) {
                super.onSuccess(result, error);
                // Passing null empties the list; the toast then shows the message carried in the
                // response's error object.
                adapter.setItems(null);
                refreshLayout.finishLoad();
                ToastUtils.show(error.message);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);

                // On failure the items are kept and only the message is shown.
                showToast(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Redrawing here covers both the success and the error paths.
                adapter.notifyDataSetChanged();
                AppUtils.dismissLoading();
            }
        });
    }

    /**
     * Rows reuse recycled views; the holder stored in each view's tag saves repeating the view
     * lookups.
     */
    class FavoritesAdapter extends ListBaseAdapter<FavoritesVideo> {

        public FavoritesAdapter(List<FavoritesVideo> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteItemHolder holder;
            if (convertView == null) {
                // A new row is inflated with the fragment's inflater field, and its views are
                // looked up once into the holder.
                convertView = FavoritesFragment.this.inflater.inflate(R.layout.item_video, parent, false);
                holder = new FavoriteItemHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.downIcon = (ImageView) convertView.findViewById(R.id.down);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);

                holder.gameNameView = (TextView) convertView.findViewById(R.id.tv_game_name);
                holder.gameTimeView = (TextView) convertView.findViewById(R.id.tv_game_time);
                holder.anchorNameView = (TextView) convertView.findViewById(R.id.tv_anchor_name);
                holder.lastTimeView = (TextView) convertView.findViewById(R.id.tv_last_time);

                holder.presentIcon = (ImageView) convertView.findViewById(R.id.present_icon);

                convertView.setTag(holder);

                // The download icon and last-time text are hidden only when a row is created;
                // getView never shows them again, so recycled rows keep them hidden.
                holder.downIcon.setVisibility(View.INVISIBLE);
                holder.lastTimeView.setVisibility(View.INVISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (FavoriteItemHolder) convertView.getTag();
            }

            FavoritesVideo item = (FavoritesVideo) getItem(position);
            // every entry of this list is a favorite
            item.fav_status = "1";
            // The cover loads into imageView with default_img as the fallback drawable.
            getService(ImageLoader.class).display(getHostActivity(), holder.imageView, item.image, R.drawable.default_img, 5);

            holder.titleView.setText(item.title);
            holder.gameNameView.setText(item.game_title);
            // duration goes into the game-time view and publish_time into the anchor-name view.
            holder.gameTimeView.setText(item.duration  );
            holder.anchorNameView.setText(item.publish_time  );
            AppUtils.setLotteryIcon(holder.presentIcon, null, item.lottery_status);

            // titles of videos already in the history are shown as activated
            HistoryManager service = ServiceLocator.getInstance().getService(HistoryManager.class);
            // The history lookup runs on every bind, and activated is set both ways, so a recycled
            // row never keeps the previous item's state.
            Video temp = service.find(item.id);
            holder.titleView.setActivated(temp != null);

            return convertView;
        }

        /**
         * Caches the row's views so that rebinding a recycled row skips findViewById.
         */
        class FavoriteItemHolder {
            ImageView downIcon;
            ImageView imageView;
            TextView titleView;
            ImageView presentIcon;

            TextView gameNameView;
            TextView gameTimeView;
            TextView anchorNameView;
            TextView lastTimeView;

        }
    }
}
